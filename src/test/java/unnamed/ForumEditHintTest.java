package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.AppRunner;
import com.solrifen.zhitu.phone.news.activity.PublicNormalActivity;
import com.solrifen.zhitu.phone.news.bean.Posts;
import com.solrifen.zhitu.phone.news.fragment.FragmentConfigEnum;

import java.util.LinkedHashMap;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Editing a post that has images: the add tile tells how many are already added. */
@RunWith(RobolectricTestRunner.class)
public class ForumEditHintTest extends AppRunner {

    @Before
    public void setUp() {
        logIn("student");
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void editingAPostWithImagesShowsTheCountOnTheAddTile() throws Exception {
        String img = server.url() + "/files/img/";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("forumId", "1");
        params.put("threadId", "0");
        params.put("threadTitle", "带图的帖子");
        params.put("threadContent", "两张图");
        params.put("courseOpenId", "201");
        params.put("uploadVos", "[{\"fileRelativePath\":\"" + img + "u1.png\"},{\"fileRelativePath\":\"" + img + "u2.png\"}]");
        Posts post = new MoocApi().saveThread(params);
        post.courseOpenId = "201";

        PostsDetailPage.posts = post;
        Intent intent = new Intent();
        intent.putExtra("fragment_index", FragmentConfigEnum.posts_detail.getIndex());
        Activity detail = Robolectric.buildActivity(PublicNormalActivity.class, intent).setup().get();
        waitFor(() -> find(detail.getWindow().getDecorView(), "两张图") != null);
        detail.findViewById(R.id.iv_more_menu).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        find(sheet.getWindow().getDecorView(), "编辑").performClick();
        Activity edit = Robolectric.buildActivity(PublicNormalActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();

        GridView grid = (GridView) edit.findViewById(R.id.gv_images);
        waitFor(() -> grid.getAdapter().getCount() == 3);
        View add = grid.getAdapter().getView(2, null, grid);
        assertNotNull(add);
        assertEquals("已添加2/9", ((TextView) add.findViewById(R.id.tv_hint)).getText().toString());
    }
}
