/*
 * Batch-renders numbered .avs programs to mp3 files. For each number it opens the program into a
 * fresh DataXY, appends one point to series 1 and 2, and calls generateData with a progress
 * dialog. initConfig runs first: it loads the properties, sets the default locale (falling back to
 * "cs"), and hands config and the bundle to Config. main runs only generate4Victory2;
 * generateDVD4Victory1 also passes one spoken session wav per program.
 */
package com.zalvadex.common.tools;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.model.DataXY;
import com.zalvadex.avsstudio.model.SoftResourceBundle;
import com.zalvadex.avsstudio.view.dialog.DialogProgress;

import java.awt.FlowLayout;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.JProgressBar;

/**
  Generating mp3 programs for DVD
  
 */

public class GenerateDVD {
	
	
	/**
	 * Replaced on every loop pass, so it holds only the current program.
	 */
	private static DataXY dataxy;
	
    
	 public static Properties config;
	 public final static String CONFIG_NAME  		= "config.properties";
	 /**
	  * Never assigned here, so initConfig hands null to Config.setSrb.
	  */
	 public static SoftResourceBundle srb = null;
	
	/**
	  Generating mp3 programs for DVD
	  
	 */

	 public static void main(String args[]){
			generate4Victory2();
	 }
	
private static void  generateDVD4Victory1(){


	// init config
	 
	initConfig();
	

	// Odd numbers from 37 to 51, which is eight programs.
	for(int i=37;i<53;i+=2){// generate programs
		String k;
		// Pads one-digit numbers, e.g. 7 becomes "07"; every number in this range already has two
		// digits.
		if (i<10) k="0"+i;else k=""+i;

	 	File f = new File("/media/truecrypt1/mp3/bryle/avs programy/program"+k+".avs");
		
        dataxy  = new DataXY();
        dataxy.createDataset(10, 10);
        dataxy.open(f);
        int s=1;
        // Adds a final point to series 1. With n = nGr, slot n gets value 50 and the old last
        // time, the old last point moves 10 earlier, and it takes the marker of the point before
        // it. For example, times 80, 100 become 80, 90, 100. This needs n >= 2 and room for index
        // n.
        dataxy.gr[s][dataxy.nGr[s]]=50;
        dataxy.time[s][dataxy.nGr[s]]=dataxy.time[s][dataxy.nGr[s]-1];
        dataxy.time[s][dataxy.nGr[s]-1]-=10;
        dataxy.marker[s][dataxy.nGr[s]-1]=dataxy.marker[s][dataxy.nGr[s]-2];
        
        s=2;
        // The same step for series 2, with value 0 and a shift of 5.
        dataxy.gr[s][dataxy.nGr[s]]=0;
        dataxy.time[s][dataxy.nGr[s]]=dataxy.time[s][dataxy.nGr[s]-1];
        dataxy.time[s][dataxy.nGr[s]-1]-=5;
        dataxy.marker[s][dataxy.nGr[s]-1]=dataxy.marker[s][dataxy.nGr[s]-2];
        
        // The counts grow only after both edits, so index nGr above meant the new free slot.
        dataxy.nGr[1]++;
        dataxy.nGr[2]++;

        
        String prog=
        		 "/media/truecrypt1/mp3/bryle/avs dvd/program"+k+".mp3";
     	     String session="/media/truecrypt1/mp3/bryle/avs dvd mluveni/en/session"+k+".wav";
		
   
    	List<String> allSession = new ArrayList<String>();
    	allSession.add(session);

    	

    	DialogProgress dialogProgress=new DialogProgress(null,true);
  		dialogProgress.getContentPane().setLayout(new FlowLayout());
  		JProgressBar jpb=dialogProgress.getJProgressBar();
  		dialogProgress.getJButtonCancel();

  		dialogProgress.pack();
  		Log.logger.log(Level.INFO, "prog:"+prog+"\nmluveni:"+session);
  		
  		// The dialog is shown only when generateData returns true. Because it is modal, setVisible
  		// blocks, so the loop waits until the dialog closes.
  		if(dataxy.generateData(dialogProgress,jpb,3,0,
    			prog,true,
    			false,
    	
    			false,allSession,1,-1)
  			){			
	
  		
  					dialogProgress.setModal(true);
  					dialogProgress.setAlwaysOnTop(true);	
  					dialogProgress.setVisible(true);
  		}
  		
	
	

	}// for

	
}//generateDVD4Victory1

private static void  generate4Victory2(){


	//init config
	 
	initConfig();
	

	// Runs from 30 to 52 inclusive, which is 23 programs.
	for(int i=30;i<=52;i++){// programs
		String k;
		if (i<10) k="0"+i;else k=""+i;

	 	File f = new File("/media/truecrypt1/mp3/bryle/avs programy/program"+k+".avs");
		
        dataxy  = new DataXY();
        dataxy.createDataset(10, 10);
        dataxy.open(f);
        int s=1;
        dataxy.gr[s][dataxy.nGr[s]]=50;
        dataxy.time[s][dataxy.nGr[s]]=dataxy.time[s][dataxy.nGr[s]-1];
        dataxy.time[s][dataxy.nGr[s]-1]-=10;
        dataxy.marker[s][dataxy.nGr[s]-1]=dataxy.marker[s][dataxy.nGr[s]-2];
        
        s=2;
        dataxy.gr[s][dataxy.nGr[s]]=0;
        dataxy.time[s][dataxy.nGr[s]]=dataxy.time[s][dataxy.nGr[s]-1];
        dataxy.time[s][dataxy.nGr[s]-1]-=5;
        dataxy.marker[s][dataxy.nGr[s]-1]=dataxy.marker[s][dataxy.nGr[s]-2];
        
        dataxy.nGr[1]++;
        dataxy.nGr[2]++;

        
        String prog=
        		 "/media/truecrypt1/mp3/bryle2/avs dvd/program"+k+".mp3";
		
   
    	// Left empty, so no session file is passed for these programs.
    	List<String> allSession = new ArrayList<String>();

    	

    	DialogProgress dialogProgress=new DialogProgress(null,true);
  		dialogProgress.getContentPane().setLayout(new FlowLayout());
  		JProgressBar jpb=dialogProgress.getJProgressBar();
  		dialogProgress.getJButtonCancel();

  		dialogProgress.pack();
  		
  		Log.logger.log(Level.INFO, "prog:"+prog);
  		

  		
  		if(dataxy.generateData(dialogProgress,jpb,3,0,
    			prog,false,
    			false,
    	
    			false,allSession,1,i)
  			){			
  		
  					dialogProgress.setModal(true);
  					dialogProgress.setAlwaysOnTop(true);	
  					dialogProgress.setVisible(true);
  		}
  		
	
	

	}// for

	
}//generate4Victory2



//Config
	
	public  static void initConfig() {

		
		  // A missing or unreadable file gives empty properties, and "new Config" is logged.
		  try {
			  config = new Properties();
			  config.load(new FileInputStream(CONFIG_NAME));
			   
		  } catch (Exception e) {
			  Log.logger.log(Level.INFO, "new Config");
			  config = new Properties();

		  }

	
		  
		  // When no locale property is set, "cs" is used.
		  Config.locale=config.getProperty("locale");
		  if (Config.locale==null)Config.locale="cs";
		  Locale.setDefault(new Locale(Config.locale));
		  
		  Config.setSrb(srb);
		  Config.setConfig(config);

	  
		Config.setSaved(true);
		
				
}//initConfig

	
	

}
