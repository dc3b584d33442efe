package unnamed;

import android.app.AlertDialog;
import android.content.Context;

import com.solrifen.zhitu.phone.application.ZhituApplication;

/**
 * The app's prompt dialogs (title, message, positive and negative button).
 */
public class UpdateDialog {

    /**
     * Adds only a constructor. Title, message and buttons are set with AlertDialog.Builder's own
     * methods.
     */
    public static class Builder extends AlertDialog.Builder {

        public Builder(Context context, ZhituApplication application) {
            super(context);
        }
    }
}
