/*
 * Queues new or edited forum threads and replies and sends each one from the shared ThreadPool
 * executor. While a send is in flight, a placeholder Posts or PostsReply stays in a list that
 * readers can copy. submitPost and submitReply build a PostUploadTask or ReplyUploadTask, add it
 * to taskQueue and call runNextTask. Each task uploads its local images one at a time and collects
 * the parsed results. When no upload is left, it sends the thread or reply through MoocApi with
 * those results. On success, or when the user gives up in the failure dialog, pendingCount drops
 * by one and the placeholder is removed; choosing retry runs the same task object again.
 */
package unnamed;

import android.text.TextUtils;

import com.module.basis.ui.message.MessageManager;
import com.module.basis.ui.message.MyRunnable;
import com.solrifen.zhitu.phone.news.bean.LoginUserInfo;
import com.solrifen.zhitu.phone.news.bean.Posts;
import com.solrifen.zhitu.phone.news.bean.PostsReply;
import com.solrifen.zhitu.phone.news.bean.UploadFileResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class PostsState {
    /**
     * The single shared instance, built in the static initializer and returned by getInstance.
     */
    private static final PostsState instance;
    /**
     * Raised in runNextTask by the queue size and lowered by one when a task saves or the user
     * gives up; the getPending methods return null while it is zero.
     */
    private volatile int pendingCount;
    /**
     * Set true by PostUploadTask when saveThread returns a thread; this class sets it false only
     * when the class is loaded.
     */
    public static volatile boolean postSucceeded;
    /**
     * Set true when a PostUploadTask is built for an existing post.
     */
    public static volatile boolean postEdited;
    public static volatile boolean stateFlag;
    /**
     * FIFO of tasks waiting for dispatch; runNextTask hands its head to the executor.
     */
    private LinkedBlockingQueue<Runnable> taskQueue;
    /**
     * Placeholders for new threads still being sent. PostUploadTask adds one in its constructor
     * and removes it on success or give-up; readers get a synchronized copy.
     */
    private volatile List<Posts> threadPosts;
    /**
     * Placeholders for new replies still being sent, kept the same way as threadPosts by
     * ReplyUploadTask.
     */
    private volatile List<PostsReply> replyPosts;
    /**
     * Server copy of the most recent new reply that saved; edits of an existing reply leave it
     * unchanged.
     */
    public PostsReply lastReply;

    static {
        instance = new PostsState();
        PostsState.postSucceeded = false;
    }

    /**
     * Private, so the static instance is the only one; both placeholder lists start with capacity
     * 2.
     */
    private PostsState() {
        this.taskQueue = new LinkedBlockingQueue<Runnable>();
        this.threadPosts = new ArrayList<Posts>(2);
        this.replyPosts = new ArrayList<PostsReply>(2);
    }

    public static PostsState getInstance() {
        return PostsState.instance;
    }

    /**
     * post is the thread being edited, or null for a new thread. The task constructor already
     * rewrites images and adds the placeholder, so getPendingPosts shows it before the task runs.
     */
    public void submitPost(final Posts post, final int forumId, final String courseId, final String subject, final String content, final List<String> images) {
        this.taskQueue.add(new PostUploadTask(post, forumId, courseId, subject, content, images));
        this.runNextTask();
    }

    /**
     * The queue size is read before polling, so pendingCount also counts the task being
     * dispatched. Every submit adds one task and polls one.
     */
    private void runNextTask() {
        this.pendingCount += this.taskQueue.size();
        final Runnable task = this.taskQueue.poll();
        if (task != null) {
            // The task then runs on an executor thread, not on the caller's thread.
            ThreadPool.getExecutor().execute(task);
        }
    }

    public int getPendingCount() {
        return this.pendingCount;
    }

    /**
     * Returns a copy so callers can iterate while tasks remove entries, and null rather than an
     * empty list when nothing is pending. The copy holds the same Posts objects, so later changes
     * to them show through.
     */
    public synchronized List<Posts> getPendingPosts() {
        if (this.pendingCount == 0 || this.threadPosts.size() == 0) {
            return null;
        }
        final List<Posts> copy = new ArrayList<Posts>(this.threadPosts.size());
        copy.addAll(this.threadPosts);
        return copy;
    }

    /**
     * Same contract as getPendingPosts, applied to reply placeholders.
     */
    public synchronized List<PostsReply> getPendingReplies() {
        if (this.pendingCount == 0 || this.replyPosts.size() == 0) {
            return null;
        }
        final List<PostsReply> copy = new ArrayList<PostsReply>(this.replyPosts.size());
        copy.addAll(this.replyPosts);
        return copy;
    }

    /**
     * parentReply is the reply being edited, or null for a new reply. In that case threadId is
     * parsed as a long in the caller's thread before anything is queued.
     */
    public void submitReply(final PostsReply parentReply, final String threadId, final String inCourseId, final String pointId, final String postContent, final List<String> images) {
        this.taskQueue.add(new ReplyUploadTask(parentReply, threadId, inCourseId, pointId, postContent, images));
        this.runNextTask();
    }

    /**
     * Sends one new or edited thread. run can execute more than once, through the retry dialog,
     * and uploadsDone and uploadResults carry over between runs.
     */
    public class PostUploadTask implements Runnable {
        /**
         * Null for a new thread; otherwise the existing thread, whose mobileImages this task
         * rewrites.
         */
        private Posts parentPost;
        /**
         * Once a send starts with at least one upload result, this stays true, so a retry skips
         * uploading and sends again straight away.
         */
        private boolean uploadsDone;
        /**
         * Parsed upload results in the order their callbacks arrived; null when images was null.
         */
        private List<UploadFileResult> uploadResults;
        /**
         * Number of upload callbacks still expected; each callback lowers it by one.
         */
        private volatile int remainingUploads;
        public Posts localPost;
        public int forumId;
        /**
         * Holds the courseId given to submitPost; it is sent as courseOpenId.
         */
        public String sessionId;
        public String subject;
        public String content;
        public List<String> images;

        public PostUploadTask(final Posts parentPost, final int forumId, final String inCourseId, final String subject, final String postContent, final List<String> images) {
            this.uploadsDone = false;
            this.parentPost = parentPost;
            this.forumId = forumId;
            this.sessionId = inCourseId;
            this.subject = subject;
            this.content = postContent;
            if (images != null) {
                if (parentPost != null) {
                    // Remote images stay on the edited post; only local files are uploaded
                    final List<String> netList = parentPost.mobileImages;
                    if (netList != null) {
                        netList.clear();
                    }
                    final List<String> localList = new ArrayList<String>(images.size());
                    for (final String path : images) {
                        // Only the http: and https: prefixes count as remote; any other string is
                        // treated as a local file path.
                        if (path.startsWith("http:") || path.startsWith("https:")) {
                            if (netList != null) {
                                netList.add(path);
                            }
                        }
                        else {
                            localList.add(path);
                        }
                    }
                    // The caller's list is changed in place, so it too ends up holding only the
                    // local paths.
                    images.clear();
                    images.addAll(localList);
                }
                this.uploadResults = new ArrayList<UploadFileResult>(images.size());
                // One callback is expected for each local image still to upload.
                this.remainingUploads = images.size();
            }
            this.images = images;
            if (parentPost == null) {
                this.buildLocalPost();
                // The placeholder is listed before the task is queued, so it shows up while the
                // upload runs.
                PostsState.this.threadPosts.add(this.localPost);
            }
            else {
                if (parentPost.mobileImages == null) {
                    // The local paths added here are shown on the edited post until the server's
                    // image list replaces them after a save.
                    parentPost.mobileImages = new ArrayList<String>(images.size());
                }
                parentPost.mobileImages.addAll(images);
                PostsState.postEdited = true;
            }
        }

        private void buildLocalPost() {
            (this.localPost = new Posts()).forumId = this.forumId;
            this.localPost.threadType = 10;
            this.localPost.createUserId = 0L;
            final LoginUserInfo user = LoginManager.getInstance().getLoginUser();
            this.localPost.createUserName = ((user != null) ? user.aliasName : "");
            this.localPost.createTime = TimeUtils.currentDateTime();
            this.localPost.subject = this.subject;
            this.localPost.content = this.content;
            (this.localPost.mobileImages = new ArrayList<String>()).addAll(this.images);
        }

        /**
         * The local images are uploaded one after another on this task's thread, so the results
         * keep the picked order. With no images, or once uploadsDone is set, the task goes
         * straight to saving the thread.
         */
        @Override
        public void run() {
            if (!CollectionUtils.isEmpty(this.images) && !this.uploadsDone) {
                // A retry uploads every image again, so it waits for every callback again.
                this.remainingUploads = this.images.size();
                for (final String image : this.images) {
                    // Each image gets its own request with a fresh parameter map, which signParams
                    // signs before it is attached.
                    final UploadRequest uploadRequest = new UploadRequest();
                    uploadRequest.url = ApiUrls.baseUrl + "forum/upload/rs";
                    final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                    params.put("cmd", "forum.rs.upload");
                    params.put("client", "sampleclient");
                    MoocApi.signParams(params);
                    uploadRequest.params = params;
                    uploadRequest.files = new ArrayList<FileItem>(1);
                    uploadRequest.files.add(new FileItem(null, image));
                    uploadRequest.fileKey = "fileBody";
                    uploadRequest.callback = new UploadCallback() {
                        @Override
                        public void onProgress(final long uploadedBytes, final long fileLength) {
                        }

                        @Override
                        public void onResult(final boolean isSuccess, final String result, final String imagePath) {
                            // A result is kept only when the call succeeded, the code field equals
                            // the fixed string, the result field is non-empty and uploadVo parses
                            // to a non-null object. Otherwise that image is simply missing from
                            // uploadResults.
                            if (isSuccess) {
                                try {
                                    final JSONObject json = new JSONObject(result);
                                    final String code = json.optString("code");
                                    if (!TextUtils.isEmpty(code) && code.equals("000000")) {
                                        final String key = "result";
                                        final String resultStr = json.optString(key);
                                        if (!TextUtils.isEmpty(resultStr)) {
                                            final JSONObject resultJson = new JSONObject(resultStr);
                                            final String uploadKey = "uploadVo";
                                            final String uploadVoJson = resultJson.optString(uploadKey);
                                            final UploadFileResult uploadResult = JsonParser.fromJson(uploadVoJson, UploadFileResult.class);
                                            if (uploadResult != null) {
                                                PostUploadTask.this.uploadResults.add(uploadResult);
                                            }
                                        }
                                    }
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The count drops on every callback, including failures, so the send
                            // still happens after the last callback, with fewer results.
                            --PostUploadTask.this.remainingUploads;
                            PostUploadTask.this.sendPostToServer();
                        }
                    };
                    final UploadTask task = new UploadTask(uploadRequest);
                    task.run();
                }
            }
            else {
                this.sendPostToServer();
            }
        }

        private void sendPostToServer() {
            // If every image has produced a result, the send goes ahead even when the counter has
            // not yet reached zero.
            if (this.uploadResults != null && this.images != null && this.uploadResults.size() == this.images.size()) {
                this.remainingUploads = 0;
            }
            // Sends only once every image upload has finished
            if (this.remainingUploads < 1) {
                if (!this.uploadsDone) {
                    // If every upload failed, this stays false and a retry uploads all images
                    // again.
                    this.uploadsDone = (this.uploadResults != null && this.uploadResults.size() >= 1);
                }
                final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                params.put("forumId", String.valueOf(this.forumId));
                // New threads are sent with threadId "0".
                params.put("threadId", (this.parentPost != null) ? String.valueOf(this.parentPost.threadId) : "0");
                params.put("threadTitle", this.subject);
                params.put("threadContent", this.content);
                params.put("courseOpenId", this.sessionId);
                // For an edit, remote URLs from parentPost.mobileImages are inserted in their order,
                // ahead of the uploaded files. Example: mobileImages [u1, u2, local] with
                // uploaded result r gives [u1, u2, r]. They go into a copy, so a retry does not
                // add them again.
                List<UploadFileResult> uploadVos = this.uploadResults;
                if (this.parentPost != null) {
                    if (!CollectionUtils.isEmpty(this.uploadResults)) {
                        uploadVos = new ArrayList<UploadFileResult>(this.uploadResults);
                        final List<String> mobileImages = this.parentPost.mobileImages;
                        int at = 0;
                        for (final String imgUrl : mobileImages) {
                            if (imgUrl.startsWith("http:") || imgUrl.startsWith("https:")) {
                                uploadVos.add(at++, new UploadFileResult(imgUrl));
                            }
                        }
                    }
                    else {
                        // With no new uploads, the list holds only the remote URLs kept on the
                        // post; if there are none, uploadVos is sent as an empty string.
                        uploadVos = new ArrayList<UploadFileResult>();
                        final List<String> mobileImages = this.parentPost.mobileImages;
                        int at = 0;
                        for (final String imgUrl : mobileImages) {
                            if (imgUrl.startsWith("http:") || imgUrl.startsWith("https:")) {
                                uploadVos.add(at++, new UploadFileResult(imgUrl));
                            }
                        }
                    }
                }
                params.put("uploadVos", CollectionUtils.isEmpty(uploadVos) ? "" : JsonParser.toJson(uploadVos));
                // A null result counts as failure and opens the retry dialog; the pending count
                // and placeholder are left as they are.
                final Posts result = new MoocApi().saveThread(params);
                if (DebugLog.DEBUG && result != null) {
                    AppHelper.recordThreadId(String.valueOf(result.threadId));
                }
                if (result == null) {
                    this.showPostRetryDialog();
                }
                else {
                    // A copy taken earlier from getPendingPosts holds this same object, so it
                    // still sees the new threadId and the server's images after removal.
                    PostsState.postSucceeded = true;
                    --PostsState.this.pendingCount;
                    if (this.parentPost == null) {
                        this.localPost.threadId = result.threadId;
                        this.localPost.mobileImages = result.mobileImages;
                        PostsState.this.threadPosts.remove(this.localPost);
                    }
                    else {
                        // Replaces the local paths added in the constructor with the server's
                        // image list.
                        this.parentPost.mobileImages = result.mobileImages;
                    }
                }
            }
        }

        /**
         * The first action hands this same task straight to the executor, bypassing taskQueue and
         * leaving pendingCount unchanged. The second gives up: it lowers the count and removes any
         * placeholder.
         */
        private void showPostRetryDialog() {
            MessageManager.showDialogFull(0, "\u6e29\u99a8\u63d0\u793a", "\u4f60\u6709\u4e00\u6761\u5e16\u5b50\u53d1\u5e03\u5931\u8d25!", true, new MyRunnable() {
                @Override
                public void run() {
                    ThreadPool.getExecutor().execute(PostUploadTask.this);
                }
            }, "\u91cd\u65b0\u53d1\u5e03", true, new MyRunnable() {
                @Override
                public void run() {
                    --PostsState.this.pendingCount;
                    if (PostUploadTask.this.localPost != null) {
                        PostsState.this.threadPosts.remove(PostUploadTask.this.localPost);
                    }
                }
            }, "\u653e\u5f03", true);
        }
    }

    /**
     * Sends one new or edited reply the same way PostUploadTask sends a thread. In addition, it
     * sends pointId, records lastReply, and leaves postEdited alone.
     */
    public class ReplyUploadTask implements Runnable {
        /**
         * Null for a new reply; otherwise the existing reply, whose mobileImages this task
         * rewrites.
         */
        private PostsReply parentReply;
        /**
         * Same role as in PostUploadTask: once set, a retry skips the image uploads.
         */
        private boolean uploadsDone;
        private List<UploadFileResult> uploadResults;
        private volatile int remainingUploads;
        public PostsReply localReply;
        /**
         * Kept as a string for the request; buildLocalReply parses it as a long.
         */
        public String threadId;
        public String sessionId;
        public String pointId;
        public String content;
        public List<String> images;

        /**
         * Splits images into remote and local exactly as PostUploadTask's constructor does, then
         * either lists a new placeholder or appends the local paths to the edited reply.
         */
        public ReplyUploadTask(final PostsReply parentReply, final String threadId, final String inCourseId, final String pointId, final String postContent, final List<String> images) {
            this.uploadsDone = false;
            this.threadId = threadId;
            this.sessionId = inCourseId;
            this.pointId = pointId;
            this.content = postContent;
            this.images = images;
            this.parentReply = parentReply;
            if (images != null) {
                if (parentReply != null) {
                    // Remote images stay on the edited reply; only local files are uploaded
                    final List<String> netList = parentReply.mobileImages;
                    if (netList != null) {
                        netList.clear();
                    }
                    final List<String> localList = new ArrayList<String>(images.size());
                    for (final String path : images) {
                        if (path.startsWith("http:") || path.startsWith("https:")) {
                            if (netList != null) {
                                netList.add(path);
                            }
                        }
                        else {
                            localList.add(path);
                        }
                    }
                    images.clear();
                    images.addAll(localList);
                }
                this.uploadResults = new ArrayList<UploadFileResult>(images.size());
                this.remainingUploads = images.size();
            }
            this.images = images;
            if (parentReply == null) {
                this.buildLocalReply();
                PostsState.this.replyPosts.add(this.localReply);
            }
            else {
                if (parentReply.mobileImages == null) {
                    parentReply.mobileImages = new ArrayList<String>(images.size());
                }
                parentReply.mobileImages.addAll(images);
            }
        }

        /**
         * Long.parseLong throws NumberFormatException for a non-numeric threadId, so the task is
         * never queued. The user id is copied only when someone is logged in.
         */
        private void buildLocalReply() {
            (this.localReply = new PostsReply()).threadId = Long.parseLong(this.threadId);
            final LoginUserInfo user = LoginManager.getInstance().getLoginUser();
            if (user != null) {
                this.localReply.createUserId = user.userId;
            }
            this.localReply.nickName = ((user != null) ? user.aliasName : "");
            this.localReply.createTime = TimeUtils.currentDateTime();
            this.localReply.content = this.content;
            (this.localReply.mobileImages = new ArrayList<String>()).addAll(this.images);
        }

        @Override
        public void run() {
            // Same flow as PostUploadTask.run: upload each local image unless uploadsDone is set,
            // otherwise send at once.
            if (!CollectionUtils.isEmpty(this.images) && !this.uploadsDone) {
                // A retry uploads every image again, so it waits for every callback again.
                this.remainingUploads = this.images.size();
                for (final String image : this.images) {
                    final UploadRequest uploadRequest = new UploadRequest();
                    uploadRequest.url = ApiUrls.baseUrl + "forum/upload/rs";
                    final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                    params.put("cmd", "forum.rs.upload");
                    params.put("client", "sampleclient");
                    MoocApi.signParams(params);
                    uploadRequest.params = params;
                    uploadRequest.files = new ArrayList<FileItem>(1);
                    uploadRequest.files.add(new FileItem(null, image));
                    uploadRequest.fileKey = "fileBody";
                    uploadRequest.callback = new UploadCallback() {
                        @Override
                        public void onProgress(final long uploadedBytes, final long fileLength) {
                        }

                        @Override
                        public void onResult(final boolean isSuccess, final String result, final String imagePath) {
                            // Keeps the parsed uploadVo only under the same checks as for threads;
                            // failed or unparsable uploads still count toward the callback total.
                            if (isSuccess) {
                                try {
                                    final JSONObject json = new JSONObject(result);
                                    final String code = json.optString("code");
                                    if (!TextUtils.isEmpty(code) && code.equals("000000")) {
                                        final String key = "result";
                                        final String resultStr = json.optString(key);
                                        if (!TextUtils.isEmpty(resultStr)) {
                                            final JSONObject resultJson = new JSONObject(resultStr);
                                            final String uploadKey = "uploadVo";
                                            final String uploadVoJson = resultJson.optString(uploadKey);
                                            final UploadFileResult uploadResult = JsonParser.fromJson(uploadVoJson, UploadFileResult.class);
                                            if (uploadResult != null) {
                                                ReplyUploadTask.this.uploadResults.add(uploadResult);
                                            }
                                        }
                                    }
                                }
                                catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Every callback lowers the count, so the reply is sent after the last
                            // one even if some uploads failed.
                            --ReplyUploadTask.this.remainingUploads;
                            ReplyUploadTask.this.sendReplyToServer();
                        }
                    };
                    final UploadTask task = new UploadTask(uploadRequest);
                    task.run();
                }
            }
            else {
                this.sendReplyToServer();
            }
        }

        private void sendReplyToServer() {
            // A full set of results forces the send even if the counter has not reached zero.
            if (this.uploadResults != null && this.images != null && this.uploadResults.size() == this.images.size()) {
                this.remainingUploads = 0;
            }
            // Sends only once every image upload has finished
            if (this.remainingUploads < 1) {
                if (!this.uploadsDone) {
                    // All uploads failed leaves this false, so a retry uploads every image again.
                    this.uploadsDone = (this.uploadResults != null && this.uploadResults.size() >= 1);
                }
                final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                params.put("threadId", this.threadId);
                params.put("courseOpenId", this.sessionId);
                params.put("postContent", this.content);
                // nickName is always sent as the fixed value "1"; the placeholder's own nickName
                // is not sent.
                params.put("nickName", "1");
                params.put("pointId", this.pointId);
                List<UploadFileResult> uploadVos = this.uploadResults;
                // For an edit, the remote URLs kept on parentReply go in front of the uploaded
                // results, in their list order, inside a new list.
                if (this.parentReply != null) {
                    if (!CollectionUtils.isEmpty(this.uploadResults)) {
                        uploadVos = new ArrayList<UploadFileResult>(this.uploadResults);
                        final List<String> mobileImages = this.parentReply.mobileImages;
                        int at = 0;
                        for (final String imgUrl : mobileImages) {
                            if (imgUrl.startsWith("http:") || imgUrl.startsWith("https:")) {
                                uploadVos.add(at++, new UploadFileResult(imgUrl));
                            }
                        }
                    }
                    else {
                        uploadVos = new ArrayList<UploadFileResult>();
                        final List<String> mobileImages = this.parentReply.mobileImages;
                        int at = 0;
                        for (final String imgUrl : mobileImages) {
                            if (imgUrl.startsWith("http:") || imgUrl.startsWith("https:")) {
                                uploadVos.add(at++, new UploadFileResult(imgUrl));
                            }
                        }
                    }
                }
                params.put("uploadVos", CollectionUtils.isEmpty(uploadVos) ? "" : JsonParser.toJson(uploadVos));
                // A null result counts as failure and opens the retry dialog, leaving the pending
                // count and placeholder in place.
                final PostsReply result = new MoocApi().savePost(params);
                if (DebugLog.DEBUG && result != null) {
                    AppHelper.recordThreadId(String.valueOf(result.threadId));
                }
                if (result == null) {
                    this.showReplyRetryDialog();
                }
                else {
                    --PostsState.this.pendingCount;
                    if (this.parentReply == null) {
                        // Only new replies update lastReply; the placeholder takes the server's
                        // threadId and images before it is removed.
                        PostsState.this.lastReply = result;
                        this.localReply.threadId = result.threadId;
                        this.localReply.mobileImages = result.mobileImages;
                        PostsState.this.replyPosts.remove(this.localReply);
                    }
                    else {
                        // Replaces the local paths appended in the constructor with the server's
                        // list.
                        this.parentReply.mobileImages = result.mobileImages;
                    }
                }
            }
        }

        /**
         * Retry hands this same task straight back to the executor with pendingCount unchanged;
         * giving up lowers the count and removes the reply placeholder.
         */
        private void showReplyRetryDialog() {
            MessageManager.showDialogFull(0, "\u6e29\u99a8\u63d0\u793a", "\u4f60\u6709\u4e00\u6761\u56de\u590d\u53d1\u5e03\u5931\u8d25!", true, new MyRunnable() {
                @Override
                public void run() {
                    ThreadPool.getExecutor().execute(ReplyUploadTask.this);
                }
            }, "\u91cd\u65b0\u53d1\u5e03", true, new MyRunnable() {
                @Override
                public void run() {
                    --PostsState.this.pendingCount;
                    if (ReplyUploadTask.this.localReply != null) {
                        PostsState.this.replyPosts.remove(ReplyUploadTask.this.localReply);
                    }
                }
            }, "\u653e\u5f03", true);
        }
    }
}
