/*
 * Account login page: it shows a ZhituLoginHolder under a title bar with a fixed title. Once the
 * view is ready, it wires the title bar's right button to switch the hosting LoginActiviy to
 * fragment 1.
 */
package unnamed;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.solrifen.zhitu.phone.news.activity.LoginActiviy;
import com.solrifen.zhitu.phone.news.fragment.FragmentConfigEnum;

/**
 * 慕课账号登录界面
 */
public class ZhituLoginPage extends BaseViewHolderFragment {

    @Override
    protected BaseViewHolder createRootHolder() {
        return new ZhituLoginHolder();
    }

    @Override
    protected PageInfo createPageInfo() {
        return FragmentConfigEnum.toFragmentConfig(FragmentConfigEnum.login_zhitu);
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return "慕课账号登录";
    }

    @Override
    public void onViewReady() {
        // The listener is set only when a title bar exists.
        if(titleBar != null) {
            titleBar.setRightButtonClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Only a LoginActiviy host can switch fragments; on any other host the tap
                    // does nothing. The instanceof test would also reject null on its own.
                    FragmentActivity activity = requireHostActivity();
                    if(activity != null && activity instanceof LoginActiviy){
                        ((LoginActiviy) activity).showFragment(1);
                    }
                }
            });
        }
    }
}
