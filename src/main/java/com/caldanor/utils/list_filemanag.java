/*
 * The current folder drives both the path label and the list. show replaces the current folder,
 * rebuilds the sorted list of subfolder names, and sets a new adapter. A tap calls show with the
 * chosen subfolder. The button cuts the storage root's path off the current folder and returns the
 * remainder.
 */
package com.caldanor.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnono.videotomp3.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Folder chooser for the output folder: lists the folders of the current folder, starting at
 * external storage; a tap opens one, and the button returns the current folder, relative to
 * external storage, as "GetFileName".
 */
public class list_filemanag extends Activity implements AdapterView.OnItemClickListener {
    /**
     * root stays at external storage. current changes with every show call, and the button returns
     * current.
     */
    File root, current;
    /**
     * Holds only the subfolder names of current, sorted. It backs the adapter, so a list position
     * indexes it directly.
     */
    List<String> folders = new ArrayList<>();
    TextView pathView;
    ListView folderList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utilsone.langInit(this);
        setContentView(R.layout.activity_list_filemanag);
        pathView = (TextView) findViewById(R.id.current_path);
        folderList = (ListView) findViewById(R.id.folder_list);
        folderList.setOnItemClickListener(this);
        findViewById(R.id.choose_folder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes root's path as a prefix. With root /sdcard and current /sdcard/Music/Out
                // this leaves "/Music/Out", and replaceFirst drops the leading slash to give
                // "Music/Out". At root itself the result is an empty string.
                String relative = current.getAbsolutePath().substring(root.getAbsolutePath().length());
                setResult(RESULT_OK, new Intent().putExtra("GetFileName", relative.replaceFirst("^/", "")));
                finish();
            }
        });
        // This comes after the view lookups, because show writes to pathView and folderList.
        root = Environment.getExternalStorageDirectory();
        show(root);
    }

    void show(File folder) {
        current = folder;
        pathView.setText(folder.getAbsolutePath());
        folders.clear();
        // listFiles returns null when the folder cannot be listed, and the list is then shown
        // empty.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    folders.add(file.getName());
                }
            }
        }
        // Plain String order is used, so names starting with capitals sort before lowercase ones.
        Collections.sort(folders);
        folderList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, folders));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is valid in folders because the adapter was built from that same list.
        show(new File(current, folders.get(position)));
    }
}
