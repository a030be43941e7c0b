package com.zalvadex.avsstudio.model;

import com.zalvadex.avsstudio.app.AppConfig;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public final class AvsFileFilter extends FileFilter {
    
	
    public final static CharSequence AVS_EXTENSION = ".avs";

    //Vraci true, pokud nazev souboru obsahuje .avs nebo je to adresar
    @Override
    public final boolean accept(File f) {
        // Matches ".avs" anywhere in the name, not only at the end, and always accepts directories
        // so folders can be browsed.
        if (f.getName().contains(AVS_EXTENSION) || f.isDirectory()) {
            return true;
        } else {
            return false;
        }
    }

     //Vraci nazev filtru
    @Override
    public final String getDescription() {
        return AppConfig.getTranslations().translate("AVS_files");
    }
    
}
