/*
 * Downloads a list of DownloadItems one after another on its own thread, copying each URL into its
 * local file and reporting a running byte count and status text to an optional IDownloaderControl.
 * The size counter accumulates across every file of a run. The isStop flag, set by cancel or
 * closing, ends the current copy after its next chunk and skips the remaining files. When the loop
 * ends, the view gets either a completed or a canceled notice.
 */
package com.zalvadex.market2;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.controler.IProgressControl;
import com.zalvadex.common.tools.Log;
import com.zalvadex.urltools.URLTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public final class Downloader extends Thread implements IProgressControl
{
	private List<DownloadItem> fileNames;
	private boolean isStop = false;
	private int size = 0;
	private IDownloaderControl iDownloadView;
	private boolean isUpdateOK;
	
	/**
	 * Returns true when the stream ends or a stop is requested mid-copy, so a stopped file is left
	 * partial but still counts as success; an IOException while opening or copying returns false.
	 */
	public boolean getFileFromNet(String urlname, String localFilename)
	{
		InputStream in = null;
		OutputStream out = null;
		try
		{
		
			urlTools = URLTools.createSession();
			in = urlTools.getInputStream(urlname);
			File outFile = new File(localFilename);
			Log.logger.log(Level.INFO, "start downloading " + outFile.getAbsolutePath());
			
			out = new FileOutputStream(outFile);
			byte[] data = new byte[32768];
			int read;

			// Progress is reported before the chunk is added, so it lags by one chunk; the text
			// uses integer division, e.g. a size of 65535 shows as 65kB.
			while ((read = in.read(data)) > 0)
			{
				if (iDownloadView != null)
				{
					iDownloadView.setText((Config.getSrb().getString("DownloadingSounds")) + ": " + size / 1000 + "kB");
				}
				else
				{
					Log.logger.log(Level.INFO, "readed = " + size / 1000 + "kB");
				}

				if (iDownloadView != null)
				{
					iDownloadView.setProgress(size);
				}

				size += read;
				out.write(data, 0, read);
				
				// The stop check comes after the write, so the chunk just read is saved before the
				// loop exits.
				if (isStop) break;
			}
			Log.logger.log(Level.INFO, "Download completed");
			// Reached only on success; after an IOException false is returned and the streams are
			// closed below.
			out.close();
			return true;
		}
		catch(IOException ioex)
		{
			Log.logger.log(Level.WARNING, ioex.getMessage());
			return false;
		}
		finally
		{
			try { if (in != null) in.close(); } catch (IOException e) { }
			try { if (out != null) out.close(); } catch (IOException e) { }
		}
	}
	
	private static URLTools urlTools;
	
	/**
	 * 
	 * @param fileNames
	 * @param iDownloadView
	 * @param urlTools not used
	 */
	public Downloader(List<DownloadItem> fileNames, IDownloaderControl iDownloadView, URLTools urlTools)
	{
		super("Downloader");
		this.iDownloadView = iDownloadView;
		this.fileNames = fileNames;

	}

	@Override
	public void run()
	{
		download();
	}
	
	public void download()
	{
		Log.logger.log(Level.INFO, "Start downloading: " + fileNames);
		Object sfnames[] = fileNames.toArray();
		
		// size is reset once per run, not per file: after files of 40000 and 25000 bytes the final
		// progress is 65000.
		size = 0;
		isUpdateOK = true;
		for(int i = 0; i < sfnames.length && !isStop(); i++)
		{
				Log.logger.log(Level.INFO, "getFile - " + (DownloadItem)sfnames[i]);
				// A failed file marks the run as failed, but the loop still tries the remaining
				// files.
				if(!getFileFromNet(((DownloadItem)sfnames[i]).getFrom(), ((DownloadItem)sfnames[i]).getTo()))
				{
					isUpdateOK = false;
				}
		}
		
		// A stop or any failed file leads to the canceled branch; with no view attached, neither
		// branch reports anything.
		if(!isStop && isUpdateOK)
		{
			if( iDownloadView != null)
			{
				iDownloadView.setText(Config.getSrb().getString("Download is complete"));
				iDownloadView.setProgress(size);
			}

			if( iDownloadView != null)
			{
				iDownloadView.downloadIsCompleted();
			}
		}
		else
		{
			if(iDownloadView != null)
			{
				iDownloadView.setText(Config.getSrb().getString("Download is canceled"));
				Log.logger.log(Level.INFO, "Download is canceled, isStop = " + isStop + ", isUpdateOK = " + isUpdateOK);
				iDownloadView.setProgress(0);
				iDownloadView.downloadIsCanceled();
			}
		}
	}

	public static void main(String args[])
	{
		
		String from = urlTools.getUrlName() + "getfile.jsp?ct=audio/mp3&dname=bfsounds&fname=";
		String to = "";
		Object object = null;
		DownloadItem di = new DownloadItem(from, to, object);
		List<DownloadItem> list = new ArrayList<DownloadItem>();
		list.add(di);
		Downloader d = new Downloader(list, null, URLTools.createSession());
		boolean isUpdateOK = d.getFileFromNet(
				urlTools.getUrlName() + "getfile.jsp?ct=audio/mp3&dname=bfsounds&fname=Soarer__North_Sea.mp3", 
				Config.getBgSoundPath() + Config.getBackslash() + "test.mp3");
		Log.logger.log(Level.INFO, "end isUpdated = " + isUpdateOK);
	}

	public void setStop(boolean isStop)
	{
		this.isStop = isStop;
	}

	public boolean isStop()
	{
		return isStop;
	}

	public boolean isUpdateOK()
	{
		return isUpdateOK;
	}

	public void setUpdateOK(boolean isUpdateOK)
	{
		this.isUpdateOK = isUpdateOK;
	}

	/**
	 * cancel and closing are the IProgressControl hooks a progress dialog calls; both only request
	 * a stop.
	 */
	public void cancel()
	{
		setStop(true);
	}

	public void closing()
	{
		setStop(true);
	}
	
}
