/*
 * Port-scan callbacks: a port being tried, and whether the device was found.
 */
package com.zalvadex.serial;

public interface ScanListener {
    public void onPortTrying(String portName);

    public void onResult(boolean found);
}
