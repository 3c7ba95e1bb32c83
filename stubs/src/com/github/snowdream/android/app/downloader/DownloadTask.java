/*
 * A small stand-in, written for this project, for the outside updater library's DownloadTask
 * (no registry serves that library). Nothing is downloaded here: the type only lets
 * AbstractUpdateListener.onShowUpdateProgressUI keep its signature.
 */
package com.github.snowdream.android.app.downloader;

public class DownloadTask {
}
