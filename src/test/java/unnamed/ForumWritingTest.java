/*
 * Writes to the forum through the app's pages and through PostsState against the AppRunner server,
 * logged in as student. The writes cover replies, comments, new and edited posts, image picking
 * and the photo viewer. Each page is a PublicNormalActivity built from the intent the previous
 * page started, and the detail page takes its post from the static PostsDetailPage.posts. Saves go
 * through PostsState off the main thread, so scenarios wait for its pending count to reach zero
 * and then read the server back through MoocApi. Images are small PNG files in the app's files
 * dir, each ending with its own name, so uploads can be compared with downloads byte for byte.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chinark.apppickimagev3.ui.MultiImageSelectorActivity;
import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.AppRunner;
import com.solrifen.zhitu.phone.news.activity.PublicNormalActivity;
import com.solrifen.zhitu.phone.news.bean.Posts;
import com.solrifen.zhitu.phone.news.bean.PostsReply;
import com.solrifen.zhitu.phone.news.fragment.FragmentConfigEnum;
import com.solrifen.zhitu.phone.news.photo.PhotoActivity;
import com.solrifen.zhitu.phone.ui.CourseMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Issue 11: replying, commenting, publishing and editing posts with images, the picker and the photo viewer.
 * A tall screen: the post detail's reply divider is a tenth of the screen height.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ForumWritingTest extends AppRunner {
    /** A 1x1 PNG (image() adds the file name after it, so each file differs). */
    private static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", Base64.DEFAULT);

    @Before
    public void setUp() {
        logIn("student");
        // lastReply lives in a singleton that outlasts each scenario, so it is cleared before the
        // next one.
        PostsState.getInstance().lastReply = null;
    }

    // ---------------------------------------------------------------- helpers

    private static ActivityController<PublicNormalActivity> open(FragmentConfigEnum page) throws Exception {
        Intent intent = new Intent();
        intent.putExtra("fragment_index", page.getIndex());
        // The controller is returned, not the activity, so scenarios can pause and resume the
        // page.
        ActivityController<PublicNormalActivity> c = Robolectric.buildActivity(PublicNormalActivity.class, intent).setup();
        waitForLoadedPages(c.get());
        return c;
    }

    /** The page the app started from this one (PageNavigator.openPublicPage), set up. */
    private static ActivityController<PublicNormalActivity> next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checks that the started page is a PublicNormalActivity before building it from the same
        // intent.
        assertEquals(PublicNormalActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PublicNormalActivity> c = Robolectric.buildActivity(PublicNormalActivity.class, intent).setup();
        waitForLoadedPages(c.get());
        return c;
    }

    private static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    /** The first shown TextView holding text ("=label": exactly label). */
    private static View find(View view, String text) {
        // A view that is not VISIBLE, and everything under it, is skipped, so a match is something
        // on screen.
        if (view.getVisibility() != View.VISIBLE) return null;
        String shown = view instanceof TextView ? ((TextView) view).getText().toString() : null;
        // A leading = asks for an exact match: "=删除" matches only 删除. Otherwise any text
        // containing the string matches.
        if (shown != null && (text.startsWith("=") ? shown.equals(text.substring(1)) : shown.contains(text))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth first; the first match found wins.
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list row (a RecyclerView child) holding text. */
    private static View row(Activity activity, String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** Picks a label in the open action sheet. */
    private static void pickSheet(String label) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Uses an exact match, so a label that merely contains another is not picked.
        find(sheet.getWindow().getDecorView(), "=" + label).performClick();
    }

    private static File image(String name) throws Exception {
        // The file holds the PNG bytes followed by its name in UTF-8.
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(PNG);
            out.write(name.getBytes("UTF-8"));
        }
        return f;
    }

    /** Taps the add tile in the caller's grid, ticks the named files in the picker and hands its result back. */
    private static Intent pickImages(Activity caller, String... names) throws Exception {
        GridView grid = (GridView) caller.findViewById(R.id.gv_images);
        // The add tile is the adapter's last item. A fresh view of it is made and its button
        // clicked.
        View add = grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid);
        add.findViewById(R.id.add_btn).performClick();
        Intent request = shadowOf(caller).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), request.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, request).setup().get();
        // The picker's views are reached by position: child 0 of its root confirms the pick, and
        // child 2 is the image list.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) root.getChildAt(2);
        waitFor(() -> list.getAdapter() != null);
        for (String name : names) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // An item's text starts with the file name and a newline. Matching on name + "\n"
                // keeps a name from matching a longer one that begins the same way.
                if (String.valueOf(list.getAdapter().getItem(i)).startsWith(name + "\n")) {
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                }
            }
        }
        // Child 0 confirms the pick, after which the picker must have set RESULT_OK.
        root.getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Delivers the picker's result to the caller as onActivityResult would, with the same
        // request intent.
        shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return shadowOf(picker).getResultIntent();
    }

    private static byte[] get(String url) throws Exception {
        // Downloads a saved image URL, to compare what the server stores with the local file.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** A thread of the student's in plate 1 with two images, saved as PostsState saves one. */
    private Posts threadWithImages(String u1, String u2) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("forumId", "1");
        params.put("threadId", "0");
        params.put("threadTitle", "带图的帖子");
        params.put("threadContent", "两张图");
        params.put("courseOpenId", "201");
        // Two image URLs in uploadVos, in order u1 and then u2.
        params.put("uploadVos", "[{\"fileRelativePath\":\"" + u1 + "\"},{\"fileRelativePath\":\"" + u2 + "\"}]");
        Posts saved = new MoocApi().saveThread(params);
        // The saved post is handed on as the held post, so it is given the course id the pages and
        // PostsState work with.
        saved.courseOpenId = "201";
        return saved;
    }

    private static ActivityController<PublicNormalActivity> detail(Posts post, String shown) throws Exception {
        // The detail page reads its post from this static field, so it is set before the page is
        // opened.
        PostsDetailPage.posts = post;
        ActivityController<PublicNormalActivity> c = open(FragmentConfigEnum.posts_detail);
        waitFor(() -> shows(c.get(), shown));
        return c;
    }

    private String url(String name) {
        // For example, url("u1") is server.url() followed by /files/img/u1.png.
        return server.url() + "/files/img/" + name + ".png";
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void aReplyToAPostAppearsInItsList() throws Exception {
        ActivityController<PublicNormalActivity> detail = detail(ForumPagesTest.thread(101), "分子分母都趋于");
        // rl_reply starts the reply page.
        detail.get().findViewById(R.id.rl_reply).performClick();
        // Paused as it would be behind the reply page, so the resume below runs as it does when
        // the user returns.
        detail.pause();
        Activity reply = next(detail.get()).get();
        ((EditText) reply.findViewById(R.id.et_content)).setText("我的新回复");
        reply.findViewById(R.id.tv_publish).performClick();
        // Publishing closes the reply page at once, while the save goes on through PostsState.
        assertTrue(reply.isFinishing());
        waitFor(() -> PostsState.getInstance().getPendingCount() == 0); // saved before the return
        // Resumed only once nothing is pending, so what it shows can include the new reply.
        detail.resume();

        waitFor(() -> shows(detail.get(), "我的新回复"));
        assertTrue(shows(detail.get(), "我的新回复"));
        assertTrue(shows(detail.get(), "分子分母都趋于"));
        // On the server, the new reply is first in thread 101's post list.
        assertEquals("我的新回复", new MoocApi().getThreadDetails(1, 101, "201", 0, 1, 0).threadPosts.get(0).content);
    }

    @Test
    public void theReplyBarFiltersTheRowsAndItsAllRepliesLeavesThePostMenuOnlyTheAuthor() throws Exception {
        Activity detail = detail(ForumPagesTest.thread(101), "分子分母都趋于").get();
        RecyclerView list = detail.findViewById(R.id.rv_list);
        // rl_all_reply opens the sheet that filters replies.
        detail.findViewById(R.id.rl_all_reply).performClick();
        pickSheet("教师回帖");
        assertTrue(list.hasPendingAdapterUpdates()); // the old rows were emptied with the adapter's notice
        waitFor(() -> !shows(detail, "分子分母都趋于")); // the student's reply
        detail.findViewById(R.id.rl_all_reply).performClick();
        pickSheet("全部回帖");
        waitFor(() -> shows(detail, "分子分母都趋于"));
        // Back on all replies, the post's own menu still offers 只看作者.
        detail.findViewById(R.id.iv_more_menu).performClick();
        assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "=只看作者") != null);
    }

    @Test
    public void aCommentUnderAReplyAppearsAndAnEmptyOneIsRefused() throws Exception {
        ActivityController<PublicNormalActivity> detail = detail(ForumPagesTest.thread(101), "分子分母都趋于");
        // Tapping the reply row opens its comments page.
        row(detail.get(), "分子分母都趋于").performClick();
        Activity comments = next(detail.get()).get();
        waitFor(() -> shows(comments, "还要导数之比"));

        // An empty comment is refused with a notice on the page itself.
        comments.findViewById(R.id.tv_submit).performClick();
        assertTrue(shows(comments, "请写点内容吧"));

        ((EditText) comments.findViewById(R.id.et_content)).setText("我的评论");
        comments.findViewById(R.id.tv_submit).performClick();
        // 已有2评论 shows that the new comment joined the one already there.
        waitFor(() -> shows(comments, "我的评论") && shows(comments, "已有2评论"));
        assertTrue(shows(comments, "我的评论"));
        assertTrue(shows(comments, "还要导数之比"));
    }

    @Test
    public void deletingOnesOwnCommentRemovesThatRowOnly() throws Exception {
        MoocApi api = new MoocApi();
        // Two comments are added under reply 1002 straight through MoocApi; saveReply returns true
        // when the server accepts one.
        assertTrue(api.saveReply(101, 1002, "评论一"));
        assertTrue(api.saveReply(101, 1002, "评论二"));

        // the middle one of three
        ActivityController<PublicNormalActivity> detail = detail(ForumPagesTest.thread(101), "分子分母都趋于");
        row(detail.get(), "分子分母都趋于").performClick();
        Activity comments = next(detail.get()).get();
        waitFor(() -> shows(comments, "评论二"));
        // The comment row's own more menu offers delete.
        row(comments, "评论一").findViewById(R.id.iv_more_menu).performClick();
        pickSheet("删除");
        waitFor(() -> !shows(comments, "评论一"));
        assertFalse(shows(comments, "评论一"));
        assertTrue(shows(comments, "还要导数之比"));
        assertTrue(shows(comments, "评论二"));
        // The server keeps two comments, 还要导数之比 and 评论二.
        assertEquals(2, api.getPostReplies(1, 1002, "201", 1).subPosts.size());
    }

    @Test
    public void thePickerReturnsThePickedImagePathsToItsCaller() throws Exception {
        // Two files exist, so the pick has to choose by name.
        File a = image("pick_a.png");
        image("pick_b.png");
        ActivityController<PublicNormalActivity> detail = detail(ForumPagesTest.thread(101), "分子分母都趋于");
        detail.get().findViewById(R.id.rl_reply).performClick();
        Activity reply = next(detail.get()).get();

        Intent result = pickImages(reply, "pick_a.png");
        // select_result holds only the ticked file's absolute path.
        assertEquals(Arrays.asList(a.getAbsolutePath()), result.getStringArrayListExtra("select_result"));
        GridView grid = (GridView) reply.findViewById(R.id.gv_images);
        assertEquals(2, grid.getAdapter().getCount()); // the image and the add tile
    }

    @Test
    public void aNewPostWithAnImageIsUploadedThenSaved() throws Exception {
        File first = image("post_1.png");
        File second = image("post_2.png");
        Intent course = course(CourseMainActivity.class, "101", "201", "高等数学");
        Activity main = Robolectric.buildActivity(CourseMainActivity.class, course).setup().get();
        // The course page's plate filter, shown before and after the post page's picker loads,
        // leaves that picker its own plates.
        main.findViewById(R.id.iv_select_plate).performClick();
        ListView filter = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_plate_list);
        // The course filter lists 4 plates; the post page's picker below lists 2.
        waitFor(() -> filter.getAdapter() != null && filter.getAdapter().getCount() == 4);
        main.findViewById(R.id.iv_publish_posts).performClick();
        Activity publish = next(main).get();

        // With no plate chosen, publishing is refused first.
        publish.findViewById(R.id.tv_publish).performClick();
        assertTrue(shows(publish, "请选择一个讨论板块"));
        publish.findViewById(R.id.rl_select_plate).performClick();
        PopupWindow plates = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView plateList = (ListView) plates.getContentView().findViewById(R.id.lv_plate_list);
        waitFor(() -> plateList.getAdapter() != null && plateList.getAdapter().getCount() == 2);
        // Opening the course filter again leaves the post page's list at 2.
        main.findViewById(R.id.iv_select_plate).performClick();
        assertEquals(2, plateList.getAdapter().getCount());
        // Position 1 is 答疑区.
        plateList.performItemClick(plateList.getAdapter().getView(1, null, plateList), 1, 1);
        assertTrue(shows(publish, "答疑区"));

        ((EditText) publish.findViewById(R.id.et_content)).setText("附图一张");
        // With the plate and content filled in, the missing title is refused next.
        publish.findViewById(R.id.tv_publish).performClick();
        assertTrue(shows(publish, "请填写帖子标题"));
        ((EditText) publish.findViewById(R.id.et_subject)).setText("新帖子");
        // The picker hands the paths back in its list's order (newest first), not in tap order.
        List<String> picked = pickImages(publish, "post_1.png", "post_2.png").getStringArrayListExtra("select_result");
        publish.findViewById(R.id.tv_publish).performClick();
        // The page closes, while the uploads and the save go on through PostsState.
        assertTrue(publish.isFinishing());

        // postSucceeded is static; together with an empty queue it means the save has finished.
        waitFor(() -> PostsState.postSucceeded && PostsState.getInstance().getPendingCount() == 0);
        // The first thread of plate 2 is taken to be the one just saved.
        Posts saved = new MoocApi().getThreads("201", 2, 1, 0, 0, 0).threads.get(0);
        assertEquals("新帖子", saved.subject);
        assertEquals("附图一张", saved.content);
        assertEquals(2, saved.mobileImages.size());
        assertTrue(picked.containsAll(Arrays.asList(first.getAbsolutePath(), second.getAbsolutePath())));
        // Each stored image equals its local file byte for byte, in picked order; the files differ
        // only by the name that image() appended.
        assertArrayEquals(Files.readAllBytes(new File(picked.get(0)).toPath()), get(saved.mobileImages.get(0)));
        assertArrayEquals(Files.readAllBytes(new File(picked.get(1)).toPath()), get(saved.mobileImages.get(1)));
    }

    @Test
    public void editingAPostKeepsItsImagesInOrder() throws Exception {
        Posts post = threadWithImages(url("u1"), url("u2"));
        ActivityController<PublicNormalActivity> detail = detail(post, "两张图");
        detail.get().findViewById(R.id.iv_more_menu).performClick();
        pickSheet("编辑");
        Activity edit = next(detail.get()).get();
        GridView grid = (GridView) edit.findViewById(R.id.gv_images);
        // Two images and the add tile make 3 items.
        waitFor(() -> grid.getAdapter().getCount() == 3);
        // The add tile tells how many images are already added.
        assertEquals("已添加2/9", ((TextView) grid.getAdapter().getView(2, null, grid).findViewById(R.id.tv_hint)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_subject)).setText("改过的标题");
        edit.findViewById(R.id.tv_publish).performClick();

        // Polls the server until the new title is stored.
        waitFor(() -> "改过的标题".equals(new MoocApi().getThreadDetails(1, post.threadId, "201", 0, 1, 0).subject));
        Posts saved = new MoocApi().getThreadDetails(1, post.threadId, "201", 0, 1, 0);
        assertEquals("改过的标题", saved.subject);
        // Both URLs are kept unchanged and in their order.
        assertEquals(Arrays.asList(url("u1"), url("u2")), saved.mobileImages);
    }

    @Test
    public void aClickOnAGridImageShowsTheImagesFromThatOne() throws Exception {
        Posts post = threadWithImages(url("p1"), url("p2"));
        ActivityController<PublicNormalActivity> detail = detail(post, "两张图");
        ViewGroup grid = (ViewGroup) detail.get().findViewById(R.id.ngl_nine_grid);
        // Clicks the second image, index 1.
        grid.getChildAt(1).performClick();

        Intent intent = shadowOf(detail.get()).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), intent.getComponent().getClassName());
        Activity photo = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) ((ViewGroup) photo.findViewById(android.R.id.content)).getChildAt(0);
        // The viewer gets both images and starts at index 1, the one clicked.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    public void aFailedUploadDropsThatImageAndThePostIsStillSaved() throws Exception {
        File gone = image("gone.png");
        List<String> images = new ArrayList<>(Arrays.asList(gone.getAbsolutePath()));
        // Deleted after its path was taken, so uploading it fails.
        assertTrue(gone.delete());
        // Cleared first, because the static flag can still be true from an earlier save.
        PostsState.postSucceeded = false;
        // A null post makes a new one in plate 2.
        PostsState.getInstance().submitPost(null, 2, "201", "丢图的帖子", "内容", images);

        waitFor(() -> PostsState.postSucceeded && PostsState.getInstance().getPendingCount() == 0);
        Posts saved = new MoocApi().getThreads("201", 2, 1, 0, 0, 0).threads.get(0);
        assertEquals("丢图的帖子", saved.subject);
        assertTrue(saved.mobileImages.isEmpty());
    }

    @Test
    public void aCommentTheServerRefusesSaysFailure() throws Exception {
        ActivityController<PublicNormalActivity> detail = detail(ForumPagesTest.thread(101), "分子分母都趋于");
        row(detail.get(), "分子分母都趋于").performClick();
        Activity comments = next(detail.get()).get();
        waitFor(() -> shows(comments, "还要导数之比"));
        // Reply 1002 is deleted on the server after the page shows it, so the comment sent next is
        // refused.
        assertTrue(new MoocApi().deletePost(1002, 1));

        ((EditText) comments.findViewById(R.id.et_content)).setText("晚到的评论");
        comments.findViewById(R.id.tv_submit).performClick();
        waitFor(() -> shows(comments, "发表失败"));
        assertTrue(shows(comments, "发表失败"));
        assertFalse(shows(comments, "发表成功"));
    }

    /** Submits while the session is lost, so the save fails; logs in again and taps the failure dialog's 重新发布. */
    private static void failThenRetry(Activity shown, String failure, Runnable submit) throws Exception {
        // Emptying the stored cookie is what loses the session.
        PrefUtil.putString("cookie", "");
        submit.run();
        waitFor(() -> shows(shown, failure));
        // Logs in again before the tap on 重新发布, so the retried save is accepted.
        logIn("student");
        find(shown.getWindow().getDecorView(), "=重新发布").performClick();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPool.getExecutor();
        // Waits until nothing is pending and the shared pool has no running task, so a save sent
        // twice would already have reached the server.
        waitFor(() -> PostsState.getInstance().getPendingCount() <= 0 && pool.getActiveCount() == 0);
    }

    @Test
    public void aRetriedSaveIsSentOnceWithTheKeptImagesOnce() throws Exception {
        Activity shown = detail(ForumPagesTest.thread(101), "分子分母都趋于").get();
        MoocApi api = new MoocApi();
        List<String> gone = new ArrayList<>(Arrays.asList(image("g1.png").getAbsolutePath(), image("g2.png").getAbsolutePath()));
        // Both files are deleted, so their uploads fail.
        for (String path : gone) assertTrue(new File(path).delete());
        // A new post whose two images fail to upload.
        failThenRetry(shown, "帖子发布失败", () -> PostsState.getInstance().submitPost(null, 2, "201", "重发的帖子", "内容", new ArrayList<>(gone)));
        // Exactly one thread with this subject: the failed attempt saved none and the retry saved
        // one.
        assertEquals(1, api.getThreads("201", 2, 1, 0, 0, 0).threads.stream().filter(t -> "重发的帖子".equals(t.subject)).count());

        // An edited reply keeping two images, with two more that fail to upload.
        PostsReply reply = new PostsReply();
        // The kept images go in as their URLs, in the same list as the new paths.
        reply.mobileImages = new ArrayList<>(Arrays.asList(url("k1"), url("k2")));
        List<String> images = new ArrayList<>(reply.mobileImages);
        images.addAll(gone);
        failThenRetry(shown, "回复发布失败", () -> PostsState.getInstance().submitReply(reply, "101", "201", "", "改过的回复", images));
        List<PostsReply> saved = new ArrayList<>();
        for (PostsReply r : api.getThreadDetails(1, 101, "201", 0, 1, 0).threadPosts) if ("改过的回复".equals(r.content)) saved.add(r);
        assertEquals(1, saved.size());
        // The saved reply keeps k1 and k2 once each, without the two that failed.
        assertEquals(Arrays.asList(url("k1"), url("k2")), saved.get(0).mobileImages);

        // An edited post keeping its two images.
        Posts post = threadWithImages(url("k1"), url("k2"));
        failThenRetry(shown, "帖子发布失败", () -> PostsState.getInstance().submitPost(post, 1, "201", "改过的标题", "两张图",
                new ArrayList<>(post.mobileImages)));
        // The edited post keeps its two URLs once each, in order.
        assertEquals(Arrays.asList(url("k1"), url("k2")), api.getThreadDetails(1, post.threadId, "201", 0, 1, 0).mobileImages);
    }

    @Test
    public void removingAllImagesOfAnEditedPostSavesItWithout() throws Exception {
        Posts post = threadWithImages(url("r1"), url("r2"));
        post.subject = "没图了";
        post.content = "两张图";
        // An empty image list for an existing post.
        PostsState.getInstance().submitPost(post, 1, "201", post.subject, post.content, new ArrayList<String>());
        waitFor(() -> "没图了".equals(new MoocApi().getThreadDetails(1, post.threadId, "201", 0, 1, 0).subject));
        // The stored post has no images left.
        assertTrue(new MoocApi().getThreadDetails(1, post.threadId, "201", 0, 1, 0).mobileImages.isEmpty());
    }
}
