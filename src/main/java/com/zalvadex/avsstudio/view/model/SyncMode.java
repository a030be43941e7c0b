package com.zalvadex.avsstudio.view.model;

/**
 * Mode passed to {@link MainView#runSync}.
 */
public enum SyncMode {
    /**
     * RESTORE and UPLOAD choose the direction of a sync run.
     */
    RESTORE, UPLOAD
}
