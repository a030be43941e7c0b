package com.zalvadex.serial;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.common.tools.Log;

import java.io.File;
import java.util.logging.Level;

/**
 * Firmware check run after the glasses are unlocked and before '6' is sent; the caller waits
 * while uploading is true. This version ships no firmware image, so the check only reports
 * whether an image named by the config key "firmware" is present; nothing is written to the
 * glasses.
 */
public final class UploadFirmware {

    /** true while the check runs */
    public volatile boolean uploading = false;

    public void upload(SerialConnection link, ScanListener listener) {
        uploading = true;
        try {
            String name = AppConfig.config == null ? null : AppConfig.config.getProperty("firmware");
            if (name == null || name.length() == 0 || !new File(name).isFile()) {
                Log.logger.log(Level.INFO, "Firmware test - no new firmware");
                return;
            }
            Log.logger.log(Level.WARNING, "Firmware " + name + " found, upload to the glasses is not supported");
        } finally {
            uploading = false;
        }
    }
}
