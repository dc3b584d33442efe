/*
 * Holds an ordered playlist of chapters, sections and lectures, each stored in list under a key
 * such as "lecture-" plus its id, with a separate map per kind from key to object. currentIndex
 * marks the playing position in list; selecting a lecture or chapter moves it to the first
 * matching key.
 */
package unnamed;

import com.solrifen.zhitu.phone.entity.course.Chapter;
import com.solrifen.zhitu.phone.entity.course.Lecture;
import com.solrifen.zhitu.phone.entity.course.Section;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class LecturePlaylist {
    // 这个是保持顺序
    public List<String> list = new LinkedList<>();
    public List<String> extraList = new LinkedList<String>();

    /**
     * Starts at 0; getCurrentKey and getCurrentLecture throw IndexOutOfBoundsException while list
     * is empty.
     */
    public int currentIndex = 0;

    private HashMap<String, Lecture> lectureMap = new HashMap<>();
    private HashMap<String, Chapter> chapterMap = new HashMap<>();
    private HashMap<String, Section> sectionMap = new HashMap<>();

    public void addLecture(Lecture l) {
        // Adding the same lecture twice gives two list entries but a single map entry; selection
        // then finds the first of them.
        list.add("lecture-" + l.lectureId);
        lectureMap.put("lecture-" + l.lectureId, l);
    }

    public void addSection(Section s) {
        list.add("section-" + s.sectionId);
        sectionMap.put("section-" + s.sectionId, s);
    }
    public void addChapter(Chapter c) {
        list.add("chapter-" + c.chapterId);
        chapterMap.put("chapter-" + c.chapterId, c);
    }


    /**
     * Linear scan over list; a lecture that was never added leaves currentIndex unchanged.
     */
    public void selectLecture(Lecture l) {
        String key = "lecture-" + l.lectureId;
        for (int i = 0; i < list.size(); i++) {
            if (key.equals(list.get(i))) {
                currentIndex = i;
                break;
            }
        }
    }

    public void selectChapter(Chapter c) {
        String key = "chapter-" + c.chapterId;
        for (int i = 0; i < list.size(); i++) {
            if (key.equals(list.get(i))) {
                currentIndex = i;
                break;
            }
        }
    }

    public void clear() {
        list.clear();
        lectureMap.clear();
        chapterMap.clear();
        sectionMap.clear();

        currentIndex = 0;
    }

    public String getCurrentKey() {
        return list.get(currentIndex);
    }
    public Lecture getCurrentLecture() {
        // Returns null when the current entry is a chapter or section, because those keys live
        // only in their own maps.
        return lectureMap.get(list.get(currentIndex));
    }

    public Lecture getLecture(String key) {
        return lectureMap.get(key);
    }
}
