/*
 * Report page: openReport keeps the target in a static field and opens publish_report, and
 * createRootHolder hands that target to a PublishReportContent shown under a title bar.
 */
package unnamed;

import com.solrifen.zhitu.phone.news.fragment.FragmentConfigEnum;

/**
 * 举报
 */

public class PublishReportPage extends BaseViewHolderFragment {
    /**
     * Untyped; PublishReportContent receives it exactly as passed to openReport.
     */
    public static Object reportTarget;

    public static void openReport(Object reportTarget) {
        PublishReportPage.reportTarget = reportTarget;
        PageNavigator.openPublicPage(FragmentConfigEnum.publish_report);
    }

    private PublishReportContent reportContent;

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected BaseViewHolder createRootHolder() {
        // Kept in a field as well as being returned as the page's root holder.
        reportContent = new PublishReportContent();
        reportContent.setData(reportTarget);
        return reportContent;
    }

    @Override
    protected PageInfo createPageInfo() {
        return FragmentConfigEnum.toFragmentConfig(FragmentConfigEnum.publish_report);
    }
}
