package unnamed;

import android.content.Intent;

/**
 * Receives one activity result through BaseActivity.setResultCallback.
 */
public interface ActivityResultCallback {
    /**
     * Takes the same arguments as Activity.onActivityResult.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
