/*
 * Login page fragment: it shows a LoginHolder under a title bar with a fixed title, and hides the
 * title bar's right button once the view is ready.
 */
package unnamed;

import com.solrifen.zhitu.phone.news.fragment.FragmentConfigEnum;

public class LoginPage extends BaseViewHolderFragment {
    @Override
    protected BaseViewHolder createRootHolder() {
        return new LoginHolder();
    }

    @Override
    protected PageInfo createPageInfo() {
        return FragmentConfigEnum.toFragmentConfig(FragmentConfigEnum.login);
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return "用户登录";
    }

    @Override
    public void onViewReady() {
        // titleBar can be null here, so the right button is hidden only when a bar exists.
        if(titleBar != null) {
            titleBar.hideRightButton();
        }
    }

}
