package unnamed;

/**
 * One row of the school picker: the school's name and its section letter ("#" when the name's
 * pinyin does not start with A-Z), plus the school fields handed back on a pick.
 */
public class SchoolItem {
    private String name;
    private String sortLetters;
    private String id;
    private String elName;
    private String shorName;
    private String apiUrl;
    private String logoUrl;

    /**
     * Must be non-null when sorted, because PinyinComparator converts it to pinyin one char at a
     * time.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Must be non-null and non-empty: SchoolAdapter reads its first char and PinyinComparator
     * calls compareTo on it.
     */
    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setElName(String elName) {
        this.elName = elName;
    }

    public void setShorName(String shorName) {
        this.shorName = shorName;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }
}
