/*
 * Keeps a per-user list of lecture downloads, persisted with xUtils DbUtils, and starts HTTP
 * downloads through xUtils HttpUtils one after another. A new or resumed task starts only while
 * the downloading flag is false; otherwise it waits, marked WAITING when added. Each started task
 * gets a DownloadCallBack that copies the handler's state into the task, saves it, and forwards
 * the event to the UI callback; on stop, success or failure it clears the flag and starts the
 * first WAITING task in list order. indexByKey maps "userId-lectureId" to positions in
 * downloadInfoList and is rebuilt whenever positions shift.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.converter.ColumnConverter;
import com.lidroid.xutils.db.converter.ColumnConverterFactory;
import com.lidroid.xutils.db.sqlite.ColumnDbType;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.solrifen.zhitu.phone.entity.DownloadInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadManager {
    private static String TAG = "DownloadManager";
    private Context mContext;
    /**
     * Maps "userId-lectureId" to an index in downloadInfoList; it is only correct while it is
     * updated with every add and remove of that list.
     */
    private HashMap<String, Integer> indexByKey;
    public List<DownloadInfo> downloadInfoList;
    private DbUtils db;

    /**
     * only one download task is running Linear. 线性下载
     */
    private boolean downloading = false;
    // 自动开始下次的(若有下个任务)
    private boolean autoNext = true;

    public DownloadManager(Context context, long userId) {
        // Registers a converter so DbUtils stores HttpHandler.State columns as integers; it runs
        // again on every construction.
        ColumnConverterFactory.registerColumnConverter(HttpHandler.State.class, new StateColumnConverter());
        this.mContext = context;
        this.db = DbUtils.create(mContext);
        try {
            // Only this user's rows are loaded; a findAll failure is logged and the list falls
            // back to empty below.
            this.downloadInfoList = db.findAll(Selector.from(DownloadInfo.class).where("userId", "=", userId));
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
        if (this.downloadInfoList == null) {
            this.downloadInfoList = new ArrayList<>();
        }
        AppLog.d(TAG, "DownloadManager 构造函数  downloadInfoList.size(): " + downloadInfoList.size());

        this.indexByKey = new HashMap<>();
        for (int i = 0; i < downloadInfoList.size(); i++) {
            DownloadInfo info = downloadInfoList.get(i);
            // The index follows load order: user 7 with lecture "abc" at position 2 gives key
            // "7-abc" mapped to 2.
            indexByKey.put(info.getUserId() + "-" + info.getLectureId(), i);
        }
    }

    // 用于打印日志
    public void printDownloadList() {
        for (int i = 0; i < downloadInfoList.size(); i++) {
            DownloadInfo info = downloadInfoList.get(i);
            AppLog.d(TAG, "下载集合  " + i + " - " + info.toPrint());
        }
    }

    /**
     * 用户id-课节id 作为唯一标示
     */
    public DownloadInfo getDownloadInfo(long userId, String lectureId) {
        DownloadInfo info = null;
        String key = userId + "-" + lectureId;
        // Lookup goes through the index rather than a list scan; the catch turns an index outside
        // the list into null, the same result as an unknown key.
        Integer index = indexByKey.get(key);
        if (index != null) {
            try {
                info = downloadInfoList.get(index);
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.e(TAG, "getDownloadInfo 函数出现异常!");
                info = null;
            }
        }
        return info;
    }

    /**
     * 添加新的下载. 当有其它任务在下载时只加入列表等待, 否则马上开始下载; 下载信息会保存到数据库.
     *
     * @throws DbException
     */
    public void addDownload(DownloadInfo info, RequestCallBack<File> callBackPointer) throws DbException {

        HttpUtils downloader = new HttpUtils();

        // 当有其它任务在下载时，其它任务只添加下载信息到列表，并不马上开始
        if (downloading) {
            // A queued task keeps its UI callback on the info, so startNextWaiting, which passes
            // no callback, can reuse it later through resumeDownload.
            info.setState(HttpHandler.State.WAITING);

            info.setUiCallBack(callBackPointer);
        } else { // 当前没有任务在下载
            // The returned handler is kept on the info so pause and remove can stop this transfer
            // and callbacks can read its state.
            HttpHandler<File> handler = downloader.download(info.getDownloadUrl(), info.getFileSavePath(),
                info.isAutoResume(), info.isAutoRename(), new DownloadCallBack(info, callBackPointer));
            info.setHandler(handler);
            info.setState(handler.getState());
            downloading = true; // 更新状态
        }

        // The info is always appended and indexed, even when an entry with the same
        // userId-lectureId key exists; the key then points at the newest entry.
        downloadInfoList.add(info); // 先放进集合       downloadInfoList.size()-1
        String key = info.getUserId() + "-" + info.getLectureId();
        indexByKey.put(key, downloadInfoList.size() - 1); // 先放进集合
        // saveBindingId inserts the row and writes the generated id back into info, so later
        // saveOrUpdate calls update that row.
        db.saveBindingId(info); // 将下载信息先添加到数据库
    }

    /**
     * 继续下载 开始或恢复已经存在的下载(已经存在于downloadList中时), 并绑定这个下载的回调callbackPointer
     *
     * @throws DbException
     */
    public void resumeDownload(DownloadInfo info, RequestCallBack<File> callBackPointer) throws DbException {
        // While another task runs, this only rebinds the UI callback and returns; the info's state
        // is left as it was rather than set to WAITING.
        if (downloading) {
            AppLog.d(TAG, "当前有任务在下载，无法开始新的下载任务 in resumeDownload()方法");
            if (callBackPointer != null) {
                info.setUiCallBack(callBackPointer); // 绑定最新的回调
            }
            return;
        }
        HttpUtils downloader = new HttpUtils();
        RequestCallBack<File> callBack = callBackPointer == null ? info.getUiCallBack() : callBackPointer; // 方法传过来的回调是null，则使用之前绑定的回调
        HttpHandler<File> handler = downloader.download(info.getDownloadUrl(), info.getFileSavePath(),
            info.isAutoResume(), info.isAutoRename(), new DownloadCallBack(info, callBack));

        info.setHandler(handler);
        info.setState(handler.getState());
        downloading = true;
        // Saved after the handler's initial state is copied in, so the row matches the new
        // transfer.
        db.saveOrUpdate(info); // 保存
    }

    // 开始下一个等待中的任务
    public void startNextWaiting() throws DbException {
        if (autoNext) { // 是否自动开始下次的
            // Scans in list order, so the earliest added WAITING task goes first. The callbacks
            // clear downloading before calling this; if it is still true, resumeDownload returns
            // without starting anything.
            for (int i = 0; i < downloadInfoList.size(); i++) {
                DownloadInfo info = downloadInfoList.get(i);
                if (info.getState() == HttpHandler.State.WAITING) {
                    resumeDownload(info, null); // 无回调
                    break; // 只需要一个
                }
            }
        }
    }

    /**
     * 删除一条下载信息以及其下载的文件
     *
     */
    public void removeDownload(DownloadInfo info) throws DbException {
        HttpHandler<File> handler = info.getHandler();
        // A handler that is already stopped, or whose state name is SUCCESS, is left alone.
        if (handler != null && !handler.isStopped() && !handler.getState().name().equals("SUCCESS")) {
            handler.stop(); // 停止下载任务
        }
        downloadInfoList.remove(info); // 从内存中移除
        String key = info.getUserId() + "-" + info.getLectureId();
        indexByKey.remove(key);
        // 移除后后面元素的位置会前移，重新建立索引
        for (int i = 0; i < downloadInfoList.size(); i++) {
            DownloadInfo item = downloadInfoList.get(i);
            indexByKey.put(item.getUserId() + "-" + item.getLectureId(), i);
        }
        // The row and file are removed after the in-memory list and index, so a DbException from
        // delete leaves the task gone from memory but still in the database, with its file on
        // disk.
        db.delete(info); // 从数据中l里移除
        FileUtil.deleteFile(info.getFileSavePath()); //删除文件
    }

    // 停止当前下载
    public void pauseDownload(DownloadInfo downloadInfo) throws DbException {

        // With a live handler, stopping it lets its onStopped callback save the state and start
        // the next task. With no handler or a stopped one, the state is set to STOPPED directly
        // unless it is SUCCESS. The info is saved right away in both cases.
        HttpHandler<File> handler = downloadInfo.getHandler();
        if (handler != null && !handler.isStopped()) {
            if (!handler.getState().name().equals("SUCCESS")) {
                handler.stop(); // 只停止下载的状态success
            }
        } else {
            if (!downloadInfo.getState().name().equals("SUCCESS")) {
                downloadInfo.setState(HttpHandler.State.STOPPED); // 只停止下载的状态success
            }
        }
        db.saveOrUpdate(downloadInfo); // 保存下载信息
    }

    // 停止全部下载
    public void pauseAll() throws DbException {
        // Applies the pauseDownload rule to each task, then saves the whole list in one call at
        // the end.
        HttpHandler<File> handler = null;
        for (DownloadInfo downloadInfo : downloadInfoList) {
            handler = downloadInfo.getHandler();
            if (handler != null && !handler.isStopped()) {
                if (!handler.getState().name().equals("SUCCESS")) {
                    handler.stop(); // 只停止下载的状态success
                }
            } else {
                if (!downloadInfo.getState().name().equals("SUCCESS")) {
                    downloadInfo.setState(HttpHandler.State.STOPPED); // 只停止下载的状态success
                }
            }
        }
        db.saveOrUpdateAll(downloadInfoList); // 保存下载信息
    }

    public void saveAllStates() throws DbException {
        HttpHandler<File> handler = null;
        // Copies each handler's current state into its info before saving, so the stored rows
        // match the handlers; infos without a handler keep their stored state.
        for (DownloadInfo downloadInfo : downloadInfoList) {
            handler = downloadInfo.getHandler();
            if (handler != null) {
                downloadInfo.setState(handler.getState());
            }
        }
        db.saveOrUpdateAll(downloadInfoList); // 保存下载信息
    }

    /**
     * 下载监听类
     *
     */
    public class DownloadCallBack extends RequestCallBack<File> {
        /**
         * The task this callback reports on; every event copies its handler's state into it and
         * saves it before forwarding.
         */
        private DownloadInfo downloadInfo;
        /**
         * May be null, as when startNextWaiting resumes a task that never had a UI callback bound;
         * every forward checks for null first.
         */
        private RequestCallBack<File> callBack; // UI 回调

        public RequestCallBack<File> getCallBack() {
            return callBack;
        }

        public void setCallBack(RequestCallBack<File> callBack) {
            this.callBack = callBack;
        }

        // 这个方法指定UI回调
        private DownloadCallBack(DownloadInfo downloadInfo, RequestCallBack<File> callBack) {
            this.callBack = callBack;
            this.downloadInfo = downloadInfo; // 设置下载相关信息
        }

        @Override
        public Object getUserTag() {
            // The user tag lives on the UI callback; with none bound, get returns null and set
            // does nothing.
            return callBack == null ? null : callBack.getUserTag();
        }

        @Override
        public void setUserTag(Object userTag) {
            if (this.callBack != null)
                this.callBack.setUserTag(userTag);
        }

        @Override
        public void onStart() {
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null)
                downloadInfo.setState(handler.getState());
            // Save errors in every event are only logged, so the UI callback is still told about
            // the event.
            try {
                db.saveOrUpdate(downloadInfo);
            } catch (DbException e) {
                LogUtils.e(e.getMessage(), e);
            }
            if (callBack != null) {
                callBack.onStart();
            }
            // onStart and onLoading set downloading; onStopped, onSuccess and onFailure clear it
            // and then try the next WAITING task.
            downloading = true;
        }

        @Override
        public void onStopped() {
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null)
                downloadInfo.setState(handler.getState());
            try {
                db.saveOrUpdate(downloadInfo);
            } catch (DbException e) {
                LogUtils.e(e.getMessage(), e);
            }
            if (callBack != null) {
                callBack.onStopped();
            }
            // downloading must be cleared before startNextWaiting, otherwise resumeDownload would
            // refuse to start the next task.
            downloading = false;
            try {
                startNextWaiting();
            } catch (DbException e) {
                LogUtils.e(e.getMessage(), e);
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null)
                downloadInfo.setState(handler.getState());
            // Total and current byte counts are stored on each progress event, one database write
            // per event.
            downloadInfo.setFileLength(total);
            downloadInfo.setProgress(current);
            try {
                db.saveOrUpdate(downloadInfo);
            } catch (DbException e) {
                LogUtils.e(e.getMessage(), e);
            }
            if (callBack != null)
                callBack.onLoading(total, current, isUploading);
            downloading = true;
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null)
                downloadInfo.setState(handler.getState());
            try {
                db.saveOrUpdate(downloadInfo);
            } catch (DbException e) {
                LogUtils.e(e.getMessage(), e);
            }
            if (callBack != null)
                callBack.onSuccess(responseInfo);
            downloading = false;
            try {
                startNextWaiting();
            } catch (DbException e) {
                LogUtils.e(e.getMessage(), e);
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null)
                downloadInfo.setState(handler.getState());
            try {
                db.saveOrUpdate(downloadInfo);
            } catch (DbException e) {
                LogUtils.e(e.getMessage(), e);
            }
            if (callBack != null)
                callBack.onFailure(error, msg);
            downloading = false;
            try {
                startNextWaiting();
            } catch (DbException e) {
                LogUtils.e(e.getMessage(), e);
            }
        }

    }

    /**
     * Maps HttpHandler.State to an INTEGER column using State.value() and back using
     * State.valueOf(int); a state given as a string is parsed by its enum constant name instead.
     */
    class StateColumnConverter implements ColumnConverter<HttpHandler.State> {

        private StateColumnConverter() {
        }

        @Override
        public HttpHandler.State getFiledValue(Cursor cursor, int index) {
            return readState(cursor, index);
        }

        @Override
        public HttpHandler.State getFiledValue(String fieldStringValue) {
            return readStateName(fieldStringValue);
        }

        @Override
        public Object fieldValue2ColumnValue(HttpHandler.State fieldValue) {
            return toColumnValue(fieldValue);
        }

        public HttpHandler.State readState(Cursor cursor, int index) {
            return HttpHandler.State.valueOf(cursor.getInt(index));
        }

        public HttpHandler.State readStateName(String stateStringValue) {
            // A null string gives null; any other string must equal a constant name, or valueOf
            // throws IllegalArgumentException.
            return stateStringValue == null ? null : HttpHandler.State.valueOf(stateStringValue);
        }

        public Object toColumnValue(HttpHandler.State state) {
            // A null state throws NullPointerException here.
            return state.value();
        }

        @Override
        public ColumnDbType getColumnDbType() {
            return ColumnDbType.INTEGER;
        }

    }

}
