// Stand-in for the share SDK's text content type (no registry serves the SDK here).
package unnamed;

/**
 * Text content of a share message.
 */
public class ShareTextContent {
    public String text;
}
