/*
 * Copies a channel's generated mp3 onto a device path, or copies the archived original back there,
 * on a background thread that reports progress to an optional view. When uploading a channel whose
 * original is not yet archived, it first copies the device file to the local original path and
 * marks the channel archived. The softStop flag is set from outside through cancel or closing, and
 * the copy loops check it after every block. After a write that was stopped, the original is
 * copied back to the device if it exists. isDone is set only when run ends without a soft stop,
 * and cancel uses it to choose between closing the view and requesting a stop.
 */
package com.zalvadex.avsstudio.controler;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.model.Channel;
import com.zalvadex.avsstudio.view.interf.IAppControl;
import com.zalvadex.common.tools.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;

public class ThreadUpload2V2 extends Thread implements IProgressControl
{
	private Channel channel;
	private String victory2Path;
	private IProgressView progressView;
	private boolean isDone = false;
	/**
	 * Polled after each block by the copy loops and read again at the end of run to choose between
	 * closing the view and marking the thread done.
	 */
	private boolean softStop = false;
	private IAppControl.UploadTo upTo = IAppControl.UploadTo.UPLOAD;
	
	public ThreadUpload2V2(Channel channel, String victory2Path, IProgressView progressView, IAppControl.UploadTo upTo)
	{
		this.channel = channel;
		this.victory2Path = victory2Path;
		this.progressView = progressView;
		this.upTo = upTo;
	}
	public void run()
	{
		
		// Indexes below 10 get a leading zero: index 7 gives "program07.mp3" and index 12 gives
		// "program12.mp3". The directory strings are joined by plain concatenation, so each needs
		// a trailing separator.
		String output = "program" + (channel.getIdx() < 10 ? "0" : "") + channel.getIdx() + ".mp3";
		Log.logger.log(Level.INFO, "output = " + victory2Path + output);
        try
        {
            File fileVictory2 = new File(victory2Path + output);
            File fileOrig = new File(Config.getOriginalPath() + output);
            File fileGenerate = new File(Config.getGeneratedPath() + output);
            // The generated file is checked in both modes, including restore. Without it the
            // thread returns at once without setting done or closing the view.
            if (!fileGenerate.exists())
            {
            	Log.logger.log(Level.WARNING, "FileGenerate don't exists! name = " + Config.getGeneratedPath() + output);
            	return;
            }
            byte[] data = new byte[65536];
            int count, offset = 0;
            long doneBytes = 0;
            // allBytes is the denominator for every percentage. It is the generated size when
            // uploading and the original size when restoring. A backup adds the device file's
            // size, so one bar spans both copies: a 3 MB device file and a 5 MB generated file
            // give 8 MB, and the bar is at 37% once the backup is done.
            long allBytes = fileGenerate.length();
            Log.logger.log(Level.INFO, "sizeOfGenerated = " + allBytes);
	        if (upTo == IAppControl.UploadTo.RESTORE)
	        	allBytes = fileOrig.length();

            if (channel.isOriginalArchived() == false && (upTo == IAppControl.UploadTo.UPLOAD))
            {
            	if (progressView != null)
            		progressView.setLbl(Config.getSrb().getString("Archivingoriginalmp3"));
            	// An original file that is already present is kept as it is, and the channel's
            	// archived flag is left false.
            	if (fileOrig.exists())
            	{
                	Log.logger.log(Level.WARNING, "FileOrig is exists! orig = " + fileOrig.getAbsolutePath());
            	}
            	else
            	{
            		// back up the current file on the device before overwriting it
                	allBytes += fileVictory2.length();
                	Log.logger.log(Level.WARNING, "zaloha from: " + fileVictory2.getAbsolutePath());
                	Log.logger.log(Level.WARNING, "zaloha to: " + fileOrig.getAbsolutePath());
        			FileInputStream in = new FileInputStream(fileVictory2);
        			FileOutputStream out = new FileOutputStream(fileOrig, false);
            		if (progressView != null)
            			progressView.setLbl("creating backup victory V2");
                    try {
                        // Each pass copies up to 64 KiB. The loop ends at end of stream, on a soft
                        // stop, or after the first read that returns less than a full buffer.
                        do{
                        	count = in.read(data);
                        	if (count < 0)
                        		break;
                            out.write(data, 0, count);
                            doneBytes+=count;
                            if (progressView != null)
                            	progressView.setPercent((int)(100 * doneBytes / allBytes));
				            if (isSoftStop())
				            	break;
                        }while(count >= data.length);
                        in.close();
                        out.close();
                        // A backup that was stopped is deleted, so a partial copy is never taken
                        // for a complete original or marked as archived.
                        if (isSoftStop())
                        	fileOrig.delete();
                        else
                        {
		                	channel.setOriginalArchived(true);
		                	channel.write();
                        }
                     } catch (IOException ie) {
                       ie.printStackTrace();
                       // A failed backup sets the soft stop flag, so the write phase below is
                       // skipped and the device file is left untouched.
                       setSoftStop(true);
                       fileOrig.delete();
                    }
            	}
            }
            
            if (!isSoftStop())
            {	
		        Log.logger.log(Level.INFO, "start updating");
		        FileInputStream in;
		        if (progressView != null)
		        	progressView.setLbl(Config.getSrb().getString("writing to victory V2"));
		        // Upload writes the generated file and restore writes the archived original.
		        // Opening the output with append false truncates the device file first.
		        if (upTo == IAppControl.UploadTo.UPLOAD)
		        	in = new FileInputStream(fileGenerate);
		        else
		        	in = new FileInputStream(fileOrig);
		        FileOutputStream out = new FileOutputStream(fileVictory2, false);
		        try{
		            do {
		            	count = in.read(data);
		            	if (count < 0)
		            		break;
		                out.write(data, 0, count);
		                doneBytes+=count;
		                if (progressView != null)
		                	progressView.setPercent((int)(100 * doneBytes / allBytes));
		                if (isSoftStop())
		                {
		                	Log.logger.log(Level.INFO, "soft stop");
		                	break;
		                }
		                Log.logger.log(Level.INFO, "nb = " + count);
		            }while(count >= data.length);
		            Log.logger.log(Level.INFO, "3");
		            in.close();
		            Log.logger.log(Level.INFO, "4");
		            out.close();
		            Log.logger.log(Level.INFO, "update finnished");
	                // The label and OK button are set whenever the copy loop ends without an
	                // exception, including after a soft stop.
	                if (progressView != null)
	                {
	                	progressView.setLbl(Config.getSrb().getString("Victory v2 updated succesfully"));
		                progressView.setBtn("OK");
	                }
	                // After a stopped write, the device file is rewritten from the archived
	                // original if one exists. Otherwise it keeps the partial data.
	                if (isSoftStop())
	                {
	                	if (!fileOrig.exists())
	                	{
	                		Log.logger.log(Level.WARNING, "FileOrig not exists! Not possible to recovery V2 to orig = " + fileOrig.getAbsolutePath());
	                	}
	                	else
	                	{
		                	Log.logger.log(Level.INFO, "zaloha from: " + fileVictory2.getAbsolutePath());
		                	Log.logger.log(Level.INFO, "zaloha to: " + fileOrig.getAbsolutePath());
		        			in = new FileInputStream(fileOrig);
		        			out = new FileOutputStream(fileVictory2, false);
		                    try {
		                        do{
		                        	count = in.read(data);
		                        	if (count < 0)
		                        		break;
		                            out.write(data, 0, count);
		                            // doneBytes is reduced in proportion to its own ratio to the
		                            // total space of the partition that holds the original file,
		                            // so the percentage falls while the recovery copy runs.
		                            doneBytes-=count * ((double)doneBytes / (double)fileOrig.getTotalSpace());
		                            if (progressView != null)
		                            	progressView.setPercent((int)(100 * doneBytes / allBytes));
		                        }while(count >= data.length);
		                        in.close();
		                        out.close();
		                     } catch (IOException ie) {
		                       ie.printStackTrace();
		                    }
	                	}
	                }
		        }catch(IOException ie){
		            ie.printStackTrace();
		        }
            }
        } catch(FileNotFoundException fnf)
        {
        	fnf.printStackTrace();
        }
        Log.logger.log(Level.INFO, "end");
        // A stopped run closes the view itself. A finished run only sets done and leaves the view
        // for cancel or closing to close.
        if (isSoftStop())
        {
        		progressView.close();
        }
        else
	        setDone(true);
		}
	
	public static void main(String[] args)
	{
	}

	@Override
	public void cancel() {
    	Log.logger.log(Level.INFO, "cancel isDone = " + isDone());
		if (isDone())
			progressView.close();
		else
			setSoftStop(true);
	}
	@Override
	public void closing() {
		if (!isDone())
			setSoftStop(true);
		progressView.close();
	}
	@Override
	public void setSoftStop(boolean softStop) {
		this.softStop  = softStop;
	}
	@Override
	public boolean isSoftStop() {
		return softStop;
	}
	@Override
	public void setDone(boolean isDone) {
		this.isDone  = isDone;
	}
	@Override
	public boolean isDone() {
		return isDone;
	}

}
