/*
 * Provides one shared access point for app messages fetched through MoocApi. It offers a
 * background pull limited to once a minute, whose time is kept in preferences, and paged loading
 * that reports the page's unread ids back on a pool thread. It also offers a synchronous read mark
 * and a check for unread messages on the first page. The first getInstance call also builds the
 * static DataCache from the app_message enum entry and the stored user id.
 */
package unnamed;

import android.text.TextUtils;

import com.solrifen.zhitu.phone.news.bean.Message;
import com.solrifen.zhitu.phone.news.cache.DataCacheKeyEnum;

import java.util.List;

public class MessageState {
    /**
     * Built lazily inside getInstance rather than at class load, so it captures the user id stored
     * at the time of that first call.
     */
    private static DataCache sCache;

    private static final MessageState sInstance = new MessageState();

    private MessageState() {
    }

    /**
     * The singleton instance itself is created eagerly. Only the first call builds sCache, with
     * "user_id" defaulting to an empty string; later calls reuse that cache as it is.
     */
    public static MessageState getInstance() {
        if (sCache == null) {
            sCache = new DataCache<>(
                    new CacheConfig(
                            DataCacheKeyEnum.app_message.getType(),
                            DataCacheKeyEnum.app_message.getKey(),
                            DataCacheKeyEnum.app_message.getCacheTime(),
                            DataCacheKeyEnum.app_message.getInvalidData(),
                            DataCacheKeyEnum.app_message.isUsedInvalidData(),
                            DataCacheKeyEnum.app_message.isDeleteInvalidData()
                    ),
                    (String) PrefsUtil.getValue("user_id", String.class, ""),
                    Message.class
            );
        }
        return sInstance;
    }


    /**
     * Created by the instance initializer; loadMessages and hasUnreadMessage still re-create it if
     * it is null.
     */
    private MoocApi store;
    /**
     * Set for the duration of pullMessages so pullMessagesIfStale does not start a second pull
     * while one is running.
     */
    private boolean isPulling;
    private boolean hasPulled;

    {
        store = new MoocApi();
    }

    public void pullMessagesIfStale() {
        // When nothing is stored, the default is 0, so the first call pulls.
        long lastPullMessageTime = PrefsUtil.getValue("pull_message_time", long.class, 0L);
        // Sixty-second throttle. With the last pull at time T, a call at T+59999 ms does nothing,
        // while a call at T+60000 ms starts a pull.
        if (!isPulling && ((System.currentTimeMillis() - lastPullMessageTime) >= 60000L)) {
            startPull();
        }
    }

    private void startPull() {
        // Keeps the network request off the main thread: from the main thread it is queued on the
        // shared pool, and from any other thread it runs inline on the caller.
        if (AppHelper.isMainThread()) {
            ThreadPool.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    pullMessages();
                }
            });
        } else {
            pullMessages();
        }
    }

    private void pullMessages() {
        isPulling = true;
        // Requests page 1 with a page size of 1000 in a single call.
        List<Message> listMessage = store.getMessages(1, 1000);
        // Recorded after the request returns, whatever it returned, so an empty result still holds
        // back the next pull for a minute.
        PrefsUtil.putValue("pull_message_time", long.class, System.currentTimeMillis());
        if (!CollectionUtils.isEmpty(listMessage)) {
            DebugLog.i("消息数量：" + listMessage.size());
            for (Message message : listMessage) {
            }
        }
        hasPulled = true;
        isPulling = false;
    }

    public List loadMessages(int page) {
        if (store == null) {
            store = new MoocApi();
        }
        // Pages hold 10 messages. Ids of unread messages (readFlag 0) are joined with a trailing
        // comma. For example, messages 5 (unread), 7 (read) and 9 (unread) give "5,9,", which is
        // sent with flag 2. The list is returned as fetched, possibly null or empty.
        List<Message> listMessage = store.getMessages(page, 10);
        if(!CollectionUtils.isEmpty(listMessage)){
            String ids = "";
            for (Message message : listMessage){
                ids = message.readFlag==0?ids+message.messageId+",":ids;
            }
            markMessagesRead(ids, 2);
        }
        return listMessage;
    }

    public void markMessagesRead(String ids,int flag) {
        // Null or empty ids do nothing. The trailing comma is stripped on the worker thread,
        // turning "5,9," into "5,9". The result of maintainMessage is discarded.
        if (!TextUtils.isEmpty(ids)) {
            ThreadPool.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    String messageIds = ids.endsWith(",") ? ids.substring(0, ids.length() - 1) : ids;
                    store.maintainMessage(messageIds, flag);
                }
            });
        }
    }


    /**
     * Runs on the caller's thread with flag 1 and returns the API's result. The ids are passed
     * unchanged, with no trailing-comma trimming.
     */
    public boolean markReadByIds(String ids) {
        return store.maintainMessage(ids,1);
    }

    public boolean hasUnreadMessage() {
        if (store == null) {
            store = new MoocApi();
        }
        // Only the first page of 10 is checked. The method returns true at the first message with
        // readFlag 0, and false for an empty or null page.
        List<Message> listMessage = store.getMessages(1, 10);
        if(!CollectionUtils.isEmpty(listMessage)){
            for (Message message : listMessage){
                if (message.readFlag==0){
                    return true;
                }
            }
        }
        return false;
    }
}
