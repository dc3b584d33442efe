/*
 * Opens the forum, search and message pages against a MoocServer that AppRunner starts, logged in
 * as student, and checks what they show. Pages are reached either through PublicNormalActivity
 * with a fragment_index extra, or from the outline and home screen by building the activity their
 * click recorded. The post a page works on is handed over through static fields such as
 * PostsDetailPage.posts and PublishReportPage.reportTarget. Data is made beforehand with MoocApi
 * calls to the same server. The local waitFor and settle move the paused looper's clock while real
 * time passes for background loads.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.AppRunner;
import com.solrifen.zhitu.phone.news.activity.PublicNormalActivity;
import com.solrifen.zhitu.phone.news.bean.Posts;
import com.solrifen.zhitu.phone.news.fragment.FragmentConfigEnum;
import com.solrifen.zhitu.phone.ui.CourseMainActivity;
import com.solrifen.zhitu.phone.ui.HomeActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import mooc.server.MoocServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The forum, search and message pages, opened in PublicNormalActivity as PageNavigator opens them. */
@RunWith(RobolectricTestRunner.class)
// A tall screen, so the lists lay out every row of a page.
@Config(qualifiers = "w360dp-h1600dp")
public class ForumPagesTest {
    /**
     * Started in setUp and stopped in tearDown, so each scenario has its own server and data.
     */
    private MoocServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        AppRunner.logIn("student");
        // Fails early if logIn left no user, instead of failing later inside a page.
        assertNotNull(LoginManager.getInstance().getLoginUser());
    }

    @After
    public void tearDown() {
        // The saved login lives in a process-wide singleton: log out as the app does.
        Activity any = Robolectric.buildActivity(Activity.class).create().get();
        LoginManager.getInstance().logout(any);
        // Stopped after the logout, so nothing a page still sends outlives the scenario's server.
        server.stop();
    }

    private static Activity open(FragmentConfigEnum page) throws Exception {
        Intent intent = new Intent();
        // The extra picks which page PublicNormalActivity hosts, by the enum's index.
        intent.putExtra("fragment_index", page.getIndex());
        Activity activity = Robolectric.buildActivity(PublicNormalActivity.class, intent).setup().get();
        // Returns only after AppRunner's wait for the hosted pages to load.
        AppRunner.waitForLoadedPages(activity);
        return activity;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds of wall time at most. On timeout it returns without failing, which is why
        // callers assert the same condition again afterwards.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // Pages build their lists on delayed posts (300 ms), and layout runs on choreographer
            // frames: the paused main looper's clock must move on, not only run what is due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The real sleep gives work off the main thread, such as requests to the server, time
            // to finish and post back.
            Thread.sleep(50);
        }
        // A last idle runs whatever is due at the moment the condition held.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets a load that should change nothing run its course. */
    private static void settle() throws InterruptedException {
        // Fifteen rounds of 100 ms looper time and 50 ms real time give 1.5 s on the looper's
        // clock and about 0.75 s of wall time, with no condition to stop early.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private static boolean shows(Activity activity, String text) {
        // A substring match over every text, so 全部帖子(13) also matches 全部帖子.
        for (String t : AppRunner.texts(activity)) {
            if (t.contains(text)) return true;
        }
        return false;
    }

    /** A post held by its thread id alone, in course 201. */
    static Posts thread(long id) {
        // Only threadId and courseOpenId are set and the other fields keep their defaults; pages
        // given such a post fetch its contents by id.
        Posts p = new Posts();
        p.threadId = id;
        p.courseOpenId = "201";
        return p;
    }

    /** Course 201's outline, as the home screen's course row opens it. */
    private static CourseMainActivity openCourse() {
        // Course extras with ids 101 and 201 and the course name, as a course row sends them.
        Intent intent = AppRunner.course(CourseMainActivity.class, "101", "201", "高等数学");
        return Robolectric.buildActivity(CourseMainActivity.class, intent).setup().get();
    }

    private static long newThread(int forumId, String title, String uploadVos) {
        // Saves straight through MoocApi: threadId 0 marks a new thread, and uploadVos is a JSON
        // list of image paths or empty. The id returned is the new thread's.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("forumId", String.valueOf(forumId));
        params.put("threadId", "0");
        params.put("threadTitle", title);
        params.put("threadContent", title + "的内容");
        params.put("courseOpenId", "201");
        params.put("uploadVos", uploadVos);
        return new MoocApi().saveThread(params).threadId;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> dialogTexts() {
        // The texts of every TextView in the latest dialog's window, in tree order, so an action
        // sheet's labels can be compared as a list.
        List<String> out = new ArrayList<>();
        ViewGroup root = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Depth first, parent before children, so the order matches the screen's top-to-bottom
        // layout of a simple sheet.
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void courseDiscussionTabPagesThePostsAndThePlateFilterNarrowsThem() throws Exception {
        // Ten new posts in plate 1; with the total of 13 below, the server already holds three.
        for (int i = 1; i <= 10; i++) newThread(1, "帖子" + i, "");
        CourseMainActivity activity = openCourse();
        ((ViewGroup) activity.findViewById(R.id.tl_nav)).getChildAt(1).performClick();
        waitFor(() -> text(activity, R.id.tv_total).equals("全部帖子(13)"));
        assertEquals("全部帖子(13)", text(activity, R.id.tv_total));
        RecyclerView list = activity.findViewById(R.id.rl_discussion).findViewById(R.id.rv_list);
        // 10 posts of page 1 and the load-more footer.
        assertEquals(11, list.getAdapter().getItemCount());

        // Scrolling to the footer loads page 2 (the last 3); the last page stays as it is.
        list.smoothScrollToPosition(10);
        // Ten posts, three more and the footer: 14 items once page 2 arrives.
        waitFor(() -> list.getAdapter().getItemCount() == 14);
        assertEquals(14, list.getAdapter().getItemCount());
        list.smoothScrollToPosition(13);
        // Scrolling to the very end must not fetch another page; settle gives such a fetch time to
        // show up.
        settle();
        assertEquals(14, list.getAdapter().getItemCount());

        // The plate picker: a closed plate without posts shows the empty page, 答疑区 its one post.
        activity.findViewById(R.id.iv_select_plate).performClick();
        // The plate picker is a popup window, and its list offers four plates.
        ListView plates = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_plate_list);
        assertEquals(4, plates.getAdapter().getCount());
        // Position 3 is 公告区, closed and without posts; position 2 is 答疑区.
        plates.performItemClick(null, 3, 3);
        waitFor(() -> text(activity, R.id.tv_total).equals("公告区(0)"));
        // In the empty 公告区, tv_publish is visible and the publish icon is gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_publish).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_publish_posts).getVisibility());
        activity.findViewById(R.id.iv_select_plate).performClick();
        plates.performItemClick(null, 2, 2);
        waitFor(() -> text(activity, R.id.tv_total).equals("答疑区(1)"));
        // One post and the footer.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(shows(activity, "第一章测验第二题"));
        // From 答疑区's row back to the empty 公告区: the rows are emptied with the adapter's notice.
        activity.findViewById(R.id.iv_select_plate).performClick();
        plates.performItemClick(null, 3, 3);
        waitFor(() -> text(activity, R.id.tv_total).equals("公告区(0)"));
        // Only the footer remains.
        assertEquals(1, list.getAdapter().getItemCount());

        // 课堂讨论: only the posts a lecture links to, on their own page.
        activity.findViewById(R.id.tv_discussion).performClick();
        // The click only records the start; the page is built here from that intent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(PublicNormalActivity.class, next).setup().get();
        waitFor(() -> shows(page, "极限讨论"));
        assertTrue(shows(page, "课堂讨论"));
        assertTrue(shows(page, "极限讨论"));
        assertFalse(shows(page, "第一章测验第二题"));
    }

    @Test
    public void postDetailShowsThePostImagesAndRepliesAndLikeDislikeChangeTheCounts() throws Exception {
        // The port comes from the mooc.server.port system property, or 8686 if unset, so the image
        // URL points at the running server.
        String image = "http://localhost:" + Integer.getInteger("mooc.server.port", 8686) + "/files/img/avatar42.png";
        long mine = newThread(1, "我的帖子", "[{\"fileRelativePath\":\"" + image + "\"}]");
        // The detail page reads its post from this static field, so it is set before the page is
        // opened.
        PostsDetailPage.posts = thread(mine);
        Activity activity = open(FragmentConfigEnum.posts_detail);
        waitFor(() -> shows(activity, "我的帖子的内容"));
        // One image in uploadVos gives one child in the nine-image grid.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.ngl_nine_grid)).getChildCount());

        activity.findViewById(R.id.ll_like).performClick();
        // The count changes at once, before the server answers; the wait then checks that the
        // server stored 1.
        assertEquals("1", text(activity, R.id.tv_up_size));
        waitFor(() -> new MoocApi().getThreadDetails(1, mine, "201", 0, 1, 0).curPraiseNum == 1);
        // A dislike after a like sets up to 0 and down to -1, and the server's curPraiseNum
        // follows to -1.
        activity.findViewById(R.id.ll_not_like).performClick();
        assertEquals("0", text(activity, R.id.tv_up_size));
        assertEquals("-1", text(activity, R.id.tv_down_size));
        waitFor(() -> new MoocApi().getThreadDetails(1, mine, "201", 0, 1, 0).curPraiseNum == -1);
        assertEquals(-1, new MoocApi().getThreadDetails(1, mine, "201", 0, 1, 0).curPraiseNum);

        // The author may edit and delete; on another's post (with its reply) there is report.
        activity.findViewById(R.id.iv_more_menu).performClick();
        // The author's own post offers edit and delete, in this order.
        assertEquals(Arrays.asList("只看作者", "编辑", "删除", "取消"), dialogTexts());

        PostsDetailPage.posts = thread(101);
        Activity other = open(FragmentConfigEnum.posts_detail);
        waitFor(() -> shows(other, "分子分母都趋于 0 且可导。"));
        // Thread 101 belongs to another user and has one reply; the page's texts are the failure
        // message.
        assertTrue(AppRunner.texts(other).toString(), shows(other, "已有1个回帖"));
        assertTrue(shows(other, "分子分母都趋于 0 且可导。"));
        other.findViewById(R.id.iv_more_menu).performClick();
        assertEquals(Arrays.asList("只看作者", "举报", "取消"), dialogTexts());
    }

    @Test
    public void aPostDeletedMeanwhileKeepsTheHeldPostWithoutReplies() throws Exception {
        long gone = newThread(1, "将被删除", "");
        // Fetched in full while it still exists, then deleted, so the page starts from a complete
        // post the server no longer holds.
        Posts held = new MoocApi().getThreadDetails(1, gone, "201", 0, 1, 0);
        assertTrue(new MoocApi().deleteThread(gone, held.forumId));
        PostsDetailPage.posts = held;
        Activity activity = open(FragmentConfigEnum.posts_detail);
        // There is nothing to wait for: the failed reload must change nothing, so it is given time
        // and then checked.
        settle();
        assertTrue(shows(activity, "将被删除"));
        RecyclerView list = activity.findViewById(R.id.rv_list);
        // The post header and the reply menu, no reply rows.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    /** The home screen's left menu row 发现课程, then its header action: course search. */
    @Test
    public void discoverCoursesFromTheHomeMenuAndSearchFromItsHeader() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // menu_morecourse shows the course list inside the home screen.
        home.findViewById(R.id.menu_morecourse).performClick();
        // The list is fetched directly to know what the page should show.
        List<com.solrifen.zhitu.phone.news.bean.Course> all = new MoocApi().getCourses(1, "", "");
        // The third course's name showing is the sign that the rows are laid out.
        waitFor(() -> shows(home, all.get(2).sessionName));
        for (com.solrifen.zhitu.phone.news.bean.Course c : all) assertTrue(c.sessionName, shows(home, c.sessionName));

        // The header action starts the search page as a new activity.
        home.findViewById(R.id.home_header_action).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(PublicNormalActivity.class, next).setup().get();
        // The page's content is built once its LoadingPager's background load reports back.
        waitFor(() -> activity.findViewById(R.id.et_hot_search_keyword) != null);
        EditText keyword = (EditText) activity.findViewById(R.id.et_hot_search_keyword);
        // Searching with an empty keyword shows a prompt instead of results.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> shows(activity, "请输入点内容再试试"));
        assertTrue(shows(activity, "请输入点内容再试试"));

        // The first course's name as the keyword must show its session and not the second
        // course's.
        keyword.setText(all.get(0).courseName);
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> shows(activity, all.get(0).sessionName));
        assertTrue(AppRunner.texts(activity).toString(), shows(activity, all.get(0).sessionName));
        assertFalse(shows(activity, all.get(1).sessionName));
    }

    @Test
    public void messagesListTheUsersMessages() throws Exception {
        // The message page loads the logged-in student's messages from the server.
        Activity activity = open(FragmentConfigEnum.message);
        waitFor(() -> shows(activity, "第一章测验已发布"));
        assertTrue(AppRunner.texts(activity).toString(), shows(activity, "第一章测验已发布"));
        assertTrue(shows(activity, "欢迎使用慕课"));
    }

    @Test
    public void aReportSaysSuccessAndAFailedOneSaysFailure() throws Exception {
        // Thread 101, fetched in full, is the report target.
        Posts target = new MoocApi().getThreadDetails(1, 101, "201", 0, 1, 0);
        PublishReportPage.reportTarget = target;
        Activity activity = open(FragmentConfigEnum.publish_report);
        ((EditText) activity.findViewById(R.id.et_desc)).setText("广告");
        activity.findViewById(R.id.tv_submit).performClick();
        waitFor(() -> shows(activity, "举报成功"));
        assertTrue(AppRunner.texts(activity).toString(), shows(activity, "举报成功"));

        // Thread 999 is held by id alone, is reported the same way, and must get 举报失败.
        Posts gone = thread(999);
        PublishReportPage.reportTarget = gone;
        Activity second = open(FragmentConfigEnum.publish_report);
        ((EditText) second.findViewById(R.id.et_desc)).setText("广告");
        second.findViewById(R.id.tv_submit).performClick();
        waitFor(() -> shows(second, "举报失败"));
        assertTrue(AppRunner.texts(second).toString(), shows(second, "举报失败"));
    }
}
