/*
 * Shows one screen with a title, a content text and a download button, filled in one of two ways
 * by the launching intent. With the download-error action, it looks up each task id from the
 * intent's long-array extra in DownloadController, keeps the tasks it finds and lists their
 * titles. Otherwise it shows the title and content extras as given. The button then either resumes
 * every kept task by URL or starts a fresh app download from the intent's title and URL extras,
 * and closes the screen either way.
 */
package com.iflytek.business.download;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.iflytek.speechcloud.R;

import java.util.ArrayList;

import unnamed.DownloadController;
import unnamed.DownloadTask;

/**
 * The update page: the new version's title and content with a download button. Opened from the
 * download failure notification, it lists the failed tasks and its button retries them.
 */
public class DownloadInfoActivity extends Activity implements View.OnClickListener {
    public static final String ACTION_DOWNLOAD_ERROR = "com.iflytek.speechcloud.ACTION_SOWNLOAD_ERROR";
    public static final String EXTRA_ERROR_IDS = "com.iflytek.speechcloud.EXTRA_CLICK_FINISH_ERROR_ID";

    /**
     * Filled only in onCreate on the error path; onClick uses its emptiness to choose between
     * retrying and a new download.
     */
    private ArrayList<DownloadTask> failedTasks = new ArrayList<DownloadTask>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_info);
        Intent intent = getIntent();
        TextView title = (TextView) findViewById(R.id.update_title);
        TextView content = (TextView) findViewById(R.id.update_content);
        if (ACTION_DOWNLOAD_ERROR.equals(intent.getAction())) {
            long[] ids = intent.getLongArrayExtra(EXTRA_ERROR_IDS);
            StringBuilder text = new StringBuilder();
            DownloadController controller = DownloadController.getInstance(this);
            // A missing extra (null array) skips the loop, which leaves an empty list and empty
            // content text, and ids whose task is not found are skipped silently. Example: ids {4,
            // 9} where only 4 resolves keeps one task, and the content becomes that task's title
            // plus a newline.
            for (int i = 0; ids != null && i < ids.length; i++) {
                DownloadTask task = controller.getDownloadTask(ids[i]);
                if (task != null) {
                    failedTasks.add(task);
                    text.append(task.getTitle()).append('\n');
                }
            }
            title.setText(R.string.download_failure);
            content.setText(text.toString());
        } else {
            title.setText(intent.getStringExtra("update_title"));
            content.setText(intent.getStringExtra("update_content"));
        }
        ((Button) findViewById(R.id.download_button)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        DownloadController controller = DownloadController.getInstance(this);
        // An empty list also occurs on the error path when no id resolved, so that case falls
        // through to a fresh download using the same "update_title" and "update_url" extras.
        if (failedTasks.isEmpty()) {
            controller.startDownloadApp(getIntent().getStringExtra("update_title"),
                    getIntent().getStringExtra("update_url"));
        } else {
            for (DownloadTask task : failedTasks)
                controller.resumeDownload(task.getUrl());
        }
        // Closes after either branch, so each opening of the screen acts on at most one click.
        finish();
    }
}
