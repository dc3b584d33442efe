package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.AppRunner;
import com.solrifen.zhitu.phone.news.activity.PublicNormalActivity;
import com.solrifen.zhitu.phone.news.bean.LoginUserInfo;
import com.solrifen.zhitu.phone.news.bean.Posts;
import com.solrifen.zhitu.phone.news.fragment.FragmentConfigEnum;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import mooc.server.MoocServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The forum, search and message pages, opened in PublicNormalActivity as PageNavigator opens them. */
@RunWith(RobolectricTestRunner.class)
public class ForumPagesTest {
    private MoocServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        LoginUserInfo user = new MoocApi().login("student", SignUtils.encodePassword("secret"));
        assertNotNull(user);
        LoginManager.getInstance().setLoginUser(user);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Activity open(FragmentConfigEnum page) {
        Intent intent = new Intent();
        intent.putExtra("fragment_index", page.getIndex());
        return Robolectric.buildActivity(PublicNormalActivity.class, intent).setup().get();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // Pages build their lists on delayed posts (300 ms), and layout runs on choreographer
            // frames: the paused main looper's clock must move on, not only run what is due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shows(Activity activity, String text) {
        for (String t : AppRunner.texts(activity)) {
            if (t.contains(text)) return true;
        }
        return false;
    }

    private static Posts thread(long id) {
        Posts p = new Posts();
        p.threadId = id;
        p.courseOpenId = "s1";
        return p;
    }

    @Test
    public void postDetailShowsThePostAndItsRepliesAndALikeCounts() throws Exception {
        PostsDetailPage.posts = thread(101);
        Activity activity = open(FragmentConfigEnum.posts_detail);
        waitFor(() -> shows(activity, "极限讨论"));
        assertTrue(shows(activity, "极限讨论"));
        assertTrue(AppRunner.texts(activity).toString(), shows(activity, "个回帖"));

        activity.findViewById(R.id.ll_like).performClick();
        waitFor(() -> new MoocApi().getThreadDetails(1, 101, "s1", 0, 1, 0).curPraiseNum == 1);
        assertEquals(1, new MoocApi().getThreadDetails(1, 101, "s1", 0, 1, 0).curPraiseNum);
    }

    @Test
    public void searchListsTheMatchingCoursesAndAnEmptyKeywordAsksForOne() throws Exception {
        Activity activity = open(FragmentConfigEnum.search);
        EditText keyword = (EditText) activity.findViewById(R.id.et_hot_search_keyword);
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> shows(activity, "请输入点内容再试试"));
        assertTrue(shows(activity, "请输入点内容再试试"));

        List<com.solrifen.zhitu.phone.news.bean.Course> all = new MoocApi().getCourses(1, "", "");
        String name = all.get(0).sessionName;
        keyword.setText(all.get(0).courseName);
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> shows(activity, name));
        assertTrue(AppRunner.texts(activity).toString(), shows(activity, name));
    }

    @Test
    public void messagesListTheUsersMessages() throws Exception {
        Activity activity = open(FragmentConfigEnum.message);
        waitFor(() -> shows(activity, "第一章测验已发布"));
        assertTrue(AppRunner.texts(activity).toString(), shows(activity, "第一章测验已发布"));
    }

    @Test
    public void discoverCoursesListsTheServersCourses() throws Exception {
        String name = new MoocApi().getCourses(1, "", "").get(0).sessionName;
        Activity activity = open(FragmentConfigEnum.discovery_course);
        waitFor(() -> shows(activity, name));
        assertTrue(AppRunner.texts(activity).toString(), shows(activity, name));
    }

    @Test
    public void aReportSaysSuccessAndAFailedOneSaysFailure() throws Exception {
        Posts target = new MoocApi().getThreadDetails(1, 101, "s1", 0, 1, 0);
        PublishReportPage.reportTarget = target;
        Activity activity = open(FragmentConfigEnum.publish_report);
        ((EditText) activity.findViewById(R.id.et_desc)).setText("广告");
        activity.findViewById(R.id.tv_submit).performClick();
        waitFor(() -> shows(activity, "举报成功"));
        assertTrue(AppRunner.texts(activity).toString(), shows(activity, "举报成功"));

        Posts gone = thread(999);
        PublishReportPage.reportTarget = gone;
        Activity second = open(FragmentConfigEnum.publish_report);
        ((EditText) second.findViewById(R.id.et_desc)).setText("广告");
        second.findViewById(R.id.tv_submit).performClick();
        waitFor(() -> shows(second, "举报失败"));
        assertTrue(AppRunner.texts(second).toString(), shows(second, "举报失败"));
    }
}
