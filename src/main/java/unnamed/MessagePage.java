/*
 * Message list page built on the list fragment: opening it clears the new_message preference flag,
 * MessageItemHolder draws the rows, and each page of items comes from the MessageState singleton.
 * The header and footer both inflate the empty-message layout. The header's text is replaced with
 * a network-failure prompt, and tapping the prompt reloads the list.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.news.fragment.FragmentConfigEnum;

import java.util.List;

/**
 * 消息Page
 */

public class MessagePage extends BaseListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is cleared on each creation of the page, before any messages are loaded.
        PrefUtil.putBoolean("new_message", false);
    }

    @Override
    protected BaseRecyclerViewHolder createAdapter() {
        return new MessageItemHolder();
    }

    @Override
    protected PageInfo getPageInfo() {
        return new PageInfo(FragmentConfigEnum.message.getIndex(), FragmentConfigEnum.message.getTag(), FragmentConfigEnum.message.getTitle(), FragmentConfigEnum.message.getClazz());
    }

    @Override
    protected View getHeaderView() {
        View headerView = AppHelper.inflate(R.layout.holder_message_empty);
        TextView headerTextView = (TextView) headerView.findViewById(R.id.tv_empty_title);
        headerTextView.setText("网络连接失败，点击重新加载");
        headerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the prompt asks the shared listHelper to reload with false.
                listHelper.reload(false);
            }
        });
        return headerView;
    }

    @Override
    protected View getFooterView() {
        // The footer uses the same layout as the header but keeps the layout's own text.
        return AppHelper.inflate(R.layout.holder_message_empty);
    }

    @Override
    protected int getPageSize() {
        return 0;
    }

    @Override
    protected List getItemsAt(int index) {
        // index is passed straight to MessageState.loadMessages.
        return MessageState.getInstance().loadMessages(index);
    }

}
