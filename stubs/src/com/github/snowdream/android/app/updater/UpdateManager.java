/*
 * A small stand-in, written for this project, for the outside updater library (no registry serves
 * that library). It has only the members this app calls.
 */
package com.github.snowdream.android.app.updater;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Xml;

import com.github.snowdream.android.app.downloader.DownloadTask;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks for a newer version. check() fetches the XML update file at the check url on a worker
 * thread, for example
 * &lt;update&gt;&lt;packageName&gt;a.b&lt;/packageName&gt;&lt;versionCode&gt;2&lt;/versionCode&gt;&lt;versionName&gt;1.1&lt;/versionName&gt;&lt;/update&gt;,
 * and reports on the main thread. An update is found when the file's versionCode is higher than
 * the installed app's and, with checkPackageName, its packageName is the app's. A fetch or parse
 * failure counts as no update. Nothing is downloaded.
 */
public class UpdateManager {

    private static final String TAG = "UpdateManager";
    private static final int TIMEOUT_MS = 15000;

    public UpdateManager(Context context) {
    }

    /** Checks, and tells a found update in a dialog that names the new version. */
    public void check(Context context, UpdateOptions options) {
        check(context, options, new DialogUpdateListener(context));
    }

    public void check(final Context context, final UpdateOptions options,
            final AbstractUpdateListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final UpdateInfo info = fetch(options.getCheckUrl());
                final boolean found = info != null && isNewer(context, options, info);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart();
                        if (found) {
                            listener.onShowUpdateUI(info);
                        } else {
                            listener.onShowNoUpdateUI();
                        }
                        listener.onFinish();
                    }
                });
            }
        }, "UpdateManager").start();
    }

    private static boolean isNewer(Context context, UpdateOptions options, UpdateInfo info) {
        int installed;
        try {
            installed = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Log.w(TAG, "installed version unknown", e);
            return false;
        }
        if (options.shouldCheckPackageName()
                && !context.getPackageName().equals(info.getPackageName())) {
            return false;
        }
        return info.getVersionCode() > installed;
    }

    /** Returns the announced version, or null when the file cannot be fetched or read. */
    private static UpdateInfo fetch(String checkUrl) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(checkUrl).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                return parse(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.w(TAG, "update check failed: " + checkUrl, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static UpdateInfo parse(InputStream in) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        String packageName = null;
        String versionCode = null;
        String versionName = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("packageName".equals(name)) {
                packageName = parser.nextText().trim();
            } else if ("versionCode".equals(name)) {
                versionCode = parser.nextText().trim();
            } else if ("versionName".equals(name)) {
                versionName = parser.nextText().trim();
            }
        }
        if (versionCode == null) {
            return null;
        }
        return new UpdateInfo(packageName, Integer.parseInt(versionCode), versionName);
    }

    /** Used when check() is given no listener: a found update is told in a dialog. */
    private static class DialogUpdateListener extends AbstractUpdateListener {

        private final Context mContext;

        DialogUpdateListener(Context context) {
            mContext = context;
        }

        @Override
        public void ExitApp() {
        }

        @Override
        public void onShowUpdateUI(UpdateInfo info) {
            new AlertDialog.Builder(mContext)
                    .setTitle("Update")
                    .setMessage("A new version is available: " + info.getVersionName())
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }

        @Override
        public void onShowNoUpdateUI() {
        }

        @Override
        public void onShowUpdateProgressUI(UpdateInfo info, DownloadTask task, int progress) {
        }
    }
}
