/*
 * Declares a single cancel operation for work a caller can stop.
 */
package com.zalvadex.avsstudio.view.model;

public interface Cancellable {
    
    void cancel();
    
}
