/*
 * Downloads one URL to a local file on a background thread and reports progress and the outcome to
 * a listener on the main thread. FileDownloader keeps the url and target path and builds a single
 * DownloadTask. start() passes both to that task. The task creates the parent folder, streams the
 * OkHttp response body into the file in 1 KB chunks and publishes progress after each chunk. It
 * then returns an integer status, which onPostExecute maps to one listener callback.
 */
package com.rendaro.common.download;

import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileDownloader {
    private DownloadTask task;
    private String url;
    private String path;

    public FileDownloader(String url, String saveAs, DownloadListener listener) {
        this.url = url;
        path = saveAs;
        task = new DownloadTask(listener);
    }

    /**
     * The task is built once in the constructor, and an AsyncTask instance can be executed only
     * once, so each downloader supports a single start() call.
     */
    public void start() {
        task.execute(url, path);
    }

    /**
     * Parameters are [url, path], progress values are [total length, downloaded length, percent],
     * and the result is the status code read by onPostExecute.
     */
    private static class DownloadTask extends AsyncTask<String, Integer, Integer> {
        private DownloadListener listener;
        private boolean aborted = false;
        private boolean cancelled = false;
        /**
         * Highest percent already passed to the listener; it starts at 0.
         */
        private int lastProgress;

        DownloadTask(DownloadListener listener) {
            super();
            this.listener = listener;
        }

        // Result codes: 0 success, 1 failure, 2 cancelled, 3 aborted
        @Override
        protected Integer doInBackground(String... params) {
            // Both start as null so the finally block closes only what was actually opened.
            InputStream is = null;
            RandomAccessFile saveFile = null;
            String url = params[0];
            File file = new File(params[1]);
            File folder = file.getParentFile();
            // If the parent folder is missing and cannot be created, the task returns failure code
            // 1 before any request is made.
            if (!folder.exists()) {
                if (!folder.mkdirs()) {
                    return 1;
                }
            }
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                .url(url)
                .build();
            try {
                long fileLength = 0;
                // execute() blocks this background thread; an IOException here or while reading is
                // caught below and ends in status 1.
                Response response = client.newCall(request).execute();
                if (response != null && response.isSuccessful()) {
                    // The body's content length is the divisor for the percent and the first
                    // progress value.
                    fileLength = response.body().contentLength();
                    long downloadFileLength = 0;
                    is = response.body().byteStream();
                    saveFile = new RandomAccessFile(file, "rw");
                    // Truncates any earlier content at the path so a shorter download does not
                    // keep trailing bytes from an older file.
                    saveFile.setLength(0);
                    byte[] bytes = new byte[1024];
                    int len;
                    while ((len = is.read(bytes)) != -1) {
                        if (aborted) {
                            return 3;
                        }
                        if (cancelled) {
                            return 2;
                        }
                        downloadFileLength += len;
                        saveFile.write(bytes, 0, len);
                        // The multiplication is done in long before dividing, which keeps
                        // precision and avoids int overflow on large files; 2048 of 10240 bytes
                        // gives 2048*100/10240 = 20.
                        int progress = (int) (downloadFileLength * 100 / fileLength);
                        // The values reach onProgressUpdate on the main thread in the order total,
                        // downloaded, percent.
                        publishProgress((int) fileLength, (int) downloadFileLength, progress);
                    }
                    response.body().close();
                    return 0;
                } else if (response != null) {
                    response.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on each exit from the try, including the success return, so the stream and
                // file are closed on those paths; errors while closing are only printed.
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (saveFile != null) {
                        saveFile.close();
                    }
                    if (aborted) {
                        file.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reached after an unsuccessful response or a caught IOException.
            return 1;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            int progress = values[2];
            // Forwards only rises in the percent, so several chunks that all compute to 20 give
            // one onProgress call; because lastProgress starts at 0, a 0% value is never
            // forwarded.
            if (progress > lastProgress) {
                listener.onProgress(values[0], values[1], values[2]);
                lastProgress = progress;
            }
        }

        @Override
        protected void onPostExecute(Integer status) {
            // Status codes not listed below are treated as failure.
            switch (status) {
                case 0:
                    listener.onSuccess();
                    break;
                case 1:
                    listener.onFailure();
                    break;
                case 2:
                    listener.onCancel();
                    break;
                case 3:
                    listener.onAbort();
                    break;
                default:
                    listener.onFailure();
                    break;
            }
        }
    }

    /**
     * Receives the events of one download; the progress, cancel and abort hooks default to doing
     * nothing, and progress, success and failure are called on the main thread through the task.
     */
    public static abstract class DownloadListener {
        public void onProgress(int contentLength, int downloadLength, int percent) {
        }

        public void onCancel() {
        }

        public void onAbort() {
        }

        public abstract void onSuccess();

        public abstract void onFailure();
    }
}
