/*
 * Browses external storage in a plain list, starting at its root. show() lists a folder, sorts it
 * and rebuilds the adapter, a tap either descends into a folder or posts the file's path and
 * finishes, and back climbs one level until the root is reached. The files list and the adapter
 * rows are kept in the same order, so a row position indexes the file directly.
 */
package com.draletro.mesh.smart.ui;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.draletro.mesh.smart.bean.event.EventPath;
import com.draletro.mesh.smart.ui.base.XActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Lets the user pick a firmware file from external storage. Folders open in place and back goes
 * up one folder; picking a file posts its path as EventPath and closes the page.
 */
public class FileSelectActivity extends XActivity implements AdapterView.OnItemClickListener {

    /**
     * root is the upper limit for back navigation; current is the folder on screen.
     */
    private File root;
    private File current;
    /**
     * Parallel to the adapter rows; both are rebuilt together in show(), so a position from
     * onItemClick maps to the right file.
     */
    private final List<File> files = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // XActivity has already sent a restored activity back to the start.
        if (isFinishing()) {
            return;
        }
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        setContentView(listView);

        root = Environment.getExternalStorageDirectory();
        show(root);
    }

    private void show(File dir) {
        current = dir;
        setTitle(dir.getAbsolutePath());
        files.clear();
        // listFiles returns null for an unreadable folder or an I/O error; the page then shows an
        // empty list.
        File[] list = dir.listFiles();
        if (list != null) {
            files.addAll(Arrays.asList(list));
        }
        // Folders first, then files, each by name.
        Collections.sort(files, new java.util.Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Folders sort before files whatever their names, so "Zip/" comes before "a.bin".
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                // Case is ignored, so "apk" sorts before "Boot".
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        adapter.clear();
        for (File f : files) {
            adapter.add(f.isDirectory() ? f.getName() + "/" : f.getName());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Valid only because show() filled the adapter from files in this same sorted order.
        File file = files.get(position);
        if (file.isDirectory()) {
            show(file);
            return;
        }
        EventBus.getDefault().post(new EventPath(file.getAbsolutePath()));
        finish();
    }

    @Override
    public void onBackPressed() {
        // File.equals compares paths. At the root, or where there is no parent, back falls through
        // and closes the page.
        if (current != null && !current.equals(root) && current.getParentFile() != null) {
            show(current.getParentFile());
        } else {
            super.onBackPressed();
        }
    }
}
