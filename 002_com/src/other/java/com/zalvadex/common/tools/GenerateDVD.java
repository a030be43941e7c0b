/*
 * Batch tool that loads the numbered .avs programs 30 through 52 from a fixed directory. For each
 * one it appends a point to tracks 1 and 2 and renders the result as an .mp3 with the same number
 * in a second fixed directory. Configuration is loaded once before the loop, so AppConfig's locale
 * and properties are set before any model is built or generated.
 */
package com.zalvadex.common.tools;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.avsstudio.model.DataXY;
import com.zalvadex.avsstudio.model.Translations;
import com.zalvadex.avsstudio.view.dialog.DialogProgress;

import java.awt.FlowLayout;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.JProgressBar;

public class GenerateDVD {

	/**
	 * Replaced on each loop pass, so it only ever holds the program currently being processed.
	 */
	private static DataXY model = null;
    private static Translations t = null;
	private static Properties properties;
	
	
    public GenerateDVD() {		
    }
	
    public static void main(String[] args) {
    	
		String nazev = "";
		String baseName = "/media/truecrypt1/mp3/bryle/avs programy/program";
		String fileName;
        
		loadConfig();
		
    	// Every number in this range has two digits, so the zero-padding branch is not taken here.
    	// i is also passed to generate as its last argument.
    	for (int i = 30; i <= 52; i++) {
    		
    		if (i < 10) nazev = "0" + i;
    		else nazev = ""+i;
    		
    		fileName = baseName + nazev+".avs";
			
			
	    	File f = new File(fileName);
	        
	        model = new DataXY();
	        model.allocate(10, 10);
	        model.load(f);
	        
            // Track 1 gains a point at index counts[1] with y = 50, taking the old last x, while
            // the old last point moves 10 earlier and copies params from the point before it. For
            // example, with counts[1] = 4 and x[3] = 100, x[4] becomes 100, y[4] becomes 50 and
            // x[3] becomes 90. This needs at least two points and room at index counts[1].
            model.yValues[1][model.counts[1]] = 50;
            model.xValues[1][model.counts[1]] = model.xValues[1][model.counts[1]-1];
            model.xValues[1][model.counts[1]-1] -= 10;
            model.params[1][model.counts[1]-1] = model.params[1][model.counts[1]-2];
    		
            // Track 2 gets the same treatment with y = 0 and a shift of 5.
            model.yValues[2][model.counts[2]] = 0;
            model.xValues[2][model.counts[2]] = model.xValues[2][model.counts[2]-1];
            model.xValues[2][model.counts[2]-1] -= 5;
            model.params[2][model.counts[2]-1] = model.params[2][model.counts[2]-2];
	
            // Counts grow only after both edits, because every index above relies on the old
            // counts.
            model.counts[1]++;
			model.counts[2]++;
			
        String prog_name = "/media/truecrypt1/mp3/bryle2/avs dvd/program"+nazev+".mp3";
			
        ArrayList ListStim = new ArrayList();
        
        DialogProgress progDial = new DialogProgress(null);
        progDial.getContentPane().setLayout(new FlowLayout());
        JProgressBar progressBar = progDial.getProgressBar();
        progDial.pack();
                     
        Log.logger.log(Level.INFO, "prog:"+prog_name);
                     
        // The dialog is shown modally only when generate returns true. setVisible on a modal
        // dialog blocks until it closes, so the next program waits.
        if(model.generate(progDial, progressBar, 
              3, 0, prog_name, false, false, false, ListStim, 1, i)) {
           progDial.setModal(true);
           progDial.setAlwaysOnTop(true);
           progDial.setVisible(true);
        }
		}
        
 
    }
    
	
	/**
	 * A missing or unreadable config.properties falls back to empty properties, and an absent
	 * locale key defaults to "cs".
	 */
	private static void loadConfig() {

		try {
			properties = new Properties();
	    properties.load(new FileInputStream("config.properties"));
		} catch (Exception ex) {
			
			Log.logger.log(Level.INFO, "new Config");
			properties = new Properties();
		}
    AppConfig.locale = properties.getProperty("locale");
    if (AppConfig.locale == null) AppConfig.locale = "cs";
    Locale.setDefault(new Locale(AppConfig.locale));
    AppConfig.setTranslations(t);
    
    AppConfig.setProperties(properties);
		AppConfig.setInitialized(true);
	}
    
}
