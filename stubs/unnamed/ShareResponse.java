// Stand-in for the share SDK's response type (no registry serves the SDK here): what WeChat hands back to WXEntryActivity.
package unnamed;

/**
 * A message handed back by WeChat to WXEntryActivity; shareContent is e.g. a ShareTextContent.
 */
public class ShareResponse {
    public Object shareContent;
}
