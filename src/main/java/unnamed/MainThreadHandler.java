package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Delivers the loaded images of the m.framework views back on the main thread.
 */
public class MainThreadHandler {
	private static Handler handler;

	/**
	 * Ready to deliver: made once, on the main looper.
	 */
	public static synchronized void prepare() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
	}

	/**
	 * Hands msg to callback on the main thread after delay ms.
	 */
	public static void sendMessageDelayed(Message msg, long delay, Handler.Callback callback) {
		prepare();
		// Makes a new Handler on the main looper for each call, so the message goes to the given
		// callback rather than the shared handler.
		new Handler(handler.getLooper(), callback).sendMessageDelayed(msg, delay);
	}
}
