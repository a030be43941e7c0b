/*
 * Sets the shared AppConfig name and flags for the light editor, then opens its window. A "debug"
 * argument turns on the flag passed to the superclass constructor.
 */
package com.zalvadex.avsstudio.app;

public class AVSEditorLight extends JChartAVSEdit {

    private static boolean debugMode2 = false;

    public AVSEditorLight() {
        super(debugMode2);
    }

    public static void main(String[] args) {
        AppConfig.APP_NAME = "AVS editor light " + AppConfig.APP_VERSION;
        AppConfig.debugMode = true;
        AppConfig.strictMode = false;
        AppConfig.verbose = false;
        AppConfig.lastMessage = "http://www.vendor.example/download/update.exe";
        // This must run before construction, because the constructor reads debugMode2.
        for (String arg : args) {
            if (arg.equals("debug")) {
                debugMode2 = true;
            }
        }
        AVSEditorLight app = new AVSEditorLight();
        app.setVisible(true);
    }
}
