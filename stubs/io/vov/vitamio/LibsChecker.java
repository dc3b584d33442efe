// Stand-in for Vitamio's LibsChecker (video player, not served by any registry here): own code written from this app's callers.
package io.vov.vitamio;

import android.app.Activity;

/** The stand-in player needs no native libraries, so the check always passes. */
public final class LibsChecker {

    private LibsChecker() {
    }

    public static boolean checkVitamioLibs(Activity activity) {
        // Vitamio returns false and starts its own setup screen when its native libraries are not
        // ready, but this stub never does.
        return true;
    }
}
