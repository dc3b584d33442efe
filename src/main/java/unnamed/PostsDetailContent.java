/*
 * Drives a post's detail page. It shows a reply list whose two header rows are the post itself and
 * a filter/sort menu, plus like and dislike buttons with counts, a reply entry, and a sheet menu
 * for the post or for a reply. onViewReady wires the clicks and builds the sheet, then creates the
 * list 300 ms later. fetchPage queries the thread with the current replyFilter, sortFilter and
 * filterUserId and replaces data with the result. On page 1 it also merges in pending and
 * last-submitted replies from PostsState, then rebinds the header on the UI thread.
 * PostsDetailPage.posts is a shared static post that bindPost overwrites and fetchPage reads.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.module.basis.ui.activity.BaseActivity;
import com.module.basis.ui.message.MessageManager;
import com.module.basis.ui.message.MyRunnable;
import com.module.basis.ui.view.widget.IosStyleSheetDialog;
import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.news.bean.LoginUserInfo;
import com.solrifen.zhitu.phone.news.bean.Posts;
import com.solrifen.zhitu.phone.news.bean.PostsPageMaker;
import com.solrifen.zhitu.phone.news.bean.PostsReply;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子内容视图
 */

public class PostsDetailContent extends BaseViewHolder<Posts> implements ItemActionListener{

    /** 回复列表容器 */
    private RelativeLayout listContainer;

    /** 评论列表控件 */
    private SimpleRecyclerAdapter<PostsReply> listView;

    /** 帖子标题头视图控制器*/
    private PostsDetailHeader headerHolder;

    /** 帖子内容菜单条视图 */
    private PostsDetailMenuHolder menuHolder;

    /** 帖子回复状态 */
    private TextView replyStatusView;

    /** 帖子回复数量 */
    private TextView replyCountView;

    /** 支持数量 */
    private TextView upSizeView;

    /** 反对数量 */
    private TextView downSizeView;

    /** 点赞图标 */
    private ImageView likeIcon;

    /** 点踩图标 */
    private ImageView notLikeIcon;

    /** 点赞动画 */
    private Animation likeAnimation;

    //页面的标题数据
    private List<ItemInfo> menuItems;

    //菜单项
    private List<String> menuLabels;

    //记录当前点击实体,回复和主贴
    private Object selectedItem;

    /** 更多菜单弹窗 ／反馈菜单弹窗*/
    private IosStyleSheetDialog moreMenuDialog;

    /**
     * Set when a vote starts and cleared on the pool thread after votePost returns, so taps made
     * while a request is in flight are ignored.
     */
    private boolean praiseBusy;

    @Override
    protected int getLayoutId() {
        return R.layout.holder_posts_detail;
    }


    @Override
    protected void onViewReady() {
        listContainer = (RelativeLayout)findViewById(R.id.rl_list_container);
        replyStatusView = (TextView)findViewById(R.id.tv_reply_status);
        replyCountView = (TextView)findViewById(R.id.tv_reply_size);
        upSizeView = (TextView)findViewById(R.id.tv_up_size);
        downSizeView = (TextView)findViewById(R.id.tv_down_size);
        likeIcon = (ImageView)findViewById(R.id.iv_like_icon);
        notLikeIcon = (ImageView)findViewById(R.id.iv_not_like_icon);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.ll_like:
                        votePraise(true);
                        break;
                    case R.id.ll_not_like:
                        votePraise(false);
                        break;
                    case R.id.rl_reply:
                        // Replying is blocked when no post is bound yet or when replies are closed
                        // (closeFlag 1).
                        if(data == null || data.closeFlag == 1){
                            return;
                        }
                        // Preselects the first point the user voted for, so the reply page opens
                        // with that point chosen.
                        if(!CollectionUtils.isEmpty(data.myVotePostPoints)){
                            data.selectPointId = data.myVotePostPoints.get(0).forumDebatePointId;
                        }

                        PublishReplyPage.openPublishReply(data, String.valueOf(data.threadId), data.courseOpenId, null);
                        break;
                }
            }
        };

        findViewById(R.id.ll_like).setOnClickListener(clickListener);
        findViewById(R.id.ll_not_like).setOnClickListener(clickListener);
        findViewById(R.id.rl_reply).setOnClickListener(clickListener);

        // The list is built 300 ms after the view is ready. Until then listView, headerHolder and
        // menuHolder stay null, and refreshReplies checks listView for that case.
        AppHelper.postDelayed(new Runnable() {
            @Override
            public void run() {
                initListView();
            }
        }, 300);

        //初始化其它视图
        menuLabels = new ArrayList<>(4);
        menuLabels.add("只看作者");
        menuLabels.add("编辑");
        menuLabels.add("删除");
        menuLabels.add("举报");
        // The sheet reports a 1-based index into menuLabels. onItemAction rewrites that list
        // before each show, so the index always resolves against the labels currently on screen.
        moreMenuDialog = new IosStyleSheetDialog(menuLabels, null, new IosStyleSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                handleMenuAction(menuLabels.get(which - 1));
            }
        });
        moreMenuDialog.setOnDialogCancelListener(new IosStyleSheetDialog.OnDialogCancelListener() {
            @Override
            public void onCancelClick() {
                // Cancelling the sheet drops the remembered post or reply, so no later action
                // targets it.
                selectedItem = null;
            }
        });
    }

    /**
     * 更新点赞，点踩数据
     * @param up 是否时点赞动作
     */
    private void votePraise(boolean up){
        // Vote state lives in curPraiseNum: 1 means liked, -1 disliked and 0 neither. downNum is
        // kept as zero or negative, falling by one per dislike, and updateVoteCounts shows its
        // absolute value with a minus sign.
        if(praiseBusy){
            return;
        }

        praiseBusy = true;

        // A tap on the opposite button moves the vote across both counters. For example, starting
        // from praise 5, down -2 and state 0, a dislike gives down -3 and state -1; a like then
        // gives down -2, praise 6 and state 1.
        if(data.curPraiseNum == 1 && !up){
            data.praiseNum -= 1;
            data.downNum -= 1;
            data.curPraiseNum = -1;
        }else if(data.curPraiseNum == -1 && up){
            data.downNum += 1;
            data.praiseNum += 1;
            data.curPraiseNum = 1;
        }else if(data.curPraiseNum == 1 && up){
            data.praiseNum -= 1;
            data.curPraiseNum = 0;
        }else if(data.curPraiseNum == -1 && !up){
            data.downNum += 1;
            data.curPraiseNum = 0;
        }else if(data.curPraiseNum == 0){
            if(up){
                data.praiseNum += 1;
            }else {
                data.downNum -= 1;
            }

            data.curPraiseNum = up?1:-1;
        }

        // The ids and the new state are copied before the pool thread starts, so the request sends
        // the state as of this tap.
        final long forumId = data.forumId, firstPostId = data.firstPostId;
        final int praiseState = data.curPraiseNum;
        updateVoteCounts();
        // The animation is loaded once and shared by both icons.
        if(likeAnimation == null){
            likeAnimation = AnimationUtils.loadAnimation(AppHelper.getContext(), R.anim.like_anim);
        }
        if(up){
            likeIcon.startAnimation(likeAnimation);
        }else {
            notLikeIcon.startAnimation(likeAnimation);
        }
        // votePost's result is not checked. The counts already shown stay as they are, and
        // praiseBusy is released after the call.
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MoocApi praiseRepository = new MoocApi();
                praiseRepository.votePost(forumId,firstPostId,praiseState);
                praiseBusy = false;
            }
        });
    }

    /**
     * 更新点赞和踩的数量(不改变数据，只是修改显示状态)
     */
    private void updateVoteCounts(){
        // Only the display changes here. Each icon is selected when its vote is the current one.
        likeIcon.setSelected(data.curPraiseNum == 1);
        notLikeIcon.setSelected(data.curPraiseNum == -1);
        int up = data.praiseNum;
        // Counts over 999 are shown in whole thousands, so 1500 shows "1k+" and 999 shows "999".
        if(up > 999){
            upSizeView.setText((up / 1000) + "k+");
        }else {
            upSizeView.setText(String.valueOf(up));
        }

        // The abs of downNum drives the text. For example, -1500 shows "-1k+", -7 shows "-7" and 0
        // shows "0".
        int down = Math.abs(data.downNum);
        if(down > 999){
            downSizeView.setText("-" + (down / 1000) + "k+");
        }else {
            downSizeView.setText(down == 0 ? "0" : ("-" + String.valueOf(down)));
        }
    }

    //当前回复过滤条件
    private int replyFilter, sortFilter;

    /** 按用户过滤回帖时的用户ID */
    private long filterUserId;

    /**
     * Acts on a label picked in the sheet built by onItemAction. replyFilter is 0 for all replies
     * and 1 for the author only; the menu row sets 2 or 3. The reload sends these values, together
     * with filterUserId, to getThreadDetails.
     */
    private void handleMenuAction(String action){
        switch (action){
            // The author id comes from the selected post. If the selection isn't a post, an
            // earlier filterUserId is kept, and nothing happens while it is 0.
            case "只看作者":
                if(selectedItem != null && selectedItem instanceof Posts){
                    filterUserId = ((Posts) selectedItem).createUserId;
                }
                if(filterUserId != 0){
                    menuHolder.setReplyFilterText("全部回帖");
                    replyFilter = 1;
                    listView.reload(false);
                }
                break;
            // Clears the author filter and reloads, but only when an author id is set.
            case "全部回帖":
                if(selectedItem != null && selectedItem instanceof Posts){
                    filterUserId = ((Posts) selectedItem).createUserId;
                }
                if(filterUserId != 0){
                    menuHolder.setReplyFilterText("全部回帖");
                    replyFilter = 0;
                    filterUserId = 0;
                    listView.reload(false);
                }
                break;
            case "编辑":
                if(selectedItem != null){
                    if(selectedItem instanceof Posts){
                        // Editing a post uses the course id of the shared post; editing a reply
                        // also passes this thread's id.
                        PublishPostsPage.openPublishPosts(PostsDetailPage.posts.courseOpenId, (Posts)selectedItem);
                    }else if(selectedItem instanceof PostsReply){
                        PublishReplyPage.openPublishReply(PostsDetailPage.posts, String.valueOf(data.threadId), data.courseOpenId, (PostsReply)selectedItem);
                    }
                }
                break;
            case "删除":
                if(selectedItem != null){
                    // The confirm callback reads selectedItem when it runs. Deletion proceeds only
                    // if the logged-in user created the item; otherwise, or with no login, a
                    // warning is shown instead.
                    MessageManager.showCustomDialog(0, "删除提示", "你确定要删除吗？", new MyRunnable() {
                        @Override
                        public void run() {
                            if(selectedItem instanceof Posts){
                                Posts deletePost = (Posts) selectedItem;
                                LoginUserInfo loginUserInfo = LoginManager.getInstance().getLoginUser();
                                if(loginUserInfo != null) {
                                    if (loginUserInfo.userId == deletePost.createUserId) {
                                        deletePost(deletePost);
                                    } else {
                                        MessageManager.showWarning("你不是此贴主人，请稍后再试吧！");
                                    }
                                }else {
                                    MessageManager.showWarning("获取用户登录信息失败，请重新登录！");
                                }
                            }else if(selectedItem instanceof PostsReply){
                                PostsReply deleteReply = (PostsReply) selectedItem;
                                LoginUserInfo loginUserInfo = LoginManager.getInstance().getLoginUser();
                                if(loginUserInfo != null) {
                                    if (loginUserInfo.userId == deleteReply.createUserId) {
                                        deleteReply(deleteReply);
                                    } else {
                                        MessageManager.showWarning("你不是此回贴主人，请稍后再试吧！");
                                    }
                                }else {
                                    MessageManager.showWarning("获取用户登录信息失败，请重新登录！");
                                }
                            }
                        }
                    }, "确定", true, null, "取消");
                }
                break;
            case "举报":
                if(selectedItem != null){
                    PublishReportPage.openReport(selectedItem);
                }
                break;
        }
    }

    /**
     * 删除单条回复
     */
    private void deleteReply(final PostsReply reply){
        // The delete request runs on a pool thread and its result is shown on the UI thread. On
        // success the reply list reloads. This relies on postRepository, which is created by the
        // first fetchPage.
        MessageManager.showProgress("删除操作中...", false);
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {

                final boolean success = postRepository.deletePost(reply.postId, reply.forumId);
                AppHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(success){
                            MessageManager.showSingleMessage("删除成功", MessageManager.SingleMessageType.SUCCESS);
                            listView.reload(false);
                        }else {
                            MessageManager.showSingleMessage("删除失败", MessageManager.SingleMessageType.ERROR);
                        }
                    }
                });
            }
        });
    }

    /**
     * 删除帖子
     */
    private void deletePost(final Posts post){
        MessageManager.showProgress("删除操作中...", false);
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {

                // On success it sets PostsState.stateFlag and finishes the current activity, since
                // the thread no longer exists.
                final boolean success = postRepository.deleteThread(post.threadId, post.forumId);
                AppHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(success){
                            PostsState.stateFlag = true;
                            MessageManager.showSingleMessage("删除成功", MessageManager.SingleMessageType.SUCCESS);
                            BaseActivity.getCurrentActivity().finish();
                        }else {
                            MessageManager.showSingleMessage("删除失败", MessageManager.SingleMessageType.ERROR);
                        }
                    }
                });
            }
        });
    }

    /** 帖子回复列表数据仓库*/
    private MoocApi postRepository;

    /**
     * 初始化回复列表
     */
    private void initListView(){
        // The adapter asks for two header rows, the post header and the menu, then one
        // PostReplyHolder per reply, and pages through fetchPage.
        listView = new SimpleRecyclerAdapter<PostsReply>() {

            /**
             * 提供帖子回复呈现头数据
             */
            @Override
            protected List<ItemInfo> getHeaderItems() {
                // The header items are built once and then reused. headerHolder and menuHolder are
                // created here, so they stay null until the adapter first requests headers.
                if(menuItems == null){
                    menuItems = new ArrayList<>(2);
                    final ItemInfo headerItem = new ItemInfo();
                    headerItem.position = 0;
                    headerItem.itemType = 1;
                    headerHolder = new PostsDetailHeader();

                    // Binds the shared post before any fetch, so the counts and vote state show
                    // straight away.
                    bindPost(PostsDetailPage.posts);
                    headerHolder.bindPosts(PostsDetailPage.posts);
                    headerHolder.setActionListener(PostsDetailContent.this);
                    headerItem.viewHolder = headerHolder;

                    menuItems.add(headerItem);

                    final ItemInfo menuItem = new ItemInfo();
                    menuItem.position = 1;
                    menuItem.itemType = 2;
                    menuHolder = new PostsDetailMenuHolder();
                    menuHolder.setOwner(PostsDetailContent.this);
                    menuItem.viewHolder = menuHolder;

                    menuItems.add(menuItem);
                }

                return menuItems;
            }

            @Override
            protected int getDividerHeight() {
                // The divider is a tenth of the screen height, for example 192 px on a 1920 px
                // screen.
                return (int) (AppHelper.getScreenHeight() * 0.1);
            }

            @Override
            protected BaseRecyclerViewHolder createItemBinder() {
                final PostReplyHolder replyHolder = new PostReplyHolder();
                // Each reply's more-menu is reported to onItemAction with the reply as the action
                // data.
                replyHolder.setMoreMenuListener(PostsDetailContent.this);
                return replyHolder;
            }

            /**
             *提供帖子回复的数据
             */
            @Override
            protected List fetchPage(int page) {

                // The repository is created on first use, and the delete methods share it.
                if(postRepository == null){
                    postRepository = new MoocApi();
                }

                // Returns null when no shared post is set or the fetch returns nothing.
                if(PostsDetailPage.posts != null){
                    final Posts post = postRepository.getThreadDetails(page, PostsDetailPage.posts.threadId, PostsDetailPage.posts.courseOpenId, replyFilter, sortFilter, filterUserId);
                    if(post != null){
                        // These fields are carried over from the held post onto the fetched one
                        // before it replaces data. A post held by its thread id alone (the
                        // outline's discussion lecture) has no author: the server's stay.
                        post.courseOpenId = PostsDetailPage.posts.courseOpenId;
                        if(PostsDetailPage.posts.createUserName != null){
                            post.topFlag = PostsDetailPage.posts.topFlag;
                            post.teacherFlag =  PostsDetailPage.posts.teacherFlag;
                            post.avatarUrl = PostsDetailPage.posts.avatarUrl;
                            post.createUserName = PostsDetailPage.posts.createUserName;
                        }
                        // The fetched points are copied back onto the shared post before data is
                        // replaced.
                        PostsDetailPage.posts.threadPoints = post.threadPoints;
                        data = post;

                        //刷新第一页时将未提交的回复添加进去
                        if(page == 1){
                            //1:  添加未提交成功的回复
                            int pendingCount = PostsState.getInstance().getPendingCount();
                            // Pending replies for this thread are placed at the top, and rowCount
                            // grows by one for each. Each add(0) puts the reply in front, so
                            // pending A then B ends up as B, A, followed by the server's replies.
                            if(pendingCount != 0){
                                if(post.threadPosts == null){
                                    post.threadPosts = new ArrayList<>(pendingCount);
                                }

                                List<PostsReply> pendingReplies = PostsState.getInstance().getPendingReplies();
                                if(!CollectionUtils.isEmpty(pendingReplies)){
                                    for(PostsReply postsReply : pendingReplies){
                                        if(postsReply.threadId == post.threadId){
                                            post.threadPosts.add(0, postsReply);

                                            if(post.pageMaker == null){
                                                post.pageMaker = new PostsPageMaker();
                                            }

                                            post.pageMaker.rowCount++;
                                        }
                                    }
                                }
                            }
                            //2: 添加最新一条回复
                            //新提交的回复还没加载回来
                            PostsReply lastReply = PostsState.getInstance().lastReply;
                            // The last submitted reply is added at the top unless the page already
                            // contains its postId. Either way it is cleared, so it is merged at
                            // most once.
                            if(lastReply != null){
                                boolean contained = false;
                                if(!CollectionUtils.isEmpty(post.threadPosts)){
                                    for(PostsReply postsReply : post.threadPosts){
                                        if(postsReply.postId == lastReply.postId){
                                            contained = true;
                                            PostsState.getInstance().lastReply = null;//清除
                                            break;
                                        }
                                    }
                                }else {
                                    post.threadPosts = new ArrayList<>(1);
                                }

                                if(!contained){
                                    post.threadPosts.add(0, lastReply);
                                    PostsState.getInstance().lastReply = null;//清除
                                }
                            }

                            // The header is rebound on the UI thread with the merged post. This
                            // also updates the reply count and vote counts through bindPost.
                            AppHelper.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    bindPost(post);
                                    headerHolder.bindPosts(post);
                                }
                            });
                        }
                        // May return null when the server sent no reply list and nothing was
                        // merged.
                        return  post.threadPosts;
                    }
                }

                return null;
            }

        };

        // The list's root view is placed in the container only after the adapter is built.
        listContainer.addView(listView.getRootView());
    }

    /**
     * 设置过滤
     * @param replyFilter 当前回贴过滤条件
     */
    public void setReplyFilter(int replyFilter) {
        // Reloads only when the code actually changes. The current rows are cleared and the
        // adapter notified first, so old rows are not shown under the new filter while the reload
        // runs.
        boolean needReLoad = this.replyFilter != replyFilter;
        this.replyFilter = replyFilter;
        if(needReLoad){
            listView.getDataList().clear();
            listView.adapter.notifyDataSetChanged();
            listView.reload(false);
        }
    }

    /**
     * 设置排序
     * @param sortFilter 当前回贴排序
     */
    public void setSortFilter(int sortFilter) {
        // Same as the filter: a new sort clears the rows and reloads, and the same sort does
        // nothing.
        boolean needReLoad = this.sortFilter != sortFilter;
        this.sortFilter = sortFilter;
        if(needReLoad){
            listView.getDataList().clear();
            listView.adapter.notifyDataSetChanged();
            listView.reload(false);
        }
    }

    /**绑定帖子头数据*/
    private void bindPost(Posts thisPosts){
        if(thisPosts != null){
            // Overwrites the shared static post, so fetchPage's next query uses this post.
            PostsDetailPage.posts = thisPosts;

            replyStatusView.setText(thisPosts.closeFlag == 1 ? "回复已关闭" : "回复");

            // When the row count is 0, the count label is left as it was.
            if(thisPosts.pageMaker != null && thisPosts.pageMaker.rowCount != 0){
                replyCountView.setText("已有" + thisPosts.pageMaker.rowCount + "个回帖");
            }

            // 更新数据
            this.data = thisPosts;
            updateVoteCounts();
        }
    }

    @Override
    public void onItemAction(Object actionData) {
        // Builds the sheet for a post or a reply. For a post it first offers 只看作者, or 全部回帖 when
        // any filter is active. The creator then gets 编辑 (posts only) and 删除; anyone else gets 举报.
        // For example, your own reply gives [删除], and another user's post with filter 0 gives
        // [只看作者, 举报].
        long createUserId = 0;
        menuLabels.clear();
        LoginUserInfo loginUserInfo = LoginManager.getInstance().getLoginUser();
        long loginUserId = loginUserInfo != null ? loginUserInfo.userId : 0;
        // 主贴菜单提供只看作者／全部回帖切换
        if(actionData instanceof  Posts){
            if(replyFilter == 0){
                menuLabels.add("只看作者");
            }else {
                menuLabels.add("全部回帖");
            }
            createUserId = ((Posts) actionData).createUserId;
        }else if(actionData instanceof PostsReply){
            createUserId = ((PostsReply) actionData).createUserId;
        }

        selectedItem = actionData;
        if (createUserId == loginUserId){
            if (actionData instanceof Posts){
                menuLabels.add("编辑");
            }
            menuLabels.add("删除");
        }else {
            menuLabels.add("举报");
        }
        moreMenuDialog.resetMenu(menuLabels);
        moreMenuDialog.show();
    }

    /**
     * Only the header has data to rebind, and it exists only after getHeaderItems has run.
     */
    @Override
    public void bindData() {
        if(headerHolder != null){
            headerHolder.bindData();
        }
    }

    /**
     * 局部刷新回复列表
     */
    public void refreshReplies() {
        // A reply timestamp left by PublishReplyPage updates the header's support count once and
        // is then reset to 0, before the list reloads.
        if(listView != null){
            if(PublishReplyPage.replyTimestamp != 0){
                headerHolder.updateSupportCount(PublishReplyPage.replyTimestamp);
                PublishReplyPage.replyTimestamp = 0l;
            }
            listView.reload(false);
        }
    }
}
