/*
 * Callbacks from the plate picker: a plate chosen, and the plate list loaded.
 */
package unnamed;

import com.solrifen.zhitu.phone.news.bean.CoursePlate;

import java.util.List;

public interface PlateSelectListener {
    void onPlateSelected(CoursePlate plate);

    void onPlatesLoaded(List<CoursePlate> plates);
}
