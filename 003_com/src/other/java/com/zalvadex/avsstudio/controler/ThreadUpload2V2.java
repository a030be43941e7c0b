/*
 * Copies an mp3 for one channel onto a target path on a worker thread, reporting progress and
 * honouring cancellation. Before an UPLOAD, if the channel is not yet archived and no copy exists
 * at the original path, the current target file is first copied there and the channel marked
 * archived. The write step then copies the generated file (or the setSource path) on UPLOAD, or
 * the archived original otherwise, onto the target, optionally mirroring it into a backup
 * directory. cancel and closing set the softStop flag, which the copy loops check between chunks;
 * a stop during the write restores the target from the archived original.
 */
package com.zalvadex.avsstudio.controler;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.view.interf.IAppControl.UploadTo;
import com.zalvadex.common.logging.Log;
import com.zalvadex.model.channel.ChannelModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;

public class ThreadUpload2V2 extends Thread implements IProgressControl{

	private ChannelModel channel;
	private  String victory2Path;
	private IProgressView progressView;
	private boolean isDone = false;
	private boolean softStop = false;
	/**
	 * UPLOAD writes the generated file and may archive first; RESTORE sizes progress from the
	 * original; any other value skips archiving and copies from the original.
	 */
	private UploadTo upTo = UploadTo.UPLOAD;
	/**
	 * When true, the progress view is closed at the end of upload even after a successful run.
	 */
	private boolean nonstop;
	/**
	 * Alternate input path; when null the generated path for the channel's file name is used.
	 */
	private String source = null;
	private String backupPath;
	
	public ThreadUpload2V2(ChannelModel channel,String victory2Path,IProgressView progressView,UploadTo upTo,boolean nonstop) {
		this.channel = channel;
		this.victory2Path = victory2Path;
		this.progressView = progressView;
		this.upTo = upTo;
		this.nonstop = nonstop;
		
	}
	
	
	/**
	 * Runs the whole transfer on this thread when started with start(); calling upload directly
	 * runs it on the caller instead.
	 */
	@Override
	public void run() {
		upload();
	}
	
	
	public void upload()
	{
		
		// Name from the channel index padded to two digits: index 7 gives program07.mp3, or
		// session07.mp3 when Config.isV3 is set; index 12 gives program12.mp3.
		String outputFileName = ((Config.isV3)?"session":"program")+((channel.getIdx()<10)?"0":"")+channel.getIdx()+".mp3";
		
		Log.logger.log(Level.INFO,"output = "+victory2Path+outputFileName);
		
		
		try {
			File fileV2 = new File(victory2Path+outputFileName);
			File fileOrig = new File(Config.getOriginalPath()+outputFileName);
			String pathname;
			if(source == null)
			{
			 pathname = Config.getGeneratedPath()+outputFileName;
			}
			else
			{
				pathname = source;
			}
			File fileGenerated = new File(pathname);
			
			// Missing input ends the method at once, before the final block, so neither done nor
			// close is signalled.
			if(!fileGenerated.exists())
			{
				Log.logger.log(Level.WARNING,"FileGenerate don't exists! name = "+pathname);
				return;
			}
			
			byte buffer[] = new byte[1024*64];
			int nbytes=0;
			
			long sizeOfGenerated = fileGenerated.length();
			Log.logger.log(Level.INFO,"sizeOfGenerated = "+sizeOfGenerated);
			long movedSize = 0;
			// Progress total is the input size, or the original's size on RESTORE, plus the
			// target's size when it is archived first; percent is movedSize*100/allSize.
			long allSize = sizeOfGenerated;
			if(upTo == UploadTo.RESTORE)
			{
				allSize = fileOrig.length();
			}
			
			// Archiving runs only for a channel not yet archived and never overwrites an existing
			// original file.
			if(!channel.isOriginalArchived() && upTo == UploadTo.UPLOAD)
			{
				if(progressView!=null)progressView.setLbl(Config.getSrb().getString("Archivingoriginalmp3"));
				if(fileOrig.exists())
				{
					Log.logger.log(Level.WARNING,"FileOrig is exists! orig = "+fileOrig.getAbsolutePath());
				}
				else
				{
					allSize+=fileV2.length();
					
					Log.logger.log(Level.WARNING,"zaloha from: "+fileV2.getAbsolutePath());
					Log.logger.log(Level.WARNING,"zaloha to: "+fileOrig.getAbsolutePath());
					
					FileInputStream fv2s = new FileInputStream(fileV2);
					FileOutputStream fOrig = new FileOutputStream(fileOrig,false);
					
					if(progressView!=null) progressView.setLbl("creating backup victory V2");
					
					try {
						// The copy continues only while a read fills the whole 64 KiB buffer, so
						// the first shorter read is treated as the last chunk; softStop is checked
						// after each chunk.
						do
						{
							nbytes = fv2s.read(buffer);
							if(nbytes < 0) break;
							fOrig.write(buffer,0,nbytes);
							movedSize+=nbytes;
							if(progressView!=null) progressView.setPercent((int)(movedSize*100/(allSize)));
						}while(!isSoftStop() && nbytes >= buffer.length);
						fv2s.close();
						fOrig.close();
						
						
						// A stop mid-copy deletes the partial original so a later run archives
						// again; only a full copy marks the channel archived.
						if(isSoftStop())
						{
							fileOrig.delete();
						}
						else
						{
							channel.setOriginalArchived(true);
						}
					
					} catch (IOException e) {
						e.printStackTrace();
						fileOrig.delete();
						// A failed backup deletes the partial copy and sets softStop, so the write
						// step below is skipped.
						setSoftStop(true);
					}
					
				}
			}
			
			{
				if(!isSoftStop())
				{
					Log.logger.log(Level.INFO,"start updating");
					
					if(progressView!=null) progressView.setLbl(Config.getSrb().getString("writing to victory V2"));
					
					FileInputStream fis;
					if(upTo == UploadTo.UPLOAD)
					{
						fis = new FileInputStream( fileGenerated);
					}
					else
					{
						fis = new FileInputStream( fileOrig);
					}
					FileOutputStream fos = new FileOutputStream(fileV2,false);
					
					FileOutputStream fosBackup = null;
					
					// When a backup directory is set, each chunk is also written to a same-named
					// file there.
					if(backupPath!=null)
					{
						//vytvorenie suboru do backupu
						File fileV2Backup = new File(backupPath+"/"+outputFileName);
						fosBackup = new FileOutputStream(fileV2Backup,false);
					}
					
					
					try {
						do
						{
							nbytes = fis.read(buffer);
							if(nbytes < 0) break;
							
							fos.write(buffer,0,nbytes);
							
							if(fosBackup!=null)
							{
								fosBackup.write(buffer,0,nbytes);
							}
							
							
							// movedSize carries on from the archiving step, so one bar covers both
							// copies.
							movedSize+=nbytes;
							if(progressView!=null)progressView.setPercent((int)(movedSize*100/(allSize)));
							if(isSoftStop())
							{
								Log.logger.log(Level.INFO,"soft stop");
								break;
							}
						}while(nbytes >= buffer.length);
						Log.logger.log(Level.INFO,"3");
						fis.close();
						Log.logger.log(Level.INFO,"4");
						fos.close();
						
							Log.logger.log(Level.INFO,"update finnished");
							if(progressView!=null)
							{
								progressView.setLbl(Config.getSrb().getString("Victory v2 updated succesfully"));
								progressView.setBtn("OK");
							}
						
						
						
						// After a stop the half-written target is overwritten from the original
						// when one exists; with no original only a warning is logged.
						if(isSoftStop())
						{
							
							if(!fileOrig.exists())
							{
								Log.logger.log(Level.WARNING,"FileOrig not exists! Not possible to recovery V2 to orig = "+fileOrig.getAbsolutePath());
							}
							else
							{
								
								Log.logger.log(Level.INFO,"zaloha from: "+fileV2.getAbsolutePath());
								Log.logger.log(Level.INFO,"zaloha to: "+fileOrig.getAbsolutePath());
								
								FileInputStream fv2s = new FileInputStream(fileOrig);
								FileOutputStream fOrig = new FileOutputStream(fileV2,false);
								try {
									do
									{
										nbytes = fv2s.read(buffer);
										if(nbytes < 0) break;
										fOrig.write(buffer,0,nbytes);
										
										double div =((double)movedSize)/((double)fileOrig.getTotalSpace());
										
										movedSize-=nbytes*div;
										if(progressView!=null) progressView.setPercent((int)(movedSize*100/(allSize)));
									}while(nbytes >= buffer.length);
									fv2s.close();
									fOrig.close();
									
									
									if(isSoftStop())
									{
										Log.logger.log(Level.INFO,"V2 recovered from orig");
									}
								
								} catch (IOException e) {
									e.printStackTrace();
								}
								
							}
							
						}
						
						
					} catch (IOException e) {
						
						e.printStackTrace();
					}
					
				}
			}
			
			
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
		}
		
		
		Log.logger.log(Level.INFO,"end");
		// A stopped run closes the view; a finished one only marks done, leaving the view open for
		// its OK button unless nonstop closes it below.
		if(isSoftStop())
		{
			progressView.close();
		}
		else
		{
			this.setDone(true);
		}
		
		if(nonstop)
		{
			progressView.close();
		}
		
		
	}
	
	
	public static void main(String[] args) {
		
	}
	


	@Override
	public void cancel() {
		// Before completion a cancel only requests a stop, which takes effect after the current
		// chunk; after completion it closes the view.
		Log.logger.log(Level.INFO,"cancel isDone = "+isDone());
		if(isDone())
		{
			progressView.close();
		}
		else
		{
			this.setSoftStop(true);
		}
		 
	}


	@Override
	public void closing()
	{
		// Window closing always closes the view, and also requests a stop if the transfer is still
		// running.
		if(!isDone())setSoftStop(true);
		progressView.close();
	}
	
	public void setSoftStop(boolean softStop) {
		this.softStop = softStop;
	}
	public boolean isSoftStop() {
		return softStop;
	}


	public void setDone(boolean isDone) {
		this.isDone = isDone;
	}


	public boolean isDone() {
		return isDone;
	}


	/**
	 * Call before start; upload reads it once to choose the input file.
	 */
	public void setSource(String source) {
		this.source = source;
	}


	/**
	 * Directory for an extra copy of the written file, named like the target; call before start.
	 */
	public void setBackupPath(String backupPath) {
		this.backupPath = backupPath;
	}
	
}
