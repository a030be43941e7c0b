/*
 * A background thread that writes a track's MP3 into outputDir as programNN.mp3. In UPLOAD mode,
 * for a track not yet on air, it first copies the current target file into the backup directory,
 * unless a backup already exists, and marks the track on air. It then overwrites the target with
 * the generated file in UPLOAD mode, or with the backup otherwise. A stop flag, set from another
 * thread through requestStop or abort, is checked after each chunk. A stop during the overwrite
 * copies the backup back, and progress goes to the optional dialog.
 */
package com.zalvadex.avsstudio.controler;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.avsstudio.model.Track;
import com.zalvadex.avsstudio.view.callback.SyncMode;
import com.zalvadex.avsstudio.view.dialog.DialogProgress;
import com.zalvadex.common.tools.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;

public class ThreadUpload2V2 extends Thread {

  private boolean finished = false;
  private boolean stopRequested = false;
  private Track track;
  private String outputDir;
  private DialogProgress progress;
  private SyncMode syncMode = SyncMode.UPLOAD;

  public ThreadUpload2V2(Track t, String out, DialogProgress dlg, SyncMode mode) {
    track = t;
    outputDir = out;
    progress = dlg;
    syncMode = mode;
  }

  public void run() {
    // IDs below 10 are zero-padded: 7 gives program07.mp3 and 12 gives program12.mp3. Paths are
    // built by plain concatenation, so outputDir must end with a separator.
    String fName = "program" + (track.getTrackId() < 10 ? "0":"") +  track.getTrackId() +  ".mp3";
    Log.logger.log(Level.INFO, "output = "+outputDir+fName);

    try {

	File orig = new File(outputDir+fName);
	File zaloha = new File(AppConfig.getBackupDir()+fName);

	File generatedFile = new File(AppConfig.getGeneratedDir()+fName);
	// Returns early without setting finished.
	if (!generatedFile.exists()) {
        Log.logger.log(Level.WARNING, "FileGenerate don't exists! name = "+AppConfig.getGeneratedDir()+fName
	  ); return;
    }
    byte[] buf =  new byte[65536];
    int nb = 0;
	long sizeOfGenerated = generatedFile.length();
    
       Log.logger.log(Level.INFO, "sizeOfGenerated = "+sizeOfGenerated);

	long done = 0;
    // The percentage covers both copies only when a backup is made: with a 3 MB original and a 5
    // MB generated file, the finished backup shows 100*3/8 = 37.
    long sizeOfAllData = sizeOfGenerated;
    if(!track.isOnAir() && syncMode == SyncMode.UPLOAD) { 
      if(progress!=null) progress.setMessage("Archiving original mp3");
      // An existing backup is kept and not overwritten, the on-air state is left as it is, and
      // only the overwrite step follows.
      if (zaloha.exists()) {
        Log.logger.log(Level.WARNING, "FileOrig is exists! orig = " + zaloha.getAbsolutePath());
   }
   else{
        sizeOfAllData += orig.length();
        
        Log.logger.log(Level.WARNING, "zaloha from: " + orig.getAbsolutePath());
        Log.logger.log(Level.WARNING, "zaloha to: " + zaloha.getAbsolutePath());
        
        FileInputStream far = new FileInputStream(orig);
           FileOutputStream fow = new FileOutputStream(zaloha, false);
    
           if(progress!=null) progress.setMessage("creating backup victory V2");
           try{
             do{
               nb = far.read(buf);
               if(nb < 0) break;
               fow.write(buf, 0 , nb);
           
               done += nb;
               if(progress!=null)
                 progress.setProgress((int) (100*done/sizeOfAllData));
               if(stopRequested){
                 break;
               }
             }
             while(nb>=buf.length);
            far.close();
            fow.close();

           // A stopped backup is deleted, so a later run makes the backup again.
           if(stopRequested){
             zaloha.delete();
           }
           else{
             track.setOnAir(true);
             track.reload();
           }

            }
         catch(IOException ce)
          {
            ce.printStackTrace();
            // A failed backup is deleted and stopRequested is set, which skips the overwrite
            // below.
            zaloha.delete();
            stopRequested = true;
          }
   }
      
    }
    if(!stopRequested){
        Log.logger.log(Level.INFO, "start updating");
        if(progress!=null) progress.setMessage("writing to victory V2");
        FileInputStream fis;
        // In any mode other than UPLOAD, the target is restored from the backup instead of the
        // generated file.
        if(syncMode == SyncMode.UPLOAD)
          fis = new FileInputStream(generatedFile);
        else
          fis = new FileInputStream(zaloha);

        FileOutputStream fos = new FileOutputStream(orig, false);
        try{
          do{
            nb = fis.read(buf);
            if(nb < 0) break;
            
            fos.write(buf, 0 , nb);
            done += nb;
            if(progress!=null)
              progress.setProgress((int) (100*done/sizeOfAllData));

            if(stopRequested){
              Log.logger.log(Level.INFO, "soft stop");
              break; 
            }
             Log.logger.log(Level.INFO, "nb = "+nb);
           } while(nb>=buf.length);
           Log.logger.log(Level.INFO, "3");
           fis.close();
           Log.logger.log(Level.INFO, "4");
           fos.close();
           Log.logger.log(Level.INFO, "update finnished");
           if(progress!=null)
             progress.setMessage("Victory v2 updated succesfully!");

           // After a stop, the target holds a partial copy, so it is rebuilt from the backup when
           // one exists.
           if(stopRequested){
             if (!zaloha.exists()) {
               Log.logger.log(Level.WARNING, "FileOrig not exists! Not possible to recovery V2 to orig = "+
                 zaloha.getAbsolutePath()
               );
             }
             else{

              
              Log.logger.log(Level.INFO, "zaloha from: " + orig.getAbsolutePath());
              Log.logger.log(Level.INFO, "zaloha to: " + zaloha.getAbsolutePath());

              FileInputStream far = new FileInputStream(zaloha);
           FileOutputStream fow = new FileOutputStream(orig, false);

           try{
             do{
               nb = far.read(buf);
               if(nb < 0) break;
               fow.write(buf, 0 , nb);
           
               done -= nb*((double)done/zaloha.getTotalSpace());
               if(progress!=null)
                 progress.setProgress((int) (100*done/sizeOfAllData));
             }
             while(nb>=buf.length);
            far.close();
            fow.close();
            }
         catch(IOException ce)
          {
            ce.printStackTrace();
          }
             }
           }
    
      }
      catch(IOException e)
      {
        e.printStackTrace();
      }

    }
	}
        catch(FileNotFoundException err){err.printStackTrace();}
    Log.logger.log(Level.INFO, "end");
    finished = true;
    // The dialog is closed here only after a stop; otherwise closing it is left to the caller.
    if(this.stopRequested)
      progress.closeDialog();
  }



  /**
   * Once run has finished, closes the dialog directly; before that, it only sets the flag, and run
   * closes the dialog when it ends.
   */
  public final void requestStop(){
    if(finished){
      progress.closeDialog();
      return;
    }
    stopRequested = true;
  }
  /**
   * Closes the dialog at once, while an unfinished copy goes on until its next check of
   * stopRequested.
   */
  public final void abort(){
    if(!finished)
      stopRequested = true;
    progress.closeDialog();
  }

  public static void main(String[] args) {
  }


}
