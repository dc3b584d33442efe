/*
 * Builds the report screen for either a post or a reply, shown with its author's avatar, name,
 * subject and content. Four reason rows act as a single-choice group: each click sets reportType
 * and updates the checkboxes so only the clicked row is checked. onViewReady clicks the first row
 * itself, so a reason is chosen before any user input. Submitting sends the report on a pool
 * thread and then shows the outcome on the UI thread, closing the screen only on success.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.module.basis.ui.activity.BaseActivity;
import com.module.basis.ui.message.MessageManager;
import de.hdodenhof.circleimageview.CircleImageView;
import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.news.bean.Posts;
import com.solrifen.zhitu.phone.news.bean.PostsReply;

public class PublishReportContent extends BaseViewHolder implements View.OnClickListener {

    private CircleImageView avatarView;
    private TextView nickNameView;
    private TextView subjectView;
    private TextView contentView;
    private EditText descEdit;
    private CheckBox adCheck;
    private CheckBox titleCheck;
    private CheckBox fakeCheck;
    private CheckBox fraudCheck;

    /**
     * One of 10, 20, 30 or 40, chosen by the clicked row; it starts at 10 through the simulated
     * click in onViewReady.
     */
    private int reportType;

    @Override
    protected int getLayoutId() {
        return R.layout.holder_report;
    }

    @Override
    protected void onViewReady() {
        avatarView = (CircleImageView) findViewById(R.id.iv_photo);
        nickNameView = (TextView) findViewById(R.id.tv_nike_name);
        subjectView = (TextView) findViewById(R.id.tv_subject);
        contentView = (TextView) findViewById(R.id.tv_content);
        descEdit = (EditText) findViewById(R.id.et_desc);
        adCheck = (CheckBox) findViewById(R.id.rl_ad_checkbox);
        titleCheck = (CheckBox) findViewById(R.id.rl_title_checkbox);
        fakeCheck = (CheckBox) findViewById(R.id.rl_fake_checkbox);
        fraudCheck = (CheckBox) findViewById(R.id.rl_fraud_checkbox);
        View defaultBtn = findViewById(R.id.rl_ad);
        defaultBtn.setOnClickListener(this);
        findViewById(R.id.rl_title).setOnClickListener(this);
        findViewById(R.id.rl_fake).setOnClickListener(this);
        findViewById(R.id.rl_fraud).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        // Selects the first reason by default through the same path as a user click.
        onClick(defaultBtn);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                submitReport();
                // Returns early so a submit click leaves the checkbox states unchanged.
                return;
            case R.id.rl_ad:
                reportType = 10;
                break;
            case R.id.rl_title:
                reportType = 20;
                break;
            case R.id.rl_fake:
                reportType = 30;
                break;
            case R.id.rl_fraud:
                reportType = 40;
                break;
        }
        updateCheckStates(v);
    }

    private void submitReport() {
        // Nothing happens when data is null.
        if (data != null) {
            long postId = 0;
            long threadId = 0;
            int replyType = 0;
            // A Posts item sends its threadId and firstPostId with replyType 1, and a PostsReply
            // sends its own ids with replyType 2. Any other type sends zeros.
            if (data instanceof Posts) {
                threadId = ((Posts) data).threadId;
                postId = ((Posts) data).firstPostId;
                replyType = 1;
            }
            if (data instanceof PostsReply) {
                postId = ((PostsReply) data).postId;
                threadId = ((PostsReply) data).threadId;
                replyType = 2;
            }
            // Copied into finals for the anonymous Runnable. reportType is read only when run()
            // executes, so it is the value at that moment that gets sent.
            final String desc = descEdit.getText().toString();
            final long reportThreadId = threadId;
            final long reportPostId = postId;
            final int reportReplyType = replyType;
            ThreadPool.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    final boolean success = new MoocApi().reportPost(reportThreadId, reportPostId, reportType, reportReplyType, desc);
                    // The result is shown on the UI thread. On failure the screen stays open so
                    // the user can submit again.
                    AppHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (success) {
                                MessageManager.showSingleMessage("举报成功", MessageManager.SingleMessageType.SUCCESS);
                                BaseActivity.getCurrentActivity().finish();
                            } else {
                                MessageManager.showSingleMessage("举报失败", MessageManager.SingleMessageType.ERROR);
                            }
                        }
                    });
                }

            });

        }
    }

    /**
     * Checks exactly the box whose row matches the clicked view and clears the other three.
     */
    private void updateCheckStates(View v) {
        adCheck.setChecked(R.id.rl_ad == v.getId());
        titleCheck.setChecked(R.id.rl_title == v.getId());
        fakeCheck.setChecked(R.id.rl_fake == v.getId());
        fraudCheck.setChecked(R.id.rl_fraud == v.getId());
    }

    @Override
    public void bindData() {
        String avatarUrl = null;
        String nickName = null;
        String subject = null;
        String content = null;
        if (data instanceof Posts) {
            Posts posts = (Posts) data;
            avatarUrl = posts.avatarUrl;
            nickName = posts.createUserName;
            subject = posts.subject;
            content = posts.content;
        } else if (data instanceof PostsReply) {
            PostsReply reply = (PostsReply) data;
            avatarUrl = reply.avatarUrl;
            nickName = reply.nickName;
            content = reply.content;
        }
        if (!TextUtils.isEmpty(avatarUrl)) {
            // Loaded only for a non-empty URL, as a square of two spacing units.
            ImageLoader.getInstance().load(avatarUrl, avatarView, true, true, AppHelper.getSpacingUnit() * 2, AppHelper.getSpacingUnit() * 2);
        }
        nickNameView.setText(nickName);
        if (!TextUtils.isEmpty(subject)) {
            subjectView.setText(subject);
        }
        subjectView.setVisibility(TextUtils.isEmpty(subject) ? View.GONE : View.VISIBLE);
        contentView.setText(content);
    }
}
