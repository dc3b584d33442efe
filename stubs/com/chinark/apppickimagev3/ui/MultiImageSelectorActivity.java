// Stand-in for the multi-image selector's MultiImageSelectorActivity (com.chinark.apppickimagev3, not served by any registry here): own code written from this app's callers.
package com.chinark.apppickimagev3.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Lists the .jpg/.jpeg/.png files under external storage and the app's own files (newest first)
 * with check boxes, up to "max_select_count" of them ("select_count_mode" 0 picks one and returns
 * at once), and returns their paths as the ArrayList<String> extra "select_result".
 * "show_camera" is read but there is no camera entry in this stand-in. Views are built in code.
 */
public class MultiImageSelectorActivity extends Activity {

    private static final String EXTRA_SHOW_CAMERA = "show_camera";
    private static final String EXTRA_SELECT_MODE = "select_count_mode";
    private static final String EXTRA_SELECT_COUNT = "max_select_count";
    private static final String EXTRA_RESULT = "select_result";
    private static final int MODE_SINGLE = 0;
    private static final int MAX_DEPTH = 6;
    private static final int MAX_FILES = 2000;

    private final List<File> images = new ArrayList<>();
    private ListView list;
    private Button done;
    private TextView empty;
    private int maxCount;
    private boolean single;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        maxCount = Math.max(1, in.getIntExtra(EXTRA_SELECT_COUNT, 9));
        single = in.getIntExtra(EXTRA_SELECT_MODE, 1) == MODE_SINGLE;
        in.getBooleanExtra(EXTRA_SHOW_CAMERA, false); // no camera entry in the stand-in

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        done = new Button(this);
        done.setOnClickListener(v -> finishWithSelection());
        done.setVisibility(single ? View.GONE : View.VISIBLE);
        root.addView(done, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT));
        empty = new TextView(this);
        empty.setPadding(24, 24, 24, 24);
        empty.setText("Searching for images…");
        root.addView(empty);
        list = new ListView(this);
        list.setChoiceMode(single ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        list.setOnItemClickListener((parent, view, position, id) -> onPick(position));
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        updateDone();

        new Thread(() -> {
            List<File> found = findImages();
            runOnUiThread(() -> show(found));
        }, "image-selector-scan").start();
    }

    private void show(List<File> found) {
        if (isFinishing()) {
            return;
        }
        images.clear();
        images.addAll(found);
        List<String> names = new ArrayList<>();
        for (File f : images) {
            names.add(f.getName() + "\n" + f.getParent());
        }
        int row = single ? android.R.layout.simple_list_item_single_choice
            : android.R.layout.simple_list_item_multiple_choice;
        list.setAdapter(new ArrayAdapter<>(this, row, names));
        empty.setText(images.isEmpty() ? "No images found." : "");
        empty.setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
        updateDone();
    }

    private void onPick(int position) {
        if (single) {
            finishWithSelection();
            return;
        }
        if (list.isItemChecked(position) && list.getCheckedItemCount() > maxCount) {
            list.setItemChecked(position, false);
            Toast.makeText(this, "At most " + maxCount + " images", Toast.LENGTH_SHORT).show();
        }
        updateDone();
    }

    private void updateDone() {
        done.setText("Done (" + list.getCheckedItemCount() + "/" + maxCount + ")");
    }

    private void finishWithSelection() {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            if (list.isItemChecked(i)) {
                paths.add(images.get(i).getAbsolutePath());
            }
        }
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT, paths);
        setResult(paths.isEmpty() ? RESULT_CANCELED : RESULT_OK, data);
        finish();
    }

    private List<File> findImages() {
        List<File> found = new ArrayList<>();
        List<File> roots = new ArrayList<>();
        roots.add(getFilesDir());
        roots.add(getExternalFilesDir(null));
        roots.add(Environment.getExternalStorageDirectory());
        List<String> seen = new ArrayList<>();
        for (File root : roots) {
            if (root != null && !seen.contains(root.getAbsolutePath())) {
                seen.add(root.getAbsolutePath());
                scan(root, 0, found);
            }
        }
        Collections.sort(found, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        return found;
    }

    private void scan(File dir, int depth, List<File> found) {
        File[] children = dir.listFiles();
        if (children == null || depth > MAX_DEPTH) {
            return;
        }
        for (File f : children) {
            if (found.size() >= MAX_FILES) {
                return;
            }
            if (f.isDirectory()) {
                if (!f.getName().startsWith(".")) {
                    scan(f, depth + 1, found);
                }
            } else {
                String name = f.getName().toLowerCase(Locale.ROOT);
                if ((name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) && f.length() > 0
                    && !found.contains(f)) {
                    found.add(f);
                }
            }
        }
    }
}
