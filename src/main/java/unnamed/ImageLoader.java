/*
 * Loads images from a memory cache, a disk LRU cache, local files or HTTP into ImageViews, or
 * hands raw image bytes to a LoadListener. load checks the path, derives a cache key, tags the
 * view with the path, and then does one of two things: it posts a memory-cache hit at once, or it
 * queues a LoadTask on the shared thread pool. The task reads the disk cache or a local file and
 * falls back to downloading. It decodes with optional subsampling, stores the result in the static
 * memory cache and posts a LoadResult through a main-thread Handler. The handler applies a result
 * only while the view's tag still equals the requested path, so a view reused for another path
 * drops the older result. All loader state is static and built lazily by getInstance and
 * getDiskCache.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

/**
 * Singleton whose instance exists only to run init; the caches and the handler live in static
 * fields shared by every caller and task.
 */
public class ImageLoader {

    private static ImageLoader instance;
    /**
     * Keyed by the cache key (the path's MD5 unless the caller passes one) and holding decoded
     * drawables or raw bytes under the same keys.
     */
    private static LruMemoryCache<String, CacheEntry> memoryCache;
    /**
     * Bound to the main looper by initHandler; postResult sends every result through it.
     */
    private static Handler handler;
    /**
     * Settings for full-size decodes, filled once by the static block below before any decode can
     * run.
     */
    private static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    /**
     * Disk caches by slot number; initDiskCache only ever opens slot 2.
     */
    private static SparseArray<DiskLruCache> diskCaches;

    static {
        // RGB_565 stores two bytes per pixel and no alpha, half the memory of ARGB_8888.
        decodeOptions.inDither = false;
        decodeOptions.inPurgeable = true;
        decodeOptions.inInputShareable = true;
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    /**
     * Double-checked creation: the lock is taken only while instance is still null, and the
     * constructor's init builds the memory cache and handler.
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }

        return instance;
    }

    private ImageLoader() {
        init();
    }

    private void init() {
        // The limit in bytes is the smaller of 40 MB and an eighth of the heap limit, raised to 20
        // MB when that comes to 16 MB or less. With a 256 MB heap this gives 32 MB. With a 64 MB
        // heap it gives 8 MB, which is raised to 20 MB.
        int memoryCacheMax = 40 * 1024 * 1024;

        int tempCachemax = (int) Runtime.getRuntime().maxMemory() / 8;

        if (tempCachemax <= memoryCacheMax)
            memoryCacheMax = tempCachemax;

        if (memoryCacheMax <= 16 * 1024 * 1024)
            memoryCacheMax = 20 * 1024 * 1024;

        if (DebugLog.DEBUG)
            DebugLog.i("图片缓冲池大小：" + (memoryCacheMax / 1024 / 1024));

        // sizeOf reports each entry's byte count, the same unit as memoryCacheMax.
        memoryCache = new LruMemoryCache<String, CacheEntry>(memoryCacheMax) {
            @Override
            protected int sizeOf(String key, CacheEntry entry) {
                return (int) entry.getSize();
            }
        };

        // A Handler built with no arguments binds to the calling thread's looper, so its creation
        // is moved to the main thread when init runs on another thread.
        if (AppHelper.isMainThread()) {
            if (DebugLog.DEBUG)
                DebugLog.i("主线程初始化");

            initHandler();
        } else {
            if (DebugLog.DEBUG)
                DebugLog.i("非主线程初始化");

            AppHelper.runOnMainThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            initHandler();
                        }
                    }
            );
        }
    }

    private void initHandler() {
        // handleMessage runs on the main thread, which is where the ImageView may be updated.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                LoadResult result = (LoadResult) msg.obj;
                Drawable drawable = result.drawable;
                ImageView view = result.view;
                String path = result.path;

                // load set the tag to the requested path; if the view has since been given another
                // path, this result is dropped.
                if (view.getTag().toString().equals(path)) {
                    if (result.listener != null) {
                        // Downloads report up to 90 and postResult reports 95, so 99 marks the
                        // step just before display.
                        result.listener.setProgress(99);
                    }

                    try {
                        // Only resultType 0 results carry a drawable. Byte results go to the
                        // listener's writeBytes, with no file.
                        if (result.resultType == 0) {
                            view.setImageDrawable(drawable);
                        } else if (result.listener != null) {
                            result.listener.writeBytes(result.bytes, null);
                        }
                    } catch (OutOfMemoryError e) {

                    } catch (Throwable e) {
                        // Failures while applying the result are logged only when DebugLog.DEBUG
                        // is set; an OutOfMemoryError is ignored entirely.
                        if (DebugLog.DEBUG) e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Opens the disk caches on first use or whenever the requested slot is still empty.
     * initDiskCache fills only slot 2, so any other key returns null.
     */
    public static DiskLruCache getDiskCache(int key) {
        if (diskCaches == null || diskCaches.get(key) == null) {
            synchronized (ImageLoader.class) {
                initDiskCache();
            }
        }

        return diskCaches.get(key);

    }

    /**
     * Creates the slot array once, then opens the image cache in slot 2 at 40 MB with up to three
     * attempts; failures are only logged and leave the slot empty.
     */
    private static void initDiskCache() {
        try {
            if (diskCaches == null) {
                diskCaches = new SparseArray<DiskLruCache>(1);
            }

            //图片磁盘缓存
            openDiskCache(2, AppHelper.getContext().getFilesDir() + AppPaths.IMAGE_CACHE_DIR, 40, 3);
        } catch (Exception e) {
            if (DebugLog.DEBUG) DebugLog.i(e.getMessage(), e);
        }
    }

    /**
     * Each failure recurses with retry one lower, so retry 3 allows at most three opens. When
     * retry reaches 0, the guard skips the open and the recursion stops. A slot that already holds
     * a cache is left alone.
     */
    private static void openDiskCache(int key, String dir, int size, int retry) {
        try {
            if (diskCaches.get(key) == null && retry >= 1) {
                File diskCacheDir = new File(dir);

                if (!diskCacheDir.exists()) {
                    diskCacheDir.mkdirs();
                }

                // The version code serves as DiskLruCache's app version, so a new app version
                // discards the stored entries. Each entry holds one value, and the size in MB
                // becomes bytes: 40 gives 41943040.
                diskCaches.put(key, DiskLruCache.open(diskCacheDir, AppInfo.getVersionCode(), 1, size * 1024 * 1024));
            }
        } catch (Throwable e) {
            if (DebugLog.DEBUG) DebugLog.i(e.getMessage(), e);
            openDiskCache(key, dir, size, retry - 1);
        }
    }

    /**
     * Rejects empty paths, http URLs containing a space and strings without a slash, then keys the
     * request by the path's MD5. A null key or an OutOfMemoryError while hashing drops the request
     * without touching the view.
     */
    public void load(final String path, ImageView view, boolean localCache, boolean resizeable, int cacheMode, int width, int height, boolean displayDefault, boolean isSetTag) {
        if (TextUtils.isEmpty(path) || (path.startsWith("http:") && path.contains(" ")) || !path.contains("/"))
            return;

        String key = null;

        try {
            key = Md5Utils.md5(path);

            if (key == null)
                return;
        } catch (OutOfMemoryError e) {
            System.gc();
            return;
        }

        load(path, key, view, localCache, resizeable, cacheMode, width, height, displayDefault, isSetTag);
    }

    /**
     * Defaults displayType to 1 and resultType to 0, so the image is decoded and displayed.
     */
    public void load(String path, String key, ImageView view, boolean localCache, boolean resizeable, int cacheMode, int width, int height, boolean displayDefault, boolean isSetTag) {
        load(path, key, view, localCache, resizeable, cacheMode, width, height, displayDefault, isSetTag, 1, 0);
    }

    /**
     * Passes zero extras and no listener, so no progress is reported, and with resultType 1 the
     * handler has nowhere to deliver the bytes.
     */
    public void load(String path, String key, ImageView view, boolean localCache, boolean resizeable, int cacheMode, int width, int height, boolean displayDefault, boolean isSetTag, int displayType, int resultType) {
        load(path, key, view, localCache, resizeable, cacheMode, width, height, displayDefault, isSetTag, displayType, resultType, 0, 0, null);
    }

    /**
     * @param path           图片路径，网络地址或本地文件路径
     * @param key            缓存Key，为空时取path的md5值
     * @param view           显示图片的ImageView
     * @param localCache     为True时允许从网络下载；本地绝对路径时置为False
     * @param resizeable     是否按目标宽高压缩图片
     * @param cacheMode      缓存模式：2-使用磁盘缓存；其他直接读取文件
     * @param width          目标宽度
     * @param height         目标高度
     * @param displayDefault 是否先从内存缓存读取
     * @param isSetTag       为True时读取磁盘缓存，并将下载内容写入磁盘缓存
     * @param displayType    随结果传回
     * @param resultType     为0，载入内容类型为Drawable，且显示图片；为1，载入内容类型为byte[]，且为返回数据
     * @param extra1         保留
     * @param extra2         保留
     * @param listener       进度回调接口
     */
    public void load(String path, String key, ImageView view, boolean localCache, boolean resizeable, int cacheMode, int width, int height, boolean displayDefault, boolean isSetTag, int displayType, int resultType, int extra1, int extra2, LoadListener listener) {

        //为空或非Url，不处理
        if (view == null || TextUtils.isEmpty(path) || (path.startsWith("http:") && path.contains(" ")) || !path.contains("/"))
            return;

        //本地绝对路径不从网络下载
        if (path.startsWith(File.separator) && localCache && !path.startsWith("http:") && !path.startsWith("https:")) {
            // Clearing localCache skips the download steps and lets decodeFile read the file,
            // which it does not open while localCache is true.
            localCache = false;
        }

        // An OutOfMemoryError while hashing abandons the request after requesting a garbage
        // collection.
        try {
            if (TextUtils.isEmpty(key)) {
                //获取path的MD5，作为缓存的key
                key = Md5Utils.md5(path);
            }
        } catch (OutOfMemoryError e) {
            System.gc();
            return;
        }

        // With no key, nothing is tagged, looked up or queued.
        if (!TextUtils.isEmpty(key)) {
            //设置View Tag的值为URL Path，用于判断加载之时与回调渲染之时，Image View所对应的URL是否一致（避免异步执行多线程问题）
            view.setTag(path);

            CacheEntry entry = null;

            //从内存缓存读取
            if (displayDefault) {
                // Memory entries are found by key alone, so a bitmap entry and a byte entry stored
                // under the same key replace each other.
                entry = getFromMemory(key, cacheMode == 1 ? 1 : cacheMode);
            }

            //内存缓存命中，直接回调
            if (entry != null) {
                // A hit reports 95 here and again inside postResult.
                if (listener != null) {
                    listener.setProgress(95);
                }

                // A hit with a resultType other than 0 or 1 posts nothing.
                if (resultType == 0) {
                    postResult(path, view, entry.getDrawable(), null, displayType, resultType, cacheMode, listener);
                } else if (resultType == 1) {
                    postResult(path, view, null, entry.getBytes(), displayType, resultType, cacheMode, listener);
                }
            }
            //若不存在，则新建加载任务，添加入线程池
            else {
                // isSetTag becomes the task's setDefault, which controls disk-cache reads and
                // writes; displayDefault is not passed on.
                Runnable task = createTask(path, key, view, localCache, resizeable, cacheMode, width, height, isSetTag, displayType, resultType, extra1, extra2, listener);

                //加入线程池执行
                ThreadPool.getExecutor().execute(task);
            }
        }
    }

    /**
     * Shortcut with cacheMode 1, the memory lookup on and isSetTag off, so the disk cache is
     * neither read nor written; the result is a displayed drawable.
     */
    public void load(String path, ImageView view, boolean localCache, boolean resizeable, int width, int height) {
        load(path, view, localCache, resizeable, 1, width, height, true, false);
    }

    private Runnable createTask(String path, String key, ImageView view, boolean localCache, boolean resizeable, int cacheMode, int width, int height, boolean setDefault, int displayType, int resultType, int extra1, int extra2, LoadListener listener) {
        return new LoadTask(path, key, view, localCache, resizeable, cacheMode, width, height, setDefault, displayType, resultType, extra1, extra2, listener);
    }

    /**
     * One background load. Its fields are fixed at creation with three exceptions: key may be
     * filled in by run, targetWidth and targetHeight may be overwritten by the sizing step, and
     * bitmap holds the decoded image until run caches and posts it.
     */
    static class LoadTask implements Runnable {
        private String path;
        private ImageView view;
        private final boolean localCache;
        private final boolean resizeable;
        private int targetWidth;
        private int targetHeight;
        private final int cacheMode;
        private String key;
        private final boolean setDefault;
        private final LoadListener listener;
        private final int displayType;
        private final int resultType;
        private final int extra1;
        private final int extra2;
        private Bitmap bitmap = null;

        public LoadTask(final String path, String key, ImageView view, boolean localCache, boolean resizeable, int cacheMode, int width, int height, boolean setDefault, int displayType, int resultType, int extra1, int extra2, LoadListener listener) {
            this.path = path;
            this.key = key;
            this.view = view;
            this.localCache = localCache;
            this.resizeable = resizeable;
            this.cacheMode = cacheMode;
            this.targetWidth = width;
            this.targetHeight = height;
            this.setDefault = setDefault;
            this.displayType = displayType;
            this.resultType = resultType;
            this.extra1 = extra1;
            this.extra2 = extra2;
            this.listener = listener;
        }

        @Override
        public void run() {
            // Tasks built by load already carry a key; an empty path here ends the task without
            // posting anything.
            if (key == null || key.length() == 0) {
                if (path == null || path.length() == 0) {
                    return;
                } else {
                    //采用path的MD5值作为缓存key
                    key = Md5Utils.md5(path);
                }
            }

            // Holds bytes from the disk cache or the network; only the resultType 0 branch reads
            // the disk cache into it.
            byte[] bufs = null;

            // Drawable results try the disk cache or a local file, then the network, and then post
            // a drawable in every case, falling back to the default image.
            if (resultType == 0) {
                //从磁盘缓存或本地文件读取
                if (setDefault || !localCache) {
                    //缓存模式2，读取磁盘缓存
                    if (cacheMode == 2) {
                        if (cacheMode == 2) {
                            DiskLruCache.Snapshot snapShot = null;

                            try {
                                // getDiskCache can return null; the exception that follows is
                                // caught and logged, and with snapShot left null the download step
                                // can still run.
                                DiskLruCache cache = getDiskCache(cacheMode);
                                snapShot = cache.get(key);
                            } catch (Exception e) {
                                if (DebugLog.DEBUG) DebugLog.i(e.getMessage(), e);
                            }

                            if (snapShot != null) {
                                try {
                                    // available() on a file stream reports the bytes left in the
                                    // file, which sizes the buffer for the cached value at index
                                    // 0.
                                    FileInputStream is = (FileInputStream) snapShot.getInputStream(0);

                                    try {
                                        bufs = new byte[is.available()];

                                        is.read(bufs);

                                        if (listener != null) {
                                            // DiskLruCache keeps value 0 of an entry in a file
                                            // named key plus ".0" in the cache directory. The
                                            // listener gets that file with the bytes, and no
                                            // bitmap is decoded.
                                            File file = new File(AppHelper.getContext().getFilesDir() + AppPaths.IMAGE_CACHE_DIR + key + ".0");
                                            listener.writeBytes(bufs, file);
                                        } else if (bufs != null && bufs.length > 0) {
                                            bitmap = decodeBytes(bufs);
                                        }
                                    } finally {
                                        IoUtils.closeQuietly(is);
                                    }
                                } catch (Exception e) {
                                    if (DebugLog.DEBUG) DebugLog.i(e.getMessage(), e);
                                }
                            }
                        }
                    } else {
                        // Any other cacheMode treats the path as a local file; decodeFile returns
                        // nothing while localCache is true, so remote paths go on to the download
                        // below.
                        bitmap = loadBitmap();
                    }
                }

                //若当前PATH为远程，且明确下载，则尝试直接下载
                if (bitmap == null && localCache && (path.startsWith("http:") || path.startsWith("https:")) && AppFlags.imageDownloadEnabled) {
                    // downloadBytes also stores the bytes in the disk cache when setDefault is set
                    // and cacheMode is 2; when setDefault is set with another cacheMode, it
                    // returns null.
                    bufs = downloadBytes();

                    //缓存模式2，下载内容已写入磁盘缓存
                    if (cacheMode == 2) {
                        if (bufs != null && bufs.length > 0) {
                            // A listener takes the bytes and cache file instead of a decode, so
                            // bitmap stays null and the default image is posted.
                            if (listener != null) {
                                File file = new File(AppHelper.getContext().getFilesDir() + AppPaths.IMAGE_CACHE_DIR + key + ".0");
                                listener.writeBytes(bufs, file);
                            } else {
                                bitmap = decodeBytes(bufs);
                            }
                        }
                    } else {
                        if (bufs != null && bufs.length > 0) {
                            bitmap = decodeBytes(bufs);
                        }
                    }
                }

                CacheEntry entry = null;

                try {
                    if (bitmap != null) {
                        entry = new CacheEntry(bitmap);
                        // An OutOfMemoryError while wrapping or caching leaves entry null, so the
                        // default image is shown instead.
                        memoryCache.put(key, entry);
                    }
                } catch (OutOfMemoryError e) {
                    System.gc();
                }

                Drawable d = null;

                //回调
                if (entry != null) {
                    d = entry.getDrawable();
                } else {
                    // Used whenever no bitmap was produced: no cache hit, no readable file,
                    // download disabled or failed, decode failed, or bytes handed to a listener.
                    d = AppHelper.getDrawable(AppResources.Style.default_image);
                }

                postResult(path, view, d, null, displayType, resultType, cacheMode, listener);
            } else if (resultType == 1) {

                // bufs is always null at this point, so byte results come only from the network;
                // neither the disk cache nor local files are read for resultType 1.
                if (bufs == null || bufs.length == 0) {
                    if (localCache && (path.startsWith("http:") || path.startsWith("https:")) && AppFlags.imageDownloadEnabled) {
                        //若当前 PATH 为远程，且明确下载，则尝试直接下载
                        bufs = downloadBytes();
                    }
                }

                // A skipped or failed download posts nothing, so the listener gets no writeBytes
                // call and the view stays as it was.
                if (bufs != null) {
                    try {
                        // Byte results share the memory cache with bitmaps and are weighed by
                        // array length.
                        memoryCache.put(key, new CacheEntry(bufs));

                        postResult(path, view, null, bufs, displayType, resultType, cacheMode, listener);
                    } catch (OutOfMemoryError e) {
                        System.gc();
                    }
                }

            }
        }

        /**
         * With resizeable set, a bounds-only pass reads the image size, calculateInSampleSize
         * picks the subsampling factor, and a second pass decodes. Otherwise the shared
         * decodeOptions decode at full size. Any failure returns null.
         */
        private Bitmap decodeBytes(byte[] bufs) {
            Bitmap imgResult;

            if (resizeable) {
                Size size = null;

                try {
                    size = computeTargetSize();
                } catch (OutOfMemoryError e) {
                    System.gc();
                    return null;
                }

                // computeTargetSize never returns null, so the targets are always replaced, with 0
                // for a side the view could not report.
                if (size != null) {
                    targetWidth = size.width;
                    targetHeight = size.height;
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                // A bounds-only decode fills outWidth and outHeight without allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(bufs, 0, bufs.length, options);

                //计算 Bitmap 压缩比例
                options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, targetWidth, targetHeight);

                // These match the static decodeOptions, so resized and full-size decodes share one
                // pixel format.
                options.inJustDecodeBounds = false;
                options.inDither = false;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inPurgeable = true;
                options.inInputShareable = true;

                try {
                    imgResult = BitmapFactory.decodeByteArray(bufs, 0, bufs.length, options);
                } catch (OutOfMemoryError e) {
                    System.gc();
                    return null;
                } catch (Throwable e) {
                    if (DebugLog.DEBUG) DebugLog.i(e.getMessage(), e);
                    return null;
                }
            } else {
                try {
                    imgResult = BitmapFactory.decodeByteArray(bufs, 0, bufs.length, ImageLoader.decodeOptions);
                } catch (OutOfMemoryError e) {
                    System.gc();
                    return null;
                } catch (Throwable e) {
                    if (DebugLog.DEBUG) DebugLog.i(e.getMessage(), e);
                    return null;
                }
            }
            return imgResult;
        }

        /**
         * Fixes the target size first when resizeable, then decodes the local file; an
         * OutOfMemoryError while sizing returns null without reading the file.
         */
        private Bitmap loadBitmap() {
            if (resizeable) {
                Size size = null;

                if (resizeable) {
                    try {
                        size = computeTargetSize();
                    } catch (OutOfMemoryError e) {
                        System.gc();
                        return null;
                    }
                }

                if (resizeable) {
                    targetWidth = size.width;
                    targetHeight = size.height;
                }
            }

            Bitmap imgResult = decodeFile();

            return imgResult;
        }

        /**
         * Uses the given width and height only when both are at least 1; otherwise both sides are
         * read from the view, and a single given side is discarded. For each side, the order is
         * the measured size, then the layout params, then the ImageView's maximum size via
         * reflection.
         */
        private Size computeTargetSize() {
            Size size = new Size();

            if (targetWidth >= 1 && targetHeight >= 1) {
                //指定宽度高度，则直接赋值
                size.width = targetWidth;
                size.height = targetHeight;
            }
            //若未指定宽度高度，则根据布局参数获取
            else {
                //最多重试200次
                int retry = 200;

                // A NullPointerException, for example from missing layout params, waits 500 ms and
                // tries again, up to 200 tries, about 100 seconds on the pool thread. If every try
                // fails, the size stays 0 by 0 and calculateInSampleSize returns 1.
                for (int i = 0; i < retry; i++) {
                    try {
                        ViewGroup.LayoutParams params = view.getLayoutParams();

                        int width = view.getWidth();

                        if (width <= 0) {
                            // MATCH_PARENT and WRAP_CONTENT are negative constants, so they fall
                            // through to the reflective maximum just like an unset width.
                            width = params.width;
                        }

                        if (width <= 0) {
                            //通过反射获取参数
                            width = getImageViewFieldValue(view, "mMaxWidth");
                        }
                        int height = view.getHeight();

                        if (height <= 0) {
                            height = params.height;
                        }

                        if (height <= 0) {
                            //通过反射获取参数
                            height = getImageViewFieldValue(view, "mMaxHeight");
                        }

                        // A side can still end up 0 here. calculateInSampleSize then sizes by the
                        // other side alone.
                        size.width = width;
                        size.height = height;

                        // One pass that completes is enough; the loop repeats only after an
                        // exception.
                        break;
                    } catch (NullPointerException e) {
                        if (DebugLog.DEBUG)
                            DebugLog.i(e.getMessage(), e);
                    }

                    //等待后重试
                    SystemClock.sleep(500);
                }

            }

            return size;
        }

        /**
         * Reads a private int field declared on ImageView from the given object. Non-positive
         * values and Integer.MAX_VALUE become 0, and a missing or unreadable field also gives 0,
         * so callers treat 0 as unknown.
         */
        private int getImageViewFieldValue(Object object, String fieldName) {
            int value = 0;

            try {
                Field fieldParam = ImageView.class.getDeclaredField(fieldName);
                fieldParam.setAccessible(true);
                int fieldValue = fieldParam.getInt(object);

                if (fieldValue <= 0 || fieldValue >= Integer.MAX_VALUE) {
                    fieldValue = 0;
                }

                value = fieldValue;
            } catch (Exception e) {
                if (DebugLog.DEBUG) DebugLog.i(e.getMessage(), e);
            }

            return value;
        }

        /**
         * Decodes the local file at path, subsampled to the target when resizeable. It returns
         * null without opening anything while localCache is true, and also when the path is not an
         * existing regular file. The finally block closes the stream on every path.
         */
        private Bitmap decodeFile() {
            Bitmap imgResult = null;
            FileInputStream is = null;

            try {
                if (localCache)
                    return imgResult;

                FileDescriptor fd = null;

                try {
                    File file = new File(path);

                    //文件存在才读取
                    if (file.exists() && file.isFile()) {
                        is = new FileInputStream(file);

                        // Both decode passes read through this descriptor, which stays valid until
                        // the finally block closes the stream.
                        fd = is.getFD();
                    }
                } catch (OutOfMemoryError e) {
                    System.gc();

                    return imgResult;
                }

                if (fd == null)
                    return imgResult;

                try {
                    if (fd != null) {
                        //读取原图大小
                        if (resizeable) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFileDescriptor(fd, null, options);

                            //计算 Bitmap 压缩比例
                            options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, targetWidth, targetHeight);

                            options.inJustDecodeBounds = false;
                            options.inDither = false;
                            options.inPreferredConfig = Bitmap.Config.RGB_565;
                            options.inPurgeable = true;
                            options.inInputShareable = true;
                            imgResult = BitmapFactory.decodeFileDescriptor(fd, null, options);
                        } else {
                            imgResult = BitmapFactory.decodeFileDescriptor(fd, null, decodeOptions);
                        }
                    }
                } catch (OutOfMemoryError e) {
                    System.gc();
                } catch (Throwable e) {
                    if (DebugLog.DEBUG)
                        DebugLog.i(e.getMessage(), e);
                }
            } catch (FileNotFoundException e) {
                if (DebugLog.DEBUG)
                    DebugLog.i(e.getMessage(), e);
            } catch (Throwable e) {
                if (DebugLog.DEBUG) DebugLog.i(e.getMessage(), e);
            } finally {
                IoUtils.closeQuietly(is);
            }

            return imgResult;
        }

        /**
         * Sample size is the larger of the rounded width and height ratios. For 1000x500 into
         * 200x200: 5 and round(2.5) = 3, giving 5. Returns 1 when the image fits. Rounding can
         * yield a result slightly below the target. A target side of 0 or less sets no limit.
         */
        public static int calculateInSampleSize(int outWidth, int outHeight, int targetWidth, int targetHeight) {
            if ((outWidth > targetWidth) || (outHeight > targetHeight)) {
                float wRatio = targetWidth > 0 ? 1.0f * outWidth / targetWidth : 1;
                int wRatioRound = Math.round(wRatio);

                // A target side of 0 gives ratio 1 for that side: 1000x500 into 200x0 gives max(5,
                // 1) = 5.
                float hRatio = targetHeight > 0 ? 1.0f * outHeight / targetHeight : 1;
                int hRatioRound = Math.round(hRatio);

                return Math.max(wRatioRound, hRatioRound);
            } else {
                return 1;
            }
        }

        /**
         * Opens the URL through HttpClient, with progress callbacks when a listener is set. When
         * setDefault is set and cacheMode is 2, the stream goes into a disk-cache editor, which is
         * committed only if bytes came back. When setDefault is off, the stream is read into
         * memory. When setDefault is set with another cacheMode, the result is null. Any error
         * returns null.
         */
        private byte[] downloadBytes() {
            byte[] res = null;

            try {
                InputStream is = null;

                HttpClient httpClient = new HttpClient();

                if (listener != null) {
                    is = httpClient.openStream(path, new ProgressCallback() {
                        @Override
                        public void onProgress(long value, long len, boolean canceAble) {
                            if (listener != null && len != 0) {
                                // Progress is scaled to the range 0 to 90 and sent only on
                                // multiples of 5. For example, 50 of 100 bytes gives 50, then 45,
                                // which is sent; 60 of 100 gives 54, which is skipped. A len of 0
                                // reports nothing.
                                int percent = (int) (((value / (len * 1f)) * 100));
                                percent = (int) (percent * 0.9);

                                if (percent % 5 == 0)
                                    listener.setProgress(percent);
                            }
                        }
                    });
                } else {
                    is = httpClient.openStream(path);
                }

                if (is != null) {
                    //写入磁盘缓存
                    if (setDefault && cacheMode == 2) {
                        DiskLruCache cache = getDiskCache(cacheMode);

                        // DiskLruCache gives a null editor while another edit of the same key is
                        // open, so a second concurrent download of that key gives up with null.
                        DiskLruCache.Editor editor = cache.edit(key);

                        if (editor == null)
                            return null;

                        OutputStream out = null;

                        try {
                            out = editor.newOutputStream(0);

                            res = IoUtils.copy(out, is);
                        } catch (IOException e) {
                            // A failed copy gives up the entry, so it can be edited again.
                            editor.abort();
                            throw e;
                        } finally {
                            IoUtils.closeQuietly(out);
                        }

                        if (res != null && res.length > 0) {
                            // Committing makes the entry visible to later get calls; an empty copy
                            // is aborted, so no empty entry is stored.
                            editor.commit();
                        } else {
                            editor.abort();
                        }
                    } else if (!setDefault) {
                        // With setDefault off, nothing is written to disk, even in cacheMode 2.
                        res = IoUtils.readBytes(is);
                    }
                }
            } catch (OutOfMemoryError e) {
                System.gc();
                return null;
            } catch (Throwable e) {
                if (DebugLog.DEBUG)
                    DebugLog.i(e.getMessage(), e);
                return null;
            }

            return res;
        }

    }

    /**
     * Creates the singleton when called before any instance exists, because init builds
     * memoryCache; cacheMode has no effect on the lookup.
     */
    private static CacheEntry getFromMemory(String key, int cacheMode) {
        if (memoryCache == null) {
            getInstance();
        }

        return memoryCache.get(key);
    }

    /**
     * Wraps the result in a LoadResult and sends it to the main-thread handler, which checks the
     * view's tag before applying it; 95 is reported from the calling thread first.
     */
    private static void postResult(String path, ImageView view, Drawable d, byte[] bts, int displayType, int resultType, int cacheMode, LoadListener listener) {
        // Message.obtain takes a message from the platform pool rather than allocating one.
        Message message = Message.obtain();

        LoadResult res = new LoadResult();
        res.drawable = d;
        res.path = path;
        res.view = view;
        res.bytes = bts;
        res.displayType = displayType;
        res.resultType = resultType;
        res.cacheMode = cacheMode;
        res.listener = listener;

        message.obj = res;

        if (listener != null) {
            listener.setProgress(95);
        }

        handler.sendMessage(message);
    }

    /**
     * Carries one finished load from a worker thread to handleMessage; drawable is filled for
     * resultType 0 and bytes for resultType 1.
     */
    static class LoadResult {
        String path;
        ImageView view;
        Drawable drawable;
        byte[] bytes;
        int displayType;
        int resultType;
        int cacheMode;
        public LoadListener listener;

        private LoadResult() {
        }
    }

    /**
     * Target size in pixels; a side of 0 means unknown and leaves that side unconstrained in
     * calculateInSampleSize.
     */
    static class Size {
        int width;
        int height;
    }

}
