/*
 * Instantiates the fragment class held by a FragmentConfigEnum through its no-argument
 * constructor, returning null, and logging in debug builds, when creation or the cast fails.
 */
package unnamed;

import com.solrifen.zhitu.phone.news.fragment.FragmentConfigEnum;

public class FragmentFactory {
    public static ActivityFragment createFragment(FragmentConfigEnum configEnum) {
        ActivityFragment result = null;
        try {
            result = (ActivityFragment)configEnum.getClazz().newInstance();
        } catch (Exception e) {
            if(DebugLog.DEBUG) DebugLog.i(e.getMessage(), e);
        }
        return result;
    }
}
