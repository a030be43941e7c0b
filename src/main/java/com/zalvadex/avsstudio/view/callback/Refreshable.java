/*
 * Callback with a single refresh action that takes no arguments and returns nothing.
 */
package com.zalvadex.avsstudio.view.callback;

public interface Refreshable {
    public void refresh();
}
