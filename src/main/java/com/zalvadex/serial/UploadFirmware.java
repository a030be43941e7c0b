package com.zalvadex.serial;

import com.zalvadex.common.tools.Log;

import java.util.logging.Level;

/**
 * Firmware check run after the glasses are unlocked and before '6' is sent; the caller waits
 * while uploading is true. The program holds no firmware image nor upload protocol, so the check
 * finds no new firmware and ends; nothing is written to the glasses.
 */
public final class UploadFirmware {

    /** true while the check runs */
    public volatile boolean uploading = false;

    /**
     * Only logs that no new firmware was found; link and listener go unused, and this method
     * leaves uploading unchanged.
     */
    public void upload(SerialConnection link, ScanListener listener) {
        Log.logger.log(Level.INFO, "Firmware test - no new firmware");
    }
}
