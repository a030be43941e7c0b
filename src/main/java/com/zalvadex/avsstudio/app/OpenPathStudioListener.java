package com.zalvadex.avsstudio.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Studio menu listener bound to one fixed file path, opened in the chart editor on every click.
 */
final class OpenPathStudioListener implements ActionListener {
    
    private AVSStudio studio;
    private String path;
    
    OpenPathStudioListener(AVSStudio studio, String path) {
        this.studio = studio;
        this.path = path;
    }

    public final void actionPerformed(ActionEvent event) {
        studio.openRecentFile(path);
    }
}
