/*
 * Wraps an OkHttp Cookie so it can go through Java serialization, which Cookie itself does not
 * support here. Both cookie fields are transient, so writeObject and readObject store the cookie
 * field by field instead. Deserialization rebuilds the cookie with a Cookie.Builder into
 * clientCookies. getCookies returns that rebuilt cookie if present and otherwise the one given to
 * the constructor.
 */
package com.module.basis.system.net.cookie;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import okhttp3.Cookie;

public class SerializableOkHttpCookies implements Serializable
{
   
    
	/**
	 * Null on an instance made by the constructor; set only by readObject, because the final field
	 * below cannot be assigned there.
	 */
	private transient Cookie clientCookies;
    
	/**
	 * Being final and transient, this stays null on a deserialized instance, since readObject
	 * cannot assign it and no constructor runs.
	 */
	private final transient Cookie cookies;

    public SerializableOkHttpCookies(Cookie cookies) {
        this.cookies = cookies;
    }

    public Cookie getCookies() {
    	Cookie bestCookies = cookies;
        if (clientCookies != null) {
            bestCookies = clientCookies;
        }
        return bestCookies;
    }


    /**
     * The field order here must match readObject exactly, because the stream has no field names.
     * The cookie written is getCookies(), so a deserialized instance can be written again.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        Cookie cookies = getCookies();
        out.writeObject(cookies.name());
        out.writeObject(cookies.value());
        out.writeLong(cookies.expiresAt());
        out.writeObject(cookies.domain());
        out.writeObject(cookies.path());
        out.writeBoolean(cookies.secure());
        out.writeBoolean(cookies.httpOnly());
        out.writeBoolean(cookies.hostOnly());
        out.writeBoolean(cookies.persistent());
    }


    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        long expiresAt = in.readLong();
        String domain = (String) in.readObject();
        String path = (String) in.readObject();
        boolean secure = in.readBoolean();
        boolean httpOnly = in.readBoolean();
        boolean hostOnly = in.readBoolean();
        // persistent flag is read but not restored
        in.readBoolean();

        Cookie.Builder builder = new Cookie.Builder()
                .name(name)
                .value(value)
                .expiresAt(expiresAt);
        // Picks hostOnlyDomain or domain so the rebuilt cookie keeps the same host-only flag that
        // was written.
        builder = hostOnly ? builder.hostOnlyDomain(domain) : builder.domain(domain);
        builder = builder.path(path);
        // The secure and httpOnly builder calls take no argument, so each is applied only when its
        // stored flag is true.
        builder = secure ? builder.secure() : builder;
        builder = httpOnly ? builder.httpOnly() : builder;

        clientCookies = builder.build();
    }
}
