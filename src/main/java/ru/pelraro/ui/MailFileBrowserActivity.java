/*
 * Lets the user walk the folder tree from the save directory and hands a folder or picked files
 * back through setResult. showFolder rebuilds two parallel lists, entries holding each row's File
 * and the adapter holding its label, in the same order, so a tapped position maps straight to its
 * File. A tap on a folder descends into it. A tap on a file collects its path until selectionCount
 * is reached.
 */
package ru.pelraro.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import aol.mail.login.app.R;
import ru.pelraro.util.DirectoryRepository;

/**
 * Browses the device's folders, starting in the folder where attachments are saved. With
 * {@code extra_only_folder} it lists folders only and its button returns the folder shown
 * ({@code EXT_FOLDER_FOR_SAVE}); otherwise it lists the files the {@code extra_file_filter} accepts
 * too, and a tap on a file returns it ({@code EXT_FILE_SET}, as many as {@code EXT_SELECTION_COUNT}
 * allows).
 */
public class MailFileBrowserActivity extends BaseMailActivity {

    /**
     * Label of the row that leads to the parent folder.
     */
    private static final String PARENT = "..";

    private boolean onlyFolder;
    private FileFilter fileFilter;
    private int selectionCount;
    /**
     * Paths picked so far; kept across folder changes, so picks from several folders add up.
     */
    private final ArrayList<String> selectedFiles = new ArrayList<>();
    private File folder;
    /**
     * The File of each row, at the same index as its label in the adapter.
     */
    private final List<File> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView pathView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_file_browser);
        Intent intent = getIntent();
        onlyFolder = intent.getBooleanExtra("extra_only_folder", false);
        // Arrives as a Serializable extra, so the caller's FileFilter must also be Serializable;
        // null lets every file through.
        fileFilter = (FileFilter) intent.getSerializableExtra("extra_file_filter");
        // Defaults to 1, so a single file tap finishes the screen.
        selectionCount = intent.getIntExtra("EXT_SELECTION_COUNT", 1);
        pathView = (TextView) findViewById(R.id.file_browser_path);
        ListView listView = (ListView) findViewById(R.id.file_browser_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onEntryClick(entries.get(position));
            }
        });
        Button selectButton = (Button) findViewById(R.id.file_browser_select);
        // The button shows only in folder mode; in file mode the result comes from tapping files.
        selectButton.setVisibility(onlyFolder ? View.VISIBLE : View.GONE);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                result.putExtra("EXT_FOLDER_FOR_SAVE", folder.getAbsolutePath());
                setResult(Activity.RESULT_OK, result);
                finish();
            }
        });
        File start = DirectoryRepository.from(this).getSaveDirectory();
        // Created first so the start folder exists and can be listed.
        start.mkdirs();
        showFolder(start);
    }

    private void onEntryClick(File entry) {
        if (entry.isDirectory()) {
            showFolder(entry);
            return;
        }
        selectedFiles.add(entry.getAbsolutePath());
        // With selectionCount 3, the first two file taps only collect paths and the third returns
        // all three; a count of 0 or less returns on the first file.
        if (selectedFiles.size() >= selectionCount) {
            Intent result = new Intent();
            result.putStringArrayListExtra("EXT_FILE_SET", selectedFiles);
            setResult(Activity.RESULT_OK, result);
            finish();
        }
    }

    private void showFolder(File newFolder) {
        folder = newFolder;
        pathView.setText(folder.getAbsolutePath());
        entries.clear();
        adapter.clear();
        File parent = folder.getParentFile();
        // The parent row appears only when there is a readable parent, so the root gets none.
        if (parent != null && parent.canRead()) {
            entries.add(parent);
            adapter.add(PARENT);
        }
        File[] files = folder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Folders always pass so browsing can go on; files pass only outside folder mode
                // and when the filter, if any, accepts them.
                return file.isDirectory() || (!onlyFolder && (fileFilter == null || fileFilter.accept(file)));
            }
        });
        // listFiles gives null when the folder can't be listed; the folder then shows with only
        // its parent row.
        List<File> children = files == null ? Collections.<File>emptyList() : Arrays.asList(files);
        // Sorted in File's natural order, which compares paths.
        Collections.sort(children);
        for (File child : children) {
            entries.add(child);
            adapter.add(child.getName());
        }
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_CANCELED so the caller gets no paths.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }
}
