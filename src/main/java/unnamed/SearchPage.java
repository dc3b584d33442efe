/*
 * Search page: it shows a SearchContent holder, and openSearch starts the shared host activity
 * with the search config's index.
 */
package unnamed;

import android.content.Intent;

import com.solrifen.zhitu.phone.news.activity.PublicNormalActivity;
import com.solrifen.zhitu.phone.news.fragment.FragmentConfigEnum;
import com.solrifen.zhitu.phone.ui.HomeActivity;

public class SearchPage extends BaseViewHolderFragment {
    @Override
    protected BaseViewHolder createRootHolder() {
        return new SearchContent();
    }

    @Override
    protected PageInfo createPageInfo() {
        return FragmentConfigEnum.toFragmentConfig(FragmentConfigEnum.search);
    }

    public static void openSearch(final HomeActivity activity){
        // Unlike PageNavigator.openPublicPage, this starts from the given HomeActivity instead of
        // the current activity, and it carries only fragment_index.
        Intent intent = new Intent(activity, PublicNormalActivity.class);
        intent.putExtra("fragment_index", FragmentConfigEnum.search.getIndex());
        activity.startActivity(intent);
    }
}
