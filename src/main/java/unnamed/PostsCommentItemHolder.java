/*
 * Row holder for one sub-reply, showing its nickname and content. Its more-menu icon hands the
 * row's data to an ItemActionListener after storing the row's index in data.listViewIndex, so that
 * a later delete can remove the matching row.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.news.bean.PostsReply;

/**
 * 帖子回复
 */
public class PostsCommentItemHolder extends BaseRecyclerViewHolder<PostsReply> {
    private TextView nickNameText;
    private TextView contentText;
    private ItemActionListener replyListener;

    @Override
    protected int getLayoutId() {
        return R.layout.holder_posts_comment_item;
    }

    @Override
    protected void onViewReady() {
        nickNameText = (TextView) findViewById(R.id.tv_nike_name);
        contentText = (TextView) findViewById(R.id.tv_content);
        this.findViewById(R.id.iv_more_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replyListener != null) {
                    // Recorded at tap time; deleteReply turns it into an adapter position by
                    // adding one for the header. With no listener set, the tap does nothing.
                    data.listViewIndex = getIndex();
                    replyListener.onItemAction(data);
                }
            }
        });
    }

    @Override
    public void bindData() {
        nickNameText.setText(data.nickName);
        contentText.setText(data.content);
    }

    public void setReplyListener(ItemActionListener replyListener) {
        this.replyListener = replyListener;
    }
}
