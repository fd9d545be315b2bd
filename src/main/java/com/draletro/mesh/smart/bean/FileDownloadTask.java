/*
 * Fetches the URL with a blocking OkHttp call inside doInBackground and streams the body into the
 * target file in 8 KB chunks, publishing percent and byte pairs that onProgressUpdate passes to
 * the callback. The Boolean result picks onDone, or onFailure after the partial file is deleted. A
 * cancelled task goes to onCancelled instead, which only deletes the file.
 */
package com.draletro.mesh.smart.bean;

import android.os.AsyncTask;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads a URL into a file in the background. The callback hears of the start, the progress
 * in whole percent, and then the end or the failure, all on the main thread. A cancelled download
 * reports nothing more.
 */
public class FileDownloadTask extends AsyncTask<Void, Long, Boolean> {

    private final OkHttpClient client;
    private final String url;
    private final File target;
    private final FileDownloadCallback callback;

    public FileDownloadTask(OkHttpClient client, String url, File target, FileDownloadCallback callback) {
        this.client = client;
        this.url = url;
        this.target = target;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        InputStream in = null;
        OutputStream out = null;
        try {
            Response response = client.newCall(new Request.Builder().url(url).build()).execute();
            if (!response.isSuccessful()) {
                close(response.body());
                return false;
            }
            // contentLength is -1 when the length is unknown; every percent then computes to 0, so
            // progress is published once, at the first chunk.
            long total = response.body().contentLength();
            in = response.body().byteStream();
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            long written = 0;
            int lastPercent = -1;
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Checked after each read, before the chunk is written.
                if (isCancelled()) {
                    return false;
                }
                out.write(buffer, 0, read);
                written += read;
                // For example, a total of 20000 and a first read of 8192 give 8192 * 100 / 20000 =
                // 40; progress is published only when the whole percent changes.
                int percent = total > 0 ? (int) (written * 100 / total) : 0;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    // Percent and byte count both travel as Long; onProgressUpdate narrows the
                    // percent back to int.
                    publishProgress((long) percent, written);
                }
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on every path, including the cancelled return, so both streams are closed.
            close(in);
            close(out);
        }
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        callback.onProgress(values[0].intValue(), values[1]);
    }

    @Override
    protected void onPostExecute(Boolean done) {
        if (done) {
            callback.onDone();
        } else {
            target.delete();
            callback.onFailure();
        }
    }

    @Override
    protected void onCancelled(Boolean result) {
        target.delete();
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
