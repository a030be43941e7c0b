package com.zalvadex.avsstudio.controler;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvadex.avsstudio.app.AppConfig;

import org.junit.Test;

/**
 * The update check's reading of the version number the server answers.
 */
public class VersioncheckerTest {

    @Test
    public void onlyANewerNumberAsksForAnUpdate() {
        double current = Double.parseDouble(AppConfig.APP_VERSION);
        assertTrue(Versionchecker.isNewer(String.valueOf(current + 0.01) + "\n"));
        assertFalse(Versionchecker.isNewer(AppConfig.APP_VERSION));
        assertFalse(Versionchecker.isNewer(String.valueOf(current - 0.01)));
        assertFalse(Versionchecker.isNewer("<html>Not Found</html>"));
        assertFalse(Versionchecker.isNewer(null));
    }
}
