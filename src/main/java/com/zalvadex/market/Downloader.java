/*
 * Runs on its own thread to fetch a list of named files from a base URL into a local folder, one
 * file after another. run() checks that each name stays inside the target folder, appends the
 * URL-encoded name to the base URL and calls getFileFromNet. getFileFromNet streams the response
 * to disk in 32 KB chunks, updating an optional label and the controller's progress bar with a
 * byte count that keeps growing across files. setStop(true) ends the current file after its next
 * chunk and skips the remaining files; run() then reports cancel or completion through the label
 * and SoundMarketCtrl.
 */
package com.zalvadex.market;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.common.tools.Log;
import com.zalvadex.urltools.URLTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JLabel;

public final class Downloader extends Thread
{
	private static URLTools urlTools;
	private String fileName = "test.mp3";
	private String url;
	private List<String> fileNames;
	private String path;

    /**
     * Gets data from external resource by URL name and stores it into a local file.
     * @param urlname URL
     * @param localFilename target file
     * @return true if was done successfully.
     */
    public boolean getFileFromNet(String urlname, String localFilename)
    {
    	InputStream in = null;
    	OutputStream out = null;
    	try
    	{
    		URL url;
    		URLConnection uc;
    		String host = null;
    		String port = null;
    		host = System.getProperty("http.proxyHost");
    		port = System.getProperty("http.proxyPort");
    		Log.logger.log(Level.INFO, "proxy host:" + host);
    		Log.logger.log(Level.INFO, "user.dir:" + System.getProperty("user.dir"));
    		Log.logger.log(Level.INFO, urlname);
    		@SuppressWarnings("unused")
			String version = "";
    		url = new URL(urlname);
    		uc = url.openConnection();
    		// Caching is switched off both on the connection and through the request headers, so
    		// each call reads from the server rather than from a cached copy.
    		uc.setDefaultUseCaches(false);
    		uc.setUseCaches(false);
    		uc.setRequestProperty("Cache-Control", "max-age=0,no-cache");
    		uc.setRequestProperty("Pragma", "no-cache");
    		uc.setRequestProperty("Referer", "crawl.mycache");
			in = uc.getInputStream();
			File outFile = new File(localFilename);
			Log.logger.log(Level.INFO, "start downloading " + outFile.getAbsolutePath());
    		out = new FileOutputStream(outFile);
    		// Each read returns up to 32 * 1024 = 32768 bytes, and the loop ends when read returns
    		// -1 at the end of the stream.
    		byte[] data = new byte[32 * 1024];
    		int len = 0;
    		int writed = 0;

    		while ((len = in.read(data)) > 0)
    		{
    			if (jLabelInfo != null)
    			{
					// The label shows the total before this chunk is added, in whole kB by integer
					// division. After 65536 bytes it reads 65kB.
					jLabelInfo.setText(Config.getSrb().getString("DownloadingSounds") + ": " + size / 1000 + "kB");
				} else
				{
					Log.logger.log(Level.INFO, "readed = " + size / 1000 + "kB");
				}
    			if (soundMarket != null)
    			{
					soundMarket.setProgress(size);
				}
    			// size is a field, so the count keeps growing across every file of one run and is
    			// reset only at the start of run().
    			size += len;
    			out.write(data, writed, len);
				// A stop request takes effect after the current chunk is written. The loop then
				// exits normally, so the partial file stays on disk and the method still returns
				// true.
				if (isStop)
				{
					break;
				}
    		}
    		Log.logger.log(Level.INFO, "Download completed");
    		out.close();
    		return true;
    	} catch (IOException ioex)
    	{
    		// Any I/O failure, including a failed connection or an unwritable target, is logged
    		// and reported as false. The finally block closes whichever streams were opened.
    		Log.logger.log(Level.WARNING, ioex.getMessage());
    		return false;
    	}
    	finally
    	{
    		try { if (in != null) in.close(); } catch (IOException e) { }
    		try { if (out != null) out.close(); } catch (IOException e) { }
    	}
    }

	private int sum;
	private boolean isStop = false;
	/**
	 * Called from another thread, SoundMarketCtrl.download, to cancel. The flag is checked by both
	 * the chunk loop and the file loop.
	 */
	public void setStop(boolean isStop)
	{
		this.isStop = isStop;
	}

	public boolean isStop()
	{
		return isStop;
	}

	private SoundMarketCtrl soundMarket = null;
	private JLabel jLabelInfo;

	public Downloader(JLabel jLabelInfo, String url, List<String> fileNames, String path, SoundMarketCtrl soundMarket, URLTools urlTools)
	{
		super("Downloader");
		this.soundMarket = soundMarket;
		this.jLabelInfo = jLabelInfo;
		this.url = url;
		this.fileNames = fileNames;
		this.path = path;
	}
   
	private int size = 0;
	
	public void run()
	{
		Log.logger.log(Level.INFO, "Start downloading: " + fileNames);
		boolean isUpdateOK = true;
		
		// The names are copied into an array, so the list passed to the constructor must be
		// non-null.
		Object[] sfnames = fileNames.toArray();
		
		size = 0;
		for(int i = 0;i < sfnames.length && !isStop(); i++)
		{
			// A name that resolves outside path, such as ../x.mp3, is skipped and marks the whole
			// run as not OK.
			if (!isInsideFolder(path, (String)sfnames[i]))
			{
				Log.logger.log(Level.WARNING, "skipping file outside of sound folder: " + sfnames[i]);
				isUpdateOK = false;
				continue;
			}
			// The name is URL-encoded as UTF-8 for the query, so North Sea.mp3 becomes
			// North+Sea.mp3. The local path uses the name unencoded, joined to path by
			// Config.getBackslash().
			if(!getFileFromNet(url+ URLEncoder.encode((String)sfnames[i], StandardCharsets.UTF_8),path+Config.getBackslash()+ sfnames[i]))
			{
				isUpdateOK = false;
			}
		}
			
		// A stop, or any skipped or failed file, leads to the cancel message and progress 0. Only
		// a full successful run reports completion and calls downloadIsCompleted, which runs on
		// this thread.
		if(isStop || !isUpdateOK)
		{
			if (jLabelInfo != null)
			{
				jLabelInfo.setText(Config.getSrb().getString("Download is canceled"));
				soundMarket.setProgress(0);
			}
		} else
		{
			if (jLabelInfo != null)
			{
				jLabelInfo.setText(Config.getSrb().getString("Download is complete"));
				soundMarket.setProgress(size);
			}
			if (soundMarket != null)
			{
				soundMarket.downloadIsCompleted();
			}
		}
	}

	/**
	 * Resolves both paths canonically, which removes .. segments and resolves symbolic links, then
	 * requires the target to start with the folder path plus a separator. Example: folder /snd
	 * with name ../a.mp3 gives /a.mp3, which does not start with /snd/, so the result is false.
	 * The added separator also rejects a sibling such as /sndX/a.mp3, and an IOException yields
	 * false.
	 */
	private static boolean isInsideFolder(String folder, String name)
	{
		try
		{
			File base = new File(folder + Config.getBackslash()).getCanonicalFile();
			File target = new File(folder + Config.getBackslash() + name).getCanonicalFile();
			String basePath = base.getPath();
			if (!basePath.endsWith(File.separator))
			{
				basePath += File.separator;
			}
			return target.getPath().startsWith(basePath);
		} catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * Manual check that fetches one fixed file straight through getFileFromNet into test.mp3 under
	 * the background sound folder, without starting the thread.
	 */
	public static void main(String[] args)
	{
		List<String> list = new ArrayList<String>();
		list.add("Soarer__North_Sea.mp3");
		String pth = Config.getBgSoundPath();
		Downloader d = new Downloader(null, urlTools.getUrlName() + "getfile.jsp?ct=audio/mp3&dname=bfsounds&fname=", null, pth, null, URLTools.createSession() );
		d.getFileFromNet(urlTools.getUrlName() + "getfile.jsp?ct=audio/mp3&dname=bfsounds&fname=Soarer__North_Sea.mp3", Config.getBgSoundPath() + Config.getBackslash() + "test.mp3");
		Log.logger.log(Level.INFO, "end");

	}
}
