/*
 * Downloads one file on a background thread, steered by start commands whose action extra is 1 to
 * start afresh, 2 to pause, 3 to resume and 4 to delete. Status, URL, md5, size and destination
 * path are kept in the download_record preferences. A bound client gets Handler messages with the
 * status in arg1 and the percent in arg2. Commands and the worker share status and thread under
 * the service's lock.
 */
package com.ralranex.download;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.ralranex.common.HashUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

// Status: 0 none, 1 paused, 2 downloading, 3 failed, 4 done
public class DownloadService extends Service implements Runnable {
    Handler handler;
    private SharedPreferences record;
    private Thread thread;
    private int status;
    private int percent;

    @Override
    public void onCreate() {
        super.onCreate();
        record = getSharedPreferences("download_record", MODE_PRIVATE);
        status = record.getInt("status", 0);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new DownloadBinder();
    }

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        int action = intent.getIntExtra("action", 0);
        if (action == 1) {
            String url = intent.getStringExtra("url");
            File file = new File(getExternalFilesDir(null), Uri.parse(url).getLastPathSegment());
            // Deleted so the worker's Range request starts at byte 0; the name is the URL's last
            // path segment, e.g. PKG.apk for the test URL.
            file.delete();
            percent = 0;
            record.edit().putString("url", url).putString("md5", intent.getStringExtra("md5"))
                    .putInt("size", intent.getIntExtra("size", 0)).putString("dst_file", file.getPath()).apply();
        }
        // && binds tighter than ||: this is action 1, or 3 while paused. thread is set before
        // start, so any older worker stops at its next check.
        if (action == 1 || action == 3 && status == 1) {
            thread = new Thread(this);
            setStatus(2);
            thread.start();
        } else if (action == 2 && status == 2) {
            setStatus(1);
        } else {
            // Delete clears the file and the record; a running worker stops because status is no
            // longer 2.
            if (action == 4) {
                status = 0;
                percent = 0;
                new File(record.getString("dst_file", "")).delete();
                record.edit().clear().apply();
            }
            report();
        }
        return START_NOT_STICKY;
    }

    private void setStatus(int status) {
        this.status = status;
        record.edit().putInt("status", status).apply();
        report();
    }

    private void report() {
        if (handler != null) {
            handler.obtainMessage(0, status, percent).sendToTarget();
        }
    }

    /**
     * A pause, a delete or a newer start makes this false for the running worker.
     */
    private boolean isCurrent() {
        return status == 2 && thread == Thread.currentThread();
    }

    @Override
    public void run() {
        File file = new File(record.getString("dst_file", ""));
        // Clamped to 1 against dividing by zero; the percent then passes 100, e.g. 500 bytes give
        // 50000.
        long size = Math.max(1, record.getInt("size", 0));
        int result = 3;
        try {
            URLConnection connection = new URL(record.getString("url", "")).openConnection();
            // Goes on from the bytes on disk, unless the server ignores the range
            connection.setRequestProperty("Range", "bytes=" + file.length() + "-");
            // A Content-Range reply means the range was honoured, so bytes append to those on
            // disk; otherwise the body overwrites the file from the start.
            boolean append = connection.getHeaderField("Content-Range") != null;
            long done = append ? file.length() : 0;
            OutputStream out;
            // Checked before opening, so a delete or restart made while connecting gets no
            // recreated or truncated file.
            synchronized (this) {
                if (!isCurrent()) {
                    return;
                }
                out = new FileOutputStream(file, append);
            }
            try (InputStream in = connection.getInputStream(); OutputStream closed = out) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    synchronized (this) {
                        if (!isCurrent()) {
                            return;
                        }
                        out.write(buffer, 0, n);
                    }
                    done += n;
                    // Reports only on a change of whole percent: of 3,000,000 bytes, the first
                    // step to 1 comes at 32,768, after four full reads.
                    if (done * 100 / size != percent) {
                        percent = (int) (done * 100 / size);
                        report();
                    }
                }
            }
            // The whole file is hashed, so bytes from before a resume count too.
            result = HashUtils.hash(file).equals(record.getString("md5", "")) ? 4 : 3;
        } catch (Exception e) {
            e.printStackTrace();
        }
        synchronized (this) {
            // A worker no longer current does not record its result.
            if (isCurrent()) {
                setStatus(result);
            }
        }
    }

    public class DownloadBinder extends Binder {
        public void setHandler(Handler handler) {
            DownloadService.this.handler = handler;
        }
    }
}
