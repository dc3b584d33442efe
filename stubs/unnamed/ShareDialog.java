// Stand-in for the share SDK's share dialog (no registry serves the SDK here): hands the share to the system's send chooser.
package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * One share: the values set here are handed to the system's send chooser by show(). Nothing is
 * sent by the app itself.
 */
public class ShareDialog {
    private int icon;
    private String name;
    private String title;
    private String siteUrl;
    private String text;
    private String url;
    private String account;
    private String comment;
    private String appName;
    private String siteName;

    public void setIconAndName(int icon, String name) {
        this.icon = icon;
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public void show(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(send, name));
    }
}
