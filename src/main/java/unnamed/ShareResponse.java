package unnamed;

/**
 * A message handed back by WeChat to WXEntryActivity; shareContent is e.g. a ShareTextContent.
 */
public class ShareResponse {
    public Object shareContent;
}
