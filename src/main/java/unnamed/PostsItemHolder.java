/*
 * Binds one forum post row. When the post has a last replier name, the header, content and time
 * all describe that latest reply; otherwise they describe the post's creation. Top and teacher
 * badges, reply, like and view counts and an image grid come from the same data. Tapping the row
 * opens the post detail page, and tapping an image opens the photo viewer at that image.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.module.basis.ui.activity.BaseActivity;
import com.module.basis.ui.view.widget.ninegridlayout.NineGridClickListener;
import com.module.basis.ui.view.widget.ninegridlayout.NineGridLayoutImpl;
import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.news.bean.Posts;
import com.solrifen.zhitu.phone.news.photo.PhotoActivity;

import java.util.List;

/**
 * 帖子列表项Holder
 */
public class PostsItemHolder extends BaseRecyclerViewHolder<Posts> {


    private TextView nickNameView;
    private TextView topView;
    private TextView teacherView;
    private TextView subjectView;
    private TextView contentView;
    private NineGridLayoutImpl nineGridLayout;
    private TextView timeView;
    private TextView commentSizeView;
    private TextView likeSizeView;
    private TextView viewSizeView;

    @Override
    public OnItemClickListener getItemClickListener() {
        return new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                try {
                    // Any exception from opening the detail page is caught so the tap is simply
                    // dropped; it is logged only when DebugLog.DEBUG is on.
                    PostsDetailPage.openPosts(data);
                } catch (Exception e) {
                    if (DebugLog.DEBUG) {
                        DebugLog.i(e.getMessage(), e);
                    }
                }
            }
        };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.holder_posts_item;
    }

    @Override
    protected void onViewReady() {

        nickNameView = (TextView) findViewById(R.id.tv_nike_name);
        topView = (TextView) findViewById(R.id.tv_top);
        teacherView = (TextView) findViewById(R.id.tv_teacher);
        subjectView = (TextView) findViewById(R.id.tv_subject);
        contentView = (TextView) findViewById(R.id.tv_content);
        nineGridLayout = (NineGridLayoutImpl) findViewById(R.id.ngl_nine_grid);
        timeView = (TextView) findViewById(R.id.tv_time);
        commentSizeView = (TextView) findViewById(R.id.tv_comment_size);
        likeSizeView = (TextView) findViewById(R.id.tv_like_size);
        viewSizeView = (TextView) findViewById(R.id.tv_view_size);


    }

    @Override
    public void bindData() {

        // A non-empty lostPostUserName switches header, content and time together. For example, a
        // replier A makes the header read A plus the replied suffix, and the content read A, the
        // reply prefix, then lostPostContent.
        String nickName = !TextUtils.isEmpty(data.lostPostUserName) ?
                data.lostPostUserName + " 回复了帖子" :
                data.createUserName + " 发表了帖子";

        nickNameView.setText(nickName);

        // Only a flag of exactly 1 shows the badge; any other value removes it from the layout.
        topView.setVisibility((data.topFlag == 1) ? View.VISIBLE : View.GONE);

        teacherView.setVisibility((data.teacherFlag == 1) ? View.VISIBLE : View.GONE);

        subjectView.setText(data.subject);

        String content = !TextUtils.isEmpty(data.lostPostUserName) ?
                data.lostPostUserName + " 回复：" + data.lostPostContent :
                data.content;

        contentView.setText(content);

        // The reply time is shown as stored, while the creation time is formatted through
        // Posts.getCreateTime.
        String time = !TextUtils.isEmpty(data.lostPostUserName) ?
                data.lastPostTime :
                Posts.getCreateTime(data.createTime);


        timeView.setText(time);

        commentSizeView.setText(String.valueOf(data.totalPosts));

        likeSizeView.setText(String.valueOf(data.praiseNum));

        viewSizeView.setText(String.valueOf(data.totalViews));

        //设置图片
        nineGridLayout.setUrlList(data.mobileImages);

        // A new listener is set on every bind, so a reused row opens the images of the post it now
        // shows. The viewer gets the whole URL list together with the tapped index.
        nineGridLayout.setNineGridClickListener(new NineGridClickListener() {
            @Override
            public void onClickImage(int currentIndex, String url, List<String> urlList) {
                PhotoActivity.launch(BaseActivity.getCurrentActivity(),urlList,null,currentIndex);
            }
        });

    }
}
