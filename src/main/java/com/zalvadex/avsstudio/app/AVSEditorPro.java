/*
 * Starts the pro editor. It returns at once if AppConfig reports a running instance, otherwise it
 * sets the shared flags and name. It then opens the editor, passing the first argument as a path
 * when one is given.
 */
package com.zalvadex.avsstudio.app;

public class AVSEditorPro extends JChartAVSEdit {

	public AVSEditorPro() {
		super();
	}
  
    private AVSEditorPro(String path) {
		super(path);
	}

	public static void main(String[] args) {
		if (AppConfig.checkAlreadyRunning()) return;
		AppConfig.debugMode = true;
		AppConfig.strictMode = true;
		AppConfig.verbose = false;
		AppConfig.APP_NAME = "AVS editor pro " + AppConfig.APP_VERSION;
		AppConfig.lastMessage = "http://www.vendor.example/dl23/update.exe";
		JChartAVSEdit app;
		if (args.length>0) app = new AVSEditorPro(args[0]);
		else app = new AVSEditorPro();
		app.setVisible(true);
	}
  
}
