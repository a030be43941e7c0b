/*
 * Starts the sound-only editor window. main fills the shared static Config with the application
 * name, feature flags, update location and home directory. It then scans the arguments for "debug"
 * before building the frame.
 */
package com.zalvadex.avsstudio.app;

import com.zalvadex.sirius.app.Zobraz;

public class AVSEditorLight extends JChartAVSEdit {

	private static final long serialVersionUID = 4236075557195183740L;

	private static boolean isDebug = false;
	

	/**
	 * Passes the static isDebug flag to the superclass, so main must set that flag before it calls
	 * this constructor.
	 */
	public AVSEditorLight() {
		super(isDebug);
	}

	public AVSEditorLight(Zobraz zobraz) {
		super(zobraz);
	}
	
	public static void main(String[] args) {
		Config.appName = "AVS editor light "+Config.version;
		Config.isOnlySound = true;
		Config.isAVS = false;
		Config.isLight = false;
		Config.updatePath = "http://www.vendor.example/download/update.exe";
		Config.setHomePath("avseditor");
		
		for(String arg : args){
			if(arg.equals("debug"))
				isDebug = true;
		}				
		
		AVSEditorLight avsEditor = new AVSEditorLight();
		avsEditor.setVisible(true);
	}
}
