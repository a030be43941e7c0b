/*
 * Starts the editor with sound-only settings in the shared static Config and opens the window,
 * passing a debug flag read from the command-line arguments.
 */
package com.zalvadex.avsstudio.app;

import com.zalvadex.sirius.app.Zobraz;

public class AVSEditorLight extends JChartAVSEdit {
    private static final long serialVersionUID = 4236075557195183740L;

    private static boolean isDebug = false;

    public AVSEditorLight() {
	super(isDebug);
    }

    public AVSEditorLight(Zobraz zobraz) {
	super(zobraz);
    }

    public static void main(String[] args) {
	Config.appName = "AVS editor light " + Config.version;
	Config.isOnlySound = true;
	Config.isAVS = false;
	Config.isLight = false;
	Config.updatePath = "http://updates.example/download/update.exe";
	// The flag must be set before construction, since the no-argument constructor hands isDebug to
	// the superclass.
	for (String ar : args) {
	    if (ar.equals("debug")) {
		isDebug = true;
	    }
	}
	new AVSEditorLight().setVisible(true);
    }
}
