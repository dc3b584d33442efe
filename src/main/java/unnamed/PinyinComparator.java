package unnamed;

import java.util.Comparator;

/**
 * Orders the school picker's rows by section letter, "#" last, then by the pinyin of the name.
 */
public class PinyinComparator implements Comparator<SchoolItem> {

    @Override
    public int compare(SchoolItem o1, SchoolItem o2) {
        boolean other1 = "#".equals(o1.getSortLetters());
        boolean other2 = "#".equals(o2.getSortLetters());
        // When exactly one side is "#", that side sorts after every letter section.
        if (other1 != other2) {
            return other1 ? 1 : -1;
        }
        // Within the same section, names compare by their pinyin, which is rebuilt on every
        // comparison.
        int result = o1.getSortLetters().compareTo(o2.getSortLetters());
        if (result != 0) {
            return result;
        }
        PinyinHelper pinyinHelper = PinyinHelper.getInstance();
        return pinyinHelper.toPinyin(o1.getName()).compareTo(pinyinHelper.toPinyin(o2.getName()));
    }
}
