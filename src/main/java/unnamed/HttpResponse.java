/*
 * Mutable result holder that HttpClient fills and ApiRequest rewrites while parsing.
 */
package unnamed;

public class HttpResponse {
    public String body;
    public int code;
    public String message;
    public byte[] rawBytes;
    public String contentType;


}
