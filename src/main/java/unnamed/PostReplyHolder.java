/*
 * Renders one reply to a discussion post: avatar, name, teacher tag, text, time, reply count,
 * image grid, and up and down vote counts. Tapping like or dislike updates the counts locally at
 * once and plays an animation. It then sends the vote on a worker thread, and praiseBusy makes
 * further taps do nothing until that request returns. Tapping the row opens the comment page for
 * the reply when actions are enabled, using the post held statically by PostsDetailPage. The
 * more-menu icon passes the reply to an ItemActionListener.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.module.basis.ui.activity.BaseActivity;
import de.hdodenhof.circleimageview.CircleImageView;
import com.module.basis.ui.view.widget.ninegridlayout.NineGridClickListener;
import com.module.basis.ui.view.widget.ninegridlayout.NineGridLayoutImpl;
import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.news.bean.PostsReply;
import com.solrifen.zhitu.phone.news.photo.PhotoActivity;

import java.util.List;

/**
 * 讨论帖回复的列表项ViewHolder
 */
public class PostReplyHolder extends BaseRecyclerViewHolder<PostsReply> {
    private ItemActionListener moreMenuListener;
    /**
     * This flag only gates the row click; the vote buttons and the more menu ignore it.
     */
    private boolean actionEnabled = true;

    private CircleImageView avatarView;
    private TextView nickNameText;
    private TextView teacherTag;
    private TextView contentText;
    private TextView timeText;
    private TextView commentCountText;
    private NineGridLayoutImpl imageGrid;
    private View socialContainer;
    private TextView likeCountText;
    private TextView viewCountText;
    private ImageView likeIcon;
    private ImageView notLikeIcon;

    private View.OnClickListener actionClickListener;

    /**
     * Volatile because it is set on the UI thread and cleared on the worker thread.
     */
    private volatile boolean praiseBusy;

    @Override
    protected int getLayoutId() {
        return R.layout.holder_posts_reply_item;
    }

    @Override
    protected void onViewReady() {
        avatarView = (CircleImageView) findViewById(R.id.iv_photo);
        nickNameText = (TextView) findViewById(R.id.tv_nike_name);
        teacherTag = (TextView) findViewById(R.id.tv_teacher);
        contentText = (TextView) findViewById(R.id.tv_content);
        imageGrid = (NineGridLayoutImpl) findViewById(R.id.ngl_nine_grid);
        socialContainer = findViewById(R.id.ll_social_container);
        timeText = (TextView) findViewById(R.id.tv_time);
        commentCountText = (TextView) findViewById(R.id.tv_comment_size);
        likeCountText = (TextView) findViewById(R.id.tv_like_size);
        viewCountText = (TextView) findViewById(R.id.tv_view_size);
        likeIcon = (ImageView) findViewById(R.id.iv_like_icon);
        notLikeIcon = (ImageView) findViewById(R.id.iv_not_like_icon);

        actionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_more_menu:
                        if (moreMenuListener != null) {
                            moreMenuListener.onItemAction(data);
                        }
                        break;
                    case R.id.ll_like:
                        toggleLike(true);
                        break;
                    case R.id.ll_not_like:
                        toggleLike(false);
                        break;
                }
            }
        };
        findViewById(R.id.ll_like).setOnClickListener(actionClickListener);
        findViewById(R.id.ll_not_like).setOnClickListener(actionClickListener);
        findViewById(R.id.iv_more_menu).setOnClickListener(actionClickListener);
    }

    /**
     * curPraiseNum is the user's vote: 1 for up, -1 for down, 0 for none. downNum holds the down
     * count as a negative number, which refreshCounts shows by its absolute value. So a new down
     * vote decrements it and undoing one increments it.
     */
    private void toggleLike(final boolean isLike) {
        if (!praiseBusy) {
            praiseBusy = true;

            // Switching from up to down removes the up vote and adds a down vote.
            if (data.curPraiseNum == 1 && !isLike) {
                data.topNum--;
                data.downNum--;
                data.curPraiseNum = -1;
            } else if (data.curPraiseNum == -1 && isLike) {
                data.downNum++;
                data.topNum++;
                data.curPraiseNum = 1;
            } else if (data.curPraiseNum == 1 && isLike) {
                data.topNum--;
                data.curPraiseNum = 0;
            } else if (data.curPraiseNum == -1 && !isLike) {
                data.downNum++;
                data.curPraiseNum = 0;
            } else if (data.curPraiseNum == 0) {
                if (isLike) {
                    data.topNum++;
                } else {
                    data.downNum--;
                }
                data.curPraiseNum = isLike ? 1 : -1;
            }

            // The values are copied into finals so the background task sends the vote state just
            // computed.
            final long forumId = data.forumId;
            final long postId = data.postId;
            final int praiseNum = data.curPraiseNum;

            refreshCounts();
            // Loaded once and shared by both icons.
            if (likeAnim == null) {
                likeAnim = AnimationUtils.loadAnimation(AppHelper.getContext(), R.anim.like_anim);
            }
            if (isLike) {
                likeIcon.startAnimation(likeAnim);
            } else {
                notLikeIcon.startAnimation(likeAnim);
            }

            ThreadPool.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    new MoocApi().votePost(forumId, postId, praiseNum);
                    // Cleared only after the request returns, so taps made while it runs are
                    // ignored.
                    praiseBusy = false;
                }
            });
        }
    }

    @Override
    public void bindData() {
        // The avatar is requested at 2 by 2 unit sizes.
        ImageLoader.getInstance().load(data.avatarUrl, avatarView, true, true,
                AppHelper.getUnitSize() * 2, AppHelper.getUnitSize() * 2);
        nickNameText.setText(data.nickName);
        teacherTag.setVisibility(data.teacherFlag == 1 ? View.VISIBLE : View.GONE);
        contentText.setText(data.content);
        timeText.setText(data.getCreateTime());
        commentCountText.setText(String.valueOf(data.replyNum));
        refreshCounts();
        imageGrid.setUrlList(data.mobileImages);
        imageGrid.setNineGridClickListener(new NineGridClickListener() {
            @Override
            public void onClickImage(int currentIndex, String url, List<String> urlList) {
                PhotoActivity.launch(BaseActivity.getCurrentActivity(), urlList, null, currentIndex);
            }
        });
    }

    private Animation likeAnim;

    private void refreshCounts() {
        // The selected state of each icon reflects the current vote.
        likeIcon.setSelected(data.curPraiseNum == 1);
        notLikeIcon.setSelected(data.curPraiseNum == -1);

        int topNum = data.topNum;
        // Counts above 999 are shown in thousands, rounded down. For example, 1500 shows "1k+" and
        // 999 shows "999".
        if (topNum > 999) {
            likeCountText.setText((topNum / 1000) + "k+");
        } else {
            likeCountText.setText(String.valueOf(topNum));
        }

        // For example, downNum -1500 shows "-1k+", -7 shows "-7", and 0 shows "0".
        int downNum = Math.abs(data.downNum);
        if (downNum > 999) {
            viewCountText.setText("-" + (downNum / 1000) + "k+");
        } else {
            viewCountText.setText(downNum == 0 ? "0" : ("-" + String.valueOf(downNum)));
        }
    }

    public void setMoreMenuListener(ItemActionListener moreMenuListener) {
        this.moreMenuListener = moreMenuListener;
    }

    public void setActionEnabled(boolean actionEnabled) {
        this.actionEnabled = actionEnabled;
    }

    public View getSocialContainer() {
        return socialContainer;
    }

    @Override
    public OnItemClickListener getItemClickListener() {
        return new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Any exception while opening the page, including from reading the static
                // PostsDetailPage.posts, is caught and logged only when DebugLog.DEBUG is set.
                try {
                    if (actionEnabled) {
                        PostsCommentPage.openComment(data, data.postId,
                                PostsDetailPage.posts.forumId,
                                PostsDetailPage.posts.courseOpenId);
                    }
                } catch (Exception e) {
                    if (DebugLog.DEBUG) {
                        DebugLog.i(e.getMessage(), e);
                    }
                }
            }
        };
    }

    /**
     * 显示分隔行
     */
    public void setSplitVisible(boolean visible) {
        // Passing false does not hide the split line; it only ever gets shown.
        if (visible) {
            View splitView = findViewById(R.id.split);
            if (splitView != null && splitView.getVisibility() != View.VISIBLE) {
                splitView.setVisibility(View.VISIBLE);
            }
        }
    }
}
