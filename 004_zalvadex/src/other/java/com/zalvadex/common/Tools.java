package com.zalvadex.common;

import com.zalvadex.common.tools.Log;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

/**
 *  Pomocne metody pouzivane v ramci celeho library
 */
public class Tools {
	


	//Nastaveni pozici dialog.
	
	public static void centerDialog(Dialog d,Frame parent){

		Dimension screenSize;
		Point zero;
		// With no parent the dialog is centred on the whole screen, otherwise on the parent's
		// bounds; e.g. parent at (100,50) size 800x600 and dialog 200x100 gives (400,300).
		if (parent==null){
			screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			zero = new Point(0,0) ;	
		}
		else{
			screenSize =parent.getSize();
			zero=parent.getLocation();
		}

		
		// Uses the dialog's current size, so it must be packed or sized before this call.
		int w = d.getWidth();
		int h = d.getHeight();
		d.setLocation(zero.x + (screenSize.width - w) / 2,
			      zero.y + (screenSize.height - h) / 2);

	
	}//centerDialog


	//Nastaveni pozici frame
	
	public static void centerFrame(Frame d){

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Point zero = new Point(0,0) ;	
		
		
		int w = d.getWidth();
		int h = d.getHeight();
		d.setLocation(zero.x + (screenSize.width - w) / 2,
			      zero.y + (screenSize.height - h) / 2);

	
	}//centerFrame
	
	// Runs the command and logs its error output.
	
	public static void command(Runtime r,String command[]){

		try {
			// Logs only command[2], so the array must have at least three elements.
			Log.logger.log(Level.INFO,command[2]);
			Process proc = r.exec(command);
			final InputStream os = proc.getInputStream();
			// stdout is drained on its own thread, so a process that writes much to it does not
			// block on a full pipe.
			new Thread() {
				public void run() {
					byte[] b = new byte[4096];
					try {
						while (os.read(b) != -1) ;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}.start();
		    InputStream es = proc.getErrorStream();
		    
		    StringBuffer buf=new StringBuffer("");
		    // Reads stderr until end of stream, which blocks until the process closes it.
		    while (true) {
	            int c = es.read();
	            if (c == -1) {
	                break;
	            }
	            buf.append((char) c);
	        }
	        Log.logger.log(Level.INFO,""+buf);
	        
		} catch (IOException e1) {
			
			e1.printStackTrace();
		}
		
	
	}//command	


}//Tools
