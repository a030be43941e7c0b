/*
 * Two modes, RESTORE and UPLOAD, passed with a track to StudioView.showModelWithMode.
 */
package com.zalvadex.avsstudio.view.callback;

public enum SyncMode {
    RESTORE,
    UPLOAD
}
