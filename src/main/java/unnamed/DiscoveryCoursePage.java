/*
 * Course page under discovery: a holder-based fragment whose content is a DiscoveryCourseHolder
 * and whose page info comes from the discovery_course config entry.
 */
package unnamed;

import com.solrifen.zhitu.phone.news.fragment.FragmentConfigEnum;

/**
 *   课程页
 */

public class DiscoveryCoursePage extends BaseViewHolderFragment {
    @Override
    protected BaseViewHolder createRootHolder() {
        return new DiscoveryCourseHolder();
    }

    @Override
    protected PageInfo createPageInfo() {
        return FragmentConfigEnum.toFragmentConfig(FragmentConfigEnum.discovery_course);
    }
}
