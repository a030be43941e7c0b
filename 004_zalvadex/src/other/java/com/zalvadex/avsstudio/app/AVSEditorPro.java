/*
 * Starts the editor with sound-only and AVS settings in the shared static Config, then opens the
 * window. If the first command-line argument is present, it is passed to the path constructor;
 * otherwise the no-argument constructor is used.
 */
package com.zalvadex.avsstudio.app;

import com.zalvadex.sirius.app.Zobraz;

public class AVSEditorPro extends JChartAVSEdit {
    private static final long serialVersionUID = 7827841876298578566L;

    /**
     * @wbp.parser.constructor
     */
    public AVSEditorPro() {
	super();
    }

    public AVSEditorPro(Zobraz zobraz) {
	super(zobraz);
    }

    /**
     * @wbp.parser.constructor
     */
    public AVSEditorPro(String path) {
	super(path);
    }

    public static void main(String[] args) {
	// The first call sets Config.isRunning. A later call in the same JVM shows a dialog and
	// returns true, so startup is stopped.
	if (Config.testIsRunning())
	    return;
	Config.isOnlySound = true;
	Config.isAVS = true;
	Config.isLight = false;
	Config.appName = "AVS editor pro " + Config.version;
	Config.updatePath = "http://updates.example/dl23/update.exe";
	AVSEditorPro aw;
	// Only args[0] is used; any further arguments are ignored.
	if (args.length > 0) {
	    aw = new AVSEditorPro(args[0]);
	} else {
	    aw = new AVSEditorPro();
	}
	aw.setVisible(true);
    }
}
