/*
 * View holder for the comment screen of one reply: the reply itself is the list header, with a
 * paged list of its sub-replies and a reply box below. All context comes from static fields of
 * PostsCommentPage rather than the bound data, so bindData has nothing to do. The header holder
 * and each row holder report a more-menu tap through onItemAction. That method records the target
 * in selectedReply and shows a one-item sheet: delete for the author, report for anyone else.
 * Network calls run on ThreadPool and post their results to the UI thread, where the list is
 * reloaded or trimmed, or the screen is closed.
 */
package unnamed;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.module.basis.ui.activity.BaseActivity;
import com.module.basis.ui.message.MessageManager;
import com.module.basis.ui.view.widget.IosStyleSheetDialog;
import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.news.bean.LoginUserInfo;
import com.solrifen.zhitu.phone.news.bean.Posts;
import com.solrifen.zhitu.phone.news.bean.PostsCommentResult;
import com.solrifen.zhitu.phone.news.bean.PostsReply;

import java.util.ArrayList;
import java.util.List;

public class PostsCommentContent extends BaseViewHolder<Posts> implements ItemActionListener {
    private LinearLayout listContainer;
    private SimpleRecyclerAdapter<PostsReply> postsAdapter;
    private TextView replyStatusText;
    private TextView replySizeText;
    private EditText replyEdit;
    private View submitView;
    /**
     * Created lazily by fetchPage and then reused by deleteReply.
     */
    private MoocApi repository;
    private IosStyleSheetDialog menuDialog;
    /**
     * Backing list of the sheet dialog; onItemAction rewrites it before each show, so from then on
     * it holds a single label.
     */
    private List<String> menuItems;
    /**
     * Item whose menu was opened, cleared when the sheet is cancelled. It is typed Object because
     * report accepts any item, while delete needs a PostsReply.
     */
    private Object selectedReply;

    @Override
    protected int getLayoutId() {
        return R.layout.holder_posts_comment;
    }

    @Override
    protected void onViewReady() {
        listContainer = (LinearLayout) findViewById(R.id.rl_list_container);
        replyStatusText = (TextView) findViewById(R.id.tv_reply_status);
        replySizeText = (TextView) findViewById(R.id.tv_reply_size);
        replyEdit = (EditText) findViewById(R.id.et_content);
        // Focusing the box swaps the comment count for the submit button; hideReplyInput swaps
        // them back.
        replyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    submitView.setVisibility(View.VISIBLE);
                    replySizeText.setVisibility(View.GONE);
                }
            }
        });
        // Tapping the shadow collapses the input only when it is open and still empty, so a typed
        // draft keeps it open. Returning false leaves the touch unconsumed for other handlers.
        findViewById(R.id.shadow).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (submitView.getVisibility() != View.GONE) {
                    String content = replyEdit.getText().toString();
                    if (TextUtils.isEmpty(content)) {
                        hideReplyInput();
                    }
                }
                return false;
            }
        });
        submitView = findViewById(R.id.tv_submit);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReply();
            }
        });

        // The reply list is built 300 ms after the views are ready.
        AppHelper.postDelayed(new Runnable() {
            @Override
            public void run() {
                initReplyList();
            }
        }, 300);

        // Starts with both labels; onItemAction cuts this to one before the sheet is first shown.
        menuItems = new ArrayList<>(2);
        menuItems.add("删除");
        menuItems.add("举报");
        menuDialog = new IosStyleSheetDialog(menuItems, null, new IosStyleSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                // which is treated as 1-based: with menuItems holding one label, which 1 selects
                // index 0.
                onMenuItemSelected(menuItems.get(which - 1));
            }
        });
        menuDialog.setOnDialogCancelListener(new IosStyleSheetDialog.OnDialogCancelListener() {
            @Override
            public void onCancelClick() {
                // Clearing the target on cancel keeps a later menu action from acting on the
                // previously chosen reply.
                selectedReply = null;
            }
        });
    }

    /**
     * Undoes the focus handler: drops focus, hides submit, restores the count text and hides the
     * keyboard.
     */
    private void hideReplyInput() {
        replyEdit.clearFocus();
        submitView.setVisibility(View.GONE);
        replySizeText.setVisibility(View.VISIBLE);
        AppHelper.hideKeyboard(replyEdit);
    }

    /**
     * Posts the box text as a reply under PostsCommentPage.reply, using its postId and threadId,
     * which are read on the UI thread before the background call.
     */
    private void submitReply() {
        final String replyText = replyEdit.getText().toString();
        final long postId = PostsCommentPage.reply.postId;
        final long threadId = PostsCommentPage.reply.threadId;

        // Empty text is the only check; TextUtils.isEmpty tests length, so whitespace-only text
        // passes.
        String err = TextUtils.isEmpty(replyText) ? "请写点内容吧！" : "";
        if (!TextUtils.isEmpty(err)) {
            MessageManager.showSingleMessage("请写点内容吧！", MessageManager.SingleMessageType.WARNING);
            return;
        }
        MessageManager.showProgress("发表提交中...", false);
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Blocking save on the pool thread; only a success boolean comes back to the UI
                // thread.
                final boolean success = new MoocApi().saveReply(threadId, postId, replyText);

                AppHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            replyEdit.setText("");
                            hideReplyInput();
                            MessageManager.showSingleMessage("发表成功!", MessageManager.SingleMessageType.SUCCESS);
                            // The input is cleared and collapsed before the list is reloaded.
                            postsAdapter.reloadWithLoading();
                        } else {
                            MessageManager.showSingleMessage("发表失败!", MessageManager.SingleMessageType.ERROR);
                        }
                    }
                });

            }
        });
    }

    /**
     * Acts on the label picked in the sheet. Delete checks again that the logged-in user wrote the
     * reply, and it does nothing for items that are not PostsReply.
     */
    private void onMenuItemSelected(String item) {
        switch (item) {
            case "删除": // 删除
                if (selectedReply != null && selectedReply instanceof PostsReply) {
                    PostsReply reply = (PostsReply) selectedReply;
                    LoginUserInfo userInfo = LoginManager.getInstance().getLoginUser();
                    if (userInfo != null) {
                        if (userInfo.userId == reply.createUserId) {
                            deleteReply(reply);
                        } else {
                            MessageManager.showWarning("你不是此回贴主人，请稍后再试吧！");
                        }
                    } else {
                        MessageManager.showWarning("获取用户登录信息失败，请重新登录！");
                    }
                }
                break;
            case "举报": // 举报
                if (selectedReply != null) {
                    // Report passes the item as it is, whatever its type.
                    PublishReportPage.openReport(selectedReply);
                }
                break;
        }
    }

    /**
     * Deletes a reply through deletePost with its postId and forumId. masterFlag and listViewIndex
     * are copied before the async call. If the reply is the master one (the header), the current
     * activity is finished and PostsDetailPage is flagged for refresh; any other reply is removed
     * from the list in place.
     */
    private void deleteReply(final PostsReply reply) {
        final boolean isMaster = reply.masterFlag;
        final int index = reply.listViewIndex;
        MessageManager.showProgress("删除操作中...", false);
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final boolean success = repository.deletePost(reply.postId, reply.forumId);
                AppHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            MessageManager.showSingleMessage("删除成功", MessageManager.SingleMessageType.SUCCESS);
                            if (isMaster) {
                                PostsDetailPage.needRefresh = true;
                                BaseActivity.getCurrentActivity().finish();
                            } else {
                                // -1 means no list position was recorded. The index is a data
                                // index; removeItem takes an adapter position, one header ahead.
                                if (index != -1) {
                                    postsAdapter.removeItem(index + 1);
                                }
                            }
                        } else {
                            MessageManager.showSingleMessage("删除失败", MessageManager.SingleMessageType.ERROR);
                        }
                    }
                });

            }
        });
    }

    /**
     * Builds the paged adapter: one fixed header holding the parent reply, rows from
     * PostsCommentItemHolder, and pages from getPostReplies; its root view is then added to
     * listContainer.
     */
    private void initReplyList() {
        postsAdapter = new SimpleRecyclerAdapter<PostsReply>() {
            @Override
            protected List<ItemInfo> getHeaderItems() {
                List<ItemInfo> headers = new ArrayList<>(1);
                ItemInfo itemInfo = new ItemInfo();
                // Single header at position 0 with type 1; this header is why a row's adapter
                // position is its data index plus one.
                itemInfo.position = 0;
                itemInfo.itemType = 1;
                PostReplyHolder postReplyHolder = new PostReplyHolder();

                // Marks the parent as master so that deleting it from the header takes the finish
                // path in deleteReply.
                PostsCommentPage.reply.masterFlag = true;
                postReplyHolder.setData(PostsCommentPage.reply);
                postReplyHolder.setMoreMenuListener(PostsCommentContent.this);
                // The header shows the reply with its actions disabled and its social row hidden;
                // INVISIBLE keeps the row's space.
                postReplyHolder.setActionEnabled(false);
                postReplyHolder.setSplitVisible(true);
                postReplyHolder.getSocialContainer().setVisibility(View.INVISIBLE);

                itemInfo.viewHolder = postReplyHolder;
                headers.add(itemInfo);
                return headers;
            }

            @Override
            protected int getDividerHeight() {
                return 0;
            }

            @Override
            protected BaseRecyclerViewHolder createItemBinder() {
                PostsCommentItemHolder itemHolder = new PostsCommentItemHolder();
                itemHolder.setReplyListener(PostsCommentContent.this);
                return itemHolder;
            }

            @Override
            protected List fetchPage(int pageIndex) {
                // The first call creates the API object that deleteReply also uses.
                if (repository == null) {
                    repository = new MoocApi();
                }
                // Queries by the static PostsCommentPage fields, not by the bound data.
                PostsCommentResult result = repository.getPostReplies(PostsCommentPage.replyUserId, PostsCommentPage.threadId, PostsCommentPage.replyUserName, pageIndex);
                // Only page 1 updates the count text, set on the UI thread; for example rowCount
                // 12 shows 已有12评论.
                if (pageIndex == 1 && result != null && result.pageMaker != null) {
                    final int rowCount = result.pageMaker.rowCount;
                    AppHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            replySizeText.setText("已有" + rowCount + "评论");
                        }
                    });
                }
                // A null result returns null rather than an empty list.
                return result == null ? null : result.subPosts;
            }
        };
        listContainer.addView(postsAdapter.getRootView());
    }

    @Override
    public void onItemAction(Object item) {
        menuItems.clear();
        LoginUserInfo loginUser = LoginManager.getInstance().getLoginUser();
        // No login maps to user id 0, and an item that is not a PostsReply maps to creator id 0.
        // With both, 0 == 0 offers delete, which onMenuItemSelected then skips for that item.
        long loginUserId = loginUser != null ? loginUser.userId : 0;
        long createId = item instanceof PostsReply ? ((PostsReply) item).createUserId : 0;
        selectedReply = item;
        if (createId == loginUserId) {
            menuItems.add("删除");
        } else {
            menuItems.add("举报");
        }
        // The sheet is rebuilt with exactly one label each time.
        menuDialog.resetMenu(menuItems);
        menuDialog.show();
    }

    /**
     * Left empty, since every shown value comes from PostsCommentPage statics.
     */
    @Override
    public void bindData() {
    }

}
