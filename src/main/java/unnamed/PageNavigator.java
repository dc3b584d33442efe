/*
 * Static helpers that start activities: the login screen, the shared host activity for a fragment
 * config entry, and a multi-image picker whose result comes back through a callback set on the
 * current BaseActivity. The last two resolve the activity through
 * BaseActivity.getCurrentActivity(), and startLogin does so when given null. They therefore act on
 * whichever activity that call returns at the moment they run.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.chinark.apppickimagev3.ui.MultiImageSelectorActivity;
import com.module.basis.ui.activity.BaseActivity;
import com.solrifen.zhitu.phone.news.activity.LoginActiviy;
import com.solrifen.zhitu.phone.news.activity.PublicNormalActivity;
import com.solrifen.zhitu.phone.news.fragment.FragmentConfigEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面导航
 */
public class PageNavigator {
    public static void startLogin(Activity activity) {
        // A null argument falls back to the current activity; if that is also null, no screen is
        // started.
        if (activity == null) {
            activity = BaseActivity.getCurrentActivity();
        }
        if (activity != null) {
            Intent intent = new Intent(activity, LoginActiviy.class);
            activity.startActivity(intent);
        }
    }

    public static void openPublicPage(final FragmentConfigEnum config) {
        Intent intent = new Intent(BaseActivity.getCurrentActivity(), PublicNormalActivity.class);
        // Only the config's index travels in the intent, under fragment_index; the host activity
        // receives nothing else about the page.
        intent.putExtra("fragment_index", config.getIndex());
        BaseActivity.getCurrentActivity().startActivity(intent);
    }

    public static void pickImages(int count, final List<String> selectedImages, final Runnable callback) {
        FragmentActivity activity = BaseActivity.getCurrentActivity();
        // Nothing happens unless the current activity is a BaseActivity, because the result
        // callback has to be registered on it before the picker starts.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).setResultCallback(new ActivityResultCallback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (resultCode == Activity.RESULT_OK) {
                        // 9999 matches the request code passed to startActivityForResult below;
                        // other results are ignored.
                        if (requestCode == 9999) {
                            ArrayList<String> ret = data.getStringArrayListExtra("select_result");
                            if (ret != null) {
                                // Picked paths are appended to the caller's list, which is not
                                // cleared first, so earlier entries stay.
                                selectedImages.addAll(ret);
                            }
                            // The callback runs on any OK result with this request code, even when
                            // no paths came back.
                            if (callback != null) {
                                callback.run();
                            }
                        }
                    }
                }
            });

            Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
            // 是否显示调用相机拍照
            intent.putExtra("show_camera", true);
            // 选择模式
            intent.putExtra("select_count_mode", 1);
            // 设置最大选择的数量
            intent.putExtra("max_select_count", count);
            activity.startActivityForResult(intent, 9999);
        }
    }
}
