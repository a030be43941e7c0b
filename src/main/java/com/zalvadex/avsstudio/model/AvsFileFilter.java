/*
 * Limits a Swing file chooser to directories and to files whose names contain .avs.
 */
package com.zalvadex.avsstudio.model;

import com.zalvadex.avsstudio.app.AppConfig;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A FileFilter which limits the file types to .avs
 *
 */
public final class AvsFileFilter extends FileFilter {

    public final static CharSequence EXTENSION = ".avs";

    public final boolean accept(File file) {
        // The test is contains, not a suffix check, so a.avs.bak also passes.
        return (file.getName().contains(EXTENSION) || file.isDirectory());
    }

    public final String getDescription() {
        return AppConfig.getMenuModel().lookup("AVS_files");
    }
}
