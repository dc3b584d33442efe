/*
 * Null-safe emptiness check: a null list counts as empty, as does size zero.
 */
package unnamed;

import java.util.List;

public class CollectionUtils {
    public static <V> boolean isEmpty(List<V> list) {
        return list == null || list.size() == 0;
    }
}
