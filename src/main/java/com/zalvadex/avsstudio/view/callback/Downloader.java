/*
 * Callback with one action, download, implemented by StudioApp.
 */
package com.zalvadex.avsstudio.view.callback;

public interface Downloader {
    public void download();
}
