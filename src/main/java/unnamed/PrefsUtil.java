/*
 * Reads and writes typed preference values through PrefUtil, choosing the getter or setter by the
 * Class argument: String, int, boolean or long. Any other class writes nothing and reads back the
 * default. removeKeys deletes several keys in a single editor commit.
 */
package unnamed;

import android.content.SharedPreferences;
import android.text.TextUtils;

public class PrefsUtil {
    private static PrefsHolderBase defaultHolder = new PrefsHolderBase() {
    };

    /**
     * @param defVale 默认值，很重要,必须要是与clazz相匹配的类型
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> T getValue(String key, Class clazz, T defVale) {
        Object value = null;

        if (clazz == String.class) {
            value = PrefUtil.getString(key, (String) defVale);
            // An empty stored string counts as absent, so the caller gets defVale back; with "" as
            // the default the result is still "".
            if (TextUtils.isEmpty((String) value)) {
                value = null;
            }
        } else if (clazz == int.class) {
            // Primitive classes must be passed, int.class rather than Integer.class; defVale is
            // unboxed here, so a null default throws NullPointerException.
            value = PrefUtil.getInt(key, (Integer) defVale);
        } else if (clazz == boolean.class) {
            value = PrefUtil.getBoolean(key, (Boolean) defVale);
        } else if (clazz == long.class) {
            value = PrefUtil.getLong(key, (Long) defVale);
        }

        return (value != null) ? (((T) value)) : defVale;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> void putValue(String key, Class clazz, T val) {
        if (clazz == String.class) {
            PrefUtil.putString(key, (String) val);
        } else if (clazz == int.class) {
            PrefUtil.putInt(key, (Integer) val);
        } else if (clazz == boolean.class) {
            PrefUtil.putBoolean(key, (Boolean) val);
        } else if (clazz == long.class) {
            PrefUtil.putLong(key, (Long) val);
        }
    }

    public static void removeKeys(String... keys) {
        if (keys == null || keys.length == 0) {
            return;
        }
        // All removals go through one editor; commit writes them synchronously, and a call with no
        // keys returns before any editor is created.
        SharedPreferences.Editor editor = PrefUtil.getSharedPreferences().edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.commit();
    }
}
