package unnamed;

/**
 * Text content of a share message.
 */
public class ShareTextContent {
    public String text;
}
