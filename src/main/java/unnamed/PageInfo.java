/*
 * Immutable page description of index, tag, title and class, all set in the constructor; only the
 * tag and title can be read.
 */
package unnamed;

public class PageInfo {
    private int index;
    private String title;
    private String tag;
    private Class clazz;

    /**
     * The tag comes before the title, so swapping the two string arguments still compiles.
     */
    public PageInfo(int index, String tag, String title, Class clazz) {
        this.index = index;
        this.tag = tag;
        this.title = title;
        this.clazz = clazz;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

}
