/*
 * Nothing is stored: queued and finished downloads are forgotten when the process ends, unlike the
 * real Fetch, which keeps them in a database and can resume them after a restart.
 */
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;

import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stand-in for the Fetch2 download manager, which can't be had here. A small working
 * replacement: enqueue downloads the request's URL with OkHttp on a background thread (at most
 * the configured number at once) into the request's file. The enqueue callbacks and the listener
 * callbacks run on the main thread, as in the real library: onAdded, onQueued, onStarted,
 * onProgress (every 2 s and once at the end), then onCompleted, or onError when the server
 * answers with a non-2xx status or the transfer fails. A partly written file is left as it is.
 */
public class Fetch {

    /** Interval between onProgress calls, the real library's default. */
    private static final long PROGRESS_INTERVAL_MILLIS = 2000;

    /** Files being downloaded in this process; a second download to one of them is refused. */
    private static final Set<String> activeFiles = new HashSet<>();

    private static final OkHttpClient client = new OkHttpClient();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<FetchListener> listeners = new CopyOnWriteArrayList<>();
    private final ThreadPoolExecutor executor;

    private Fetch(FetchConfiguration configuration) {
        executor = new ThreadPoolExecutor(configuration.downloadConcurrentLimit, configuration.downloadConcurrentLimit,
                60, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), runnable -> {
                    Thread thread = new Thread(runnable, "fetch-download");
                    thread.setDaemon(true);
                    return thread;
                });
        executor.allowCoreThreadTimeOut(true);
    }

    public static class Impl {

        /**
         * @return a new Fetch with its own listeners and download threads
         */
        public static Fetch getInstance(FetchConfiguration configuration) {
            return new Fetch(configuration);
        }
    }

    /**
     * Queues the download. func gets the request once it is queued; func2 gets the error if it is
     * refused because another download to the same file is running.
     */
    public Fetch enqueue(final Request request, final Func<Request> func, final Func<Error> func2) {
        boolean accepted;
        synchronized (activeFiles) {
            accepted = activeFiles.add(request.file);
        }
        if (!accepted) {
            mainHandler.post(() -> {
                if (func2 != null) {
                    func2.call(Error.REQUEST_WITH_FILE_PATH_ALREADY_EXIST);
                }
            });
            return this;
        }

        final Download download = new Download(request);
        mainHandler.post(() -> {
            if (func != null) {
                func.call(request);
            }
            for (FetchListener listener : listeners) {
                listener.onAdded(download);
            }
            for (FetchListener listener : listeners) {
                // This always reports that the download is not waiting on the network and never
                // calls onWaitingNetwork; the real Fetch holds a download back while no connection
                // matches its NetworkType.
                listener.onQueued(download, false);
            }
        });
        executor.execute(() -> {
            try {
                download(download);
            } finally {
                synchronized (activeFiles) {
                    activeFiles.remove(request.file);
                }
            }
        });
        return this;
    }

    public Fetch addListener(FetchListener listener) {
        listeners.add(listener);
        return this;
    }

    /**
     * Runs on a download thread.
     */
    private void download(final Download download) {
        mainHandler.post(() -> {
            for (FetchListener listener : listeners) {
                listener.onStarted(download, Collections.emptyList(), 1);
            }
        });

        long start = System.currentTimeMillis();
        try {
            // A plain GET with no Range header, so every download starts again from byte 0; the
            // real Fetch resumes a partly written file.
            okhttp3.Request httpRequest = new okhttp3.Request.Builder().url(download.request.url).build();
            try (Response response = client.newCall(httpRequest).execute()) {
                if (!response.isSuccessful()) {
                    reportError(download, Error.REQUEST_NOT_SUCCESSFUL,
                            new Exception("HTTP " + response.code() + " " + response.message()));
                    return;
                }
                ResponseBody body = response.body();
                download.total = body.contentLength();

                File file = new File(download.request.file);
                File dir = file.getParentFile();
                if (dir != null) {
                    dir.mkdirs();
                }
                long lastReport = start;
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        download.downloaded += read;
                        long now = System.currentTimeMillis();
                        if (now - lastReport >= PROGRESS_INTERVAL_MILLIS) {
                            lastReport = now;
                            reportProgress(download, start, now);
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            reportError(download, Error.FILE_NOT_CREATED, e);
            return;
        } catch (Exception e) {
            reportError(download, Error.UNKNOWN, e);
            return;
        }

        reportProgress(download, start, System.currentTimeMillis());
        mainHandler.post(() -> {
            for (FetchListener listener : listeners) {
                listener.onCompleted(download);
            }
        });
    }

    private void reportProgress(final Download download, long start, long now) {
        final long downloaded = download.downloaded;
        final long bytesPerSecond = downloaded * 1000 / Math.max(1, now - start);
        final long eta;
        if (download.total < 0) {
            eta = -1;
        } else if (bytesPerSecond == 0) {
            eta = download.total == downloaded ? 0 : -1;
        } else {
            eta = (download.total - downloaded) * 1000 / bytesPerSecond;
        }
        mainHandler.post(() -> {
            for (FetchListener listener : listeners) {
                listener.onProgress(download, eta, bytesPerSecond);
            }
        });
    }

    private void reportError(final Download download, final Error error, final Throwable throwable) {
        mainHandler.post(() -> {
            for (FetchListener listener : listeners) {
                listener.onError(download, error, throwable);
            }
        });
    }
}
