/*
 * A small stand-in, written for this project, for the outside updater library (no registry serves
 * that library). It has only the members this app calls.
 */
package com.github.snowdream.android.app.updater;

import com.github.snowdream.android.app.downloader.DownloadTask;

/**
 * Hears the outcome of UpdateManager.check on the main thread: onStart, then onShowUpdateUI or
 * onShowNoUpdateUI, then onFinish.
 */
public abstract class AbstractUpdateListener {

    public abstract void ExitApp();

    public abstract void onShowUpdateUI(UpdateInfo info);

    public abstract void onShowNoUpdateUI();

    public abstract void onShowUpdateProgressUI(UpdateInfo info, DownloadTask task, int progress);

    public void onStart() {
    }

    public void onFinish() {
    }
}
