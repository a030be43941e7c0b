/*
 * Declares a single refresh operation that callers can invoke on an object.
 */
package com.zalvadex.avsstudio.view.model;

public interface Refreshable {
    
    void refresh();
    
}
