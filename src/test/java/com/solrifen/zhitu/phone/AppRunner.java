package com.solrifen.zhitu.phone;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mooc.server.MoocServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import unnamed.LoginManager;
import unnamed.PostsState;

/** What the start command and the tests share: the server replacement, the screen's texts, a screenshot. */
public final class AppRunner {

    private AppRunner() {
    }

    /**
     * The server replacement on loopback, at the port the app's setting (ApiUrls) points at. Also
     * forgets the login a previous test left in the LoginManager singleton, which outlives
     * Robolectric's per-test application and preferences, and the post-saved flags of PostsState
     * (a fresh process starts without them; set, the course screen reloads its posts on its first resume).
     */
    public static MoocServer startServer() throws IOException {
        LoginManager.getInstance().logout(Robolectric.buildActivity(Activity.class).get());
        PostsState.postSucceeded = false;
        PostsState.postEdited = false;
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return MoocServer.start(Integer.getInteger("mooc.server.port", 8686), new File("stubs/mooc/server/data.json"));
    }

    /** The texts of the shown TextViews (buttons and fields too), in screen order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        int w = 720;
        int h = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
