/*
 * Holds the application's shared model objects: a DataXY that is created on first request, plus a
 * ChannelManager and a Configuration that callers set. The latter two getters return null until
 * their setters have run.
 */
package com.zalvadex.avsstudio.model;

import com.zalvadex.config.Configuration;

/**
 * Model class of the AVSStudioApp.
 * 
 */
public class AVSModel {
    private DataXY dataXY = null;
    private ChannelManager channelManager;
    private Configuration configuration;

    public static void main(String[] args) {
    }

    /**
     * Creates the DataXY on the first call and returns that same instance afterwards; after
     * setDataXY(null), the next call creates a fresh one.
     */
    public final DataXY getDataXY() {
        if (dataXY == null) {
            dataXY = new DataXY();
        }
        return dataXY;
    }

    public final void setChannelManager(ChannelManager channelManager) {
        this.channelManager = channelManager;
    }

    public final ChannelManager getChannelManager() {
        return channelManager;
    }

    public final void setConfiguration(Configuration cfg) {
        configuration = cfg;
    }

    public final Configuration getConfiguration() {
        return configuration;
    }

    public final void setDataXY(DataXY dataXY1) {
        this.dataXY = dataXY1;
    }
}
