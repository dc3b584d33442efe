/*
 * Shows one message row with time, title and content, and a cover area only for messages with a
 * non-zero sessionId. Tapping the cover or its link text opens that course. The delete button asks
 * for confirmation, deletes on the thread pool, and removes the row from the adapter on the UI
 * thread when the call succeeds.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.module.basis.ui.activity.BaseActivity;
import com.module.basis.ui.message.MessageManager;
import com.module.basis.ui.message.MyRunnable;
import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.news.bean.Message;
import com.solrifen.zhitu.phone.ui.CourseMainActivity;

public class MessageItemHolder extends BaseRecyclerViewHolder<Message> implements View.OnClickListener {

    private TextView timeView;
    private TextView titleView;
    private TextView contentView;
    private View imageContainer;
    private ImageView coverImage;
    private TextView urlDescView;

    @Override
    protected boolean shouldShowPressedBg() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.holder_appinfo_message_item;
    }

    @Override
    protected void onViewReady() {

        timeView = (TextView) findViewById(R.id.tv_time);
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        imageContainer = findViewById(R.id.rl_image_container);
        coverImage = (ImageView) findViewById(R.id.iv_image);
        urlDescView = (TextView) findViewById(R.id.tv_url_des);

        // The cover image and the link text share one click path; the delete button has its own.
        findViewById(R.id.iv_delete_btn).setOnClickListener(this);
        findViewById(R.id.tv_url_des).setOnClickListener(this);
        coverImage.setOnClickListener(this);
    }

    @Override
    public void bindData() {
        timeView.setText(data.sendTime);
        titleView.setText(data.title);
        contentView.setText(data.content);

        // A sessionId of 0 marks a message without a course, so its image area is hidden. The
        // visibility checks only skip setting a value that is already in place.
        if (data.sessionId != 0) {
            if (imageContainer.getVisibility() != View.VISIBLE) {
                imageContainer.setVisibility(View.VISIBLE);
            }

            // Only the first cover URL is loaded; an empty or missing cover list loads nothing.
            if (!CollectionUtils.isEmpty(data.coverUrl)) {
                ImageLoader.getInstance().load(data.coverUrl.get(0), coverImage, true, true, AppHelper.getUnitSize() * 19, AppHelper.getUnitSize() * 9);
            }
        } else if (imageContainer.getVisibility() != View.GONE) {
            imageContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_image:
            case R.id.tv_url_des:
                // Clicks on a row with sessionId 0 do nothing, which matches its hidden image
                // area. A missing cover or video is passed as an empty string, and both ids are
                // passed in string form.
                if (data.sessionId != 0) {

                    CourseMainActivity.launch(
                            BaseActivity.getCurrentActivity(),
                            data.courseName,
                            String.valueOf(data.courseId),
                            CollectionUtils.isEmpty(data.coverUrl) ? "" : data.coverUrl.get(0),
                            String.valueOf(data.sessionId),
                            TextUtils.isEmpty(data.videoUrl) ? "" :data.videoUrl);
                }
                break;

            case R.id.iv_delete_btn:

                // deleteMessage runs only if the dialog is confirmed.
                MessageManager.showConfirmDialog(0, "友情提示", "确认删除？", new MyRunnable() {
                    @Override
                    public void run() {
                        deleteMessage();
                    }
                }, true, null);
                break;

            default:
                break;
        }
    }

    private void deleteMessage() {
        // The id is read on the UI thread before the task is queued, so the request uses the
        // message that was shown when delete was confirmed.
        final String messageId = data.messageId;
        MessageManager.showProgress("删除中...",false);
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                SessionCleaner service = SessionCleaner.getInstance();
                final boolean succeeded = service.deleteMessage(messageId);
                AppHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The progress message is dismissed whether or not the delete worked. The
                        // row is removed only on success, at the holder's index at that moment.
                        MessageManager.dismiss();
                        if (succeeded) {
                            adapter.removeItem(getIndex());
                        }
                    }
                });
            }
        });
    }
}
