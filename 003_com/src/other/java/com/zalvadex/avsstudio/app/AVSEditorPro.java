/*
 * Starts the editor with the AVS flag set, after refusing a second launch in the same JVM. Config
 * is filled first, then a frame is opened, either from the first argument or with defaults.
 */
package com.zalvadex.avsstudio.app;

import com.zalvadex.sirius.app.Zobraz;

public class AVSEditorPro extends JChartAVSEdit {

	private static final long serialVersionUID = 7827841876298578566L;

	public AVSEditorPro() {
		super();
		
	}

	public AVSEditorPro(Zobraz zobraz) {
		super(zobraz);

	}

	public AVSEditorPro(String string) {
		super(string);
		
	}

	public static void main(String[] args) {		
		// testIsRunning shows a dialog and returns true once its static flag is set; the first
		// call sets the flag and returns false.
		if(Config.testIsRunning())
			return;
		
		Config.isOnlySound = true;
		Config.isAVS = true;
		Config.isLight = false;
		
		Config.appName = "AVS editor pro " + Config.version;
		Config.updatePath = "http://www.vendor.example/dl23/update.exe";
		Config.setHomePath("avseditor");
		
		AVSEditorPro demo;
		
		// When present, the first argument goes to the String constructor; any further arguments
		// are ignored.
		if(args.length > 0){
			demo = new AVSEditorPro(args[0]);
		} else {
			demo = new AVSEditorPro();
		}
		demo.setVisible(true);
	}
}
