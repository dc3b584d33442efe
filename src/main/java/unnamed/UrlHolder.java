package unnamed;

/**
 * A view that knows the address of the image it shows (AsyncImageView).
 */
public interface UrlHolder {
	String getUrl();
}
