package unnamed;

/**
 * A local file to upload; name is the part's file name (the path's last segment when null).
 */
public class FileItem {
    public String name;
    public String path;

    /**
     * Both values are stored as given; neither is checked here.
     */
    public FileItem(String name, String path) {
        this.name = name;
        this.path = path;
    }
}
