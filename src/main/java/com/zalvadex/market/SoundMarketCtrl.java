/*
 * Drives the sound exchange dialog. start() builds the dialog, loads the local sound list and a
 * server list rewritten into the local XML form, and shows the dialog modally; its buttons then
 * call back into delete, download and ok. download() starts a Downloader thread for the selected
 * server entries and keeps the chosen indexes and songs in fields. That thread later calls
 * setProgress and downloadIsCompleted, which uses those fields to drop the fetched entries from
 * the server list. Pressing download again before completion cancels the thread.
 */
package com.zalvadex.market;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.common.Tools;
import com.zalvadex.common.tools.Log;
import com.zalvadex.model.song.ListSongModel;
import com.zalvadex.model.song.ModelSong;
import com.zalvadex.urltools.URLTools;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class SoundMarketCtrl implements InterfaceSoundMarket
{

	/**
	 * These are the values for setDownloadButton; any other value leaves the button text
	 * unchanged.
	 */
	private static final int DOWNLOAD = 1;
	private static final int CANCEL = 2;

	private DialogSoundMarket soundMarket;
	public boolean isSuccess = false;
	public ListSongModel lsbm;
	private ListSongModel lsbmServer;
	/**
	 * True from starting a Downloader until cancel or downloadIsCompleted. It decides whether the
	 * download button starts a download or cancels one.
	 */
	private boolean isDownloading = false;
	/**
	 * Selection saved by download() and read again in downloadIsCompleted. While isDownloading is
	 * true, a button press cancels instead of replacing this selection.
	 */
	private int[] idxs;

	private ArrayList<ModelSong> listNodes;

	private Downloader downloader = null;
	
	public InputStream createInputStream(String s, String charset) throws UnsupportedEncodingException
	{
		// Encodes the string with the named charset into an in-memory stream. An unknown charset
		// name throws UnsupportedEncodingException.
		return new ByteArrayInputStream(s.getBytes(charset));
	}

	
	/***
	 * Show Background sound list, you can see sound list on the server.
	 */
	public void start()
	{
		soundMarket = new DialogSoundMarket(null, true, this);
		soundMarket.setTitle(Config.getSrb().getString("DownloadFromServer"));

		// The server list arrives as several XML strings, and the loop stops at the end of the
		// array or at the first null entry.
		String[] bgs = URLTools.createSession().getSoundList();
		StringBuffer result = new StringBuffer();

			for (int i = 0; i < bgs.length && bgs[i] != null; i++)
			{
				String s1 = "<list xmlns=\"http://sounds.example\">";

				// Rewrites the server markup into SoundFiles/soundFile elements before
				// ListSongModel parses it. For example, <song id="3"> becomes <soundFile
				// type="mp3" id="3">.
				bgs[i] = bgs[i].replace(s1, "<SoundFiles xmlns=\"http://www.sounds.example/schema\">");

				bgs[i] = bgs[i].replace("<song", "<soundFile type=\"mp3\"");
				bgs[i] = bgs[i].replace("</song", "</soundFile");
				bgs[i] = bgs[i].replace("</list>", "</SoundFiles>");
				result.append(bgs[i]);
				Log.logger.log(Level.INFO, (bgs[i]));
			}
		lsbm = new ListSongModel("songs.xml", false);

		try
		{
			Log.logger.log(Level.INFO, "server List:" + result.toString());
			lsbmServer = new ListSongModel(createInputStream(result.toString(), "UTF8"), false);
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		// The two models are linked to each other before removeDuplicit is called on the local
		// one.
		lsbm.setSecondModel(lsbmServer);
		lsbmServer.setSecondModel(lsbm);
		lsbm.removeDuplicit();
		soundMarket.jListMyPC.setModel(lsbm);
		soundMarket.jListMyPC.setSelectedIndex(0);
		// Clicks in either list go to the protected jListFilesMouseClicked hook.
		soundMarket.jListMyPC.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent evt)
				{
					jListFilesMouseClicked(evt);
				}
			});

		soundMarket.jListServer.setModel(lsbmServer);
		soundMarket.jListServer.setSelectedIndex(0);
		soundMarket.jListServer.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent evt)
				{
					jListFilesMouseClicked(evt);
				}
			});
		soundMarket.jLabelDownloadInfo.setVisible(false);

		soundMarket.addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent evt)
				{
					closing(evt);
				}
			});
		Tools.centerDialog(soundMarket, null);
		// The dialog was created modal, so this call blocks until ok, closing or setVisible(false)
		// hides it.
		soundMarket.setVisible(true);
	}

	public void setVisible(boolean isVisible)
	{
		soundMarket.setVisible(isVisible);
	}

	protected void jListFilesMouseClicked(MouseEvent evt)
	{
	}

	protected void closing(WindowEvent evt)
	{
		soundMarket.setVisible(false);
	}

	public static void main(String args[])
	{

	}

	public void delete(ActionEvent arg0)
	{
		if (lsbm.getSize() == 0)
		{
			Log.logger.log(Level.INFO, "lsbm.getSize() == 0");
			return;
		}
		int[] idxs = soundMarket.jListMyPC.getSelectedIndices();
		Log.logger.log(Level.INFO, "selected index = " + idxs[0]);
		List<String> list = new ArrayList<String>();
		List<ModelSong> listNodes = new ArrayList<ModelSong>();
		// All selected songs are collected before anything is removed, so every index is read from
		// the unchanged model.
		for (int i = 0; i < idxs.length; i++)
		{
			list.add(lsbm.getFileName(idxs[i]));
			listNodes.add(lsbm.getModelSong(idxs[i]));
		}
		Log.logger.log(Level.INFO, "size left = " + lsbm.getSize() + ", size right = " + lsbmServer.getSize());

		for (int i = 0; i < idxs.length; i++)
		{
			// Removal goes by each song's id parsed as an integer, not by its row index.
			lsbm.remove(Integer.parseInt(listNodes.get(i).getId()));
		}
		Log.logger.log(Level.INFO, "size left = " + lsbm.getSize() + ", size right = " + lsbmServer.getSize());

		Log.logger.log(Level.INFO, "el(0) left = " + lsbm.getElementAt(0));

		// The lists are refreshed on both sides and the selection reset to the first row, so both
		// lists show the changed models.
		soundMarket.jListMyPC.updateUI();
		soundMarket.jListServer.updateUI();
		soundMarket.jListMyPC.invalidate();
		soundMarket.jListServer.invalidate();
		soundMarket.jListMyPC.repaint();
		soundMarket.jListServer.repaint();

		soundMarket.jListServer.setSelectedIndex(0);
		soundMarket.jListMyPC.setSelectedIndex(0);
		soundMarket.repaint();
	}

	public void download(ActionEvent arg0)
	{
		if (!isDownloading)
		{
			if (lsbmServer.getSize() == 0)
			{
				Log.logger.log(Level.INFO, "lsbmServer.getSize() == 0");
				return;
			}
			idxs = soundMarket.jListServer.getSelectedIndices();
			Log.logger.log(Level.INFO, "selected index = " + idxs[0]);
			List<String> list = new ArrayList<String>();
			listNodes = new ArrayList<ModelSong>();
			int sum = 0;
			for (int i = 0; i < idxs.length; i++)
			{
				// The sizes of the selected entries are summed for the progress maximum; for
				// example, 300000 and 200000 give 500000. Downloader's running byte count is then
				// shown against this maximum.
				sum += lsbmServer.getSize(idxs[i]);
				list.add(lsbmServer.getFileName(idxs[i]));
				listNodes.add(lsbmServer.getModelSong(idxs[i]));
			}
			Log.logger.log(Level.INFO, "Sumary of size = " + sum);

			soundMarket.jLabelDownloadInfo.setVisible(true);
			soundMarket.jLabelDownloadInfo.updateUI();

			soundMarket.jProgressBar1.setMaximum(sum);

			URLTools urlTools = URLTools.createSession();
			// The base URL ends in fname=, so Downloader can append each encoded file name. Files
			// are stored under Config.getBgSoundPath().
			downloader = new Downloader(soundMarket.jLabelDownloadInfo, urlTools.getUrlName() + "getfile.jsp?ct=audio/mp3&dname=bfsounds&fname="
					,list,Config.getBgSoundPath(), this, URLTools.createSession() );
			downloader.start();

			isDownloading = true;
			setDownloadButton(CANCEL);
		} else
		{
			// Cancel path: the flag and the button are reset at once and the thread is asked to
			// stop. A cancelled Downloader does not call downloadIsCompleted.
			setDownloadButton(DOWNLOAD);
			isDownloading = false;
			if (downloader != null)
			{
				downloader.setStop(true);
			}
		}

	}

	private void setDownloadButton(int action)
	{
		if (action == DOWNLOAD)
		{
			soundMarket.jButtonDownload.setText("<< " + Config.getSrb().getString("Download"));
		}
		if (action == CANCEL)
		{
			soundMarket.jButtonDownload.setText(Config.getSrb().getString("Cancel"));
		}
	}

	public void ok(ActionEvent arg0)
	{
		soundMarket.setVisible(false);
	}

	public void downloadIsCompleted()
	{
		// Acts only while a download is marked as running, so it does nothing after the user has
		// cancelled.
		if (isDownloading)
		{
			isDownloading = false;

			Log.logger.log(Level.INFO, "size left = " + lsbm.getSize() + ", size right = " + lsbmServer.getSize());

			for (int i = 0; i < idxs.length; i++)
			{
				// Removes the downloaded songs from the server list by id, using the selection
				// saved in download().
				lsbmServer.remove(Integer.parseInt(listNodes.get(i).getId()));
			}
			Log.logger.log(Level.INFO, "size left = " + lsbm.getSize() + ", size right = " + lsbmServer.getSize());

			Log.logger.log(Level.INFO, "el(0) left = " + lsbm.getElementAt(0));

			soundMarket.jListMyPC.updateUI();
			soundMarket.jListServer.updateUI();
			soundMarket.jListMyPC.invalidate();
			soundMarket.jListServer.invalidate();
			soundMarket.jListMyPC.repaint();
			soundMarket.jListServer.repaint();

			soundMarket.jListServer.setSelectedIndex(0);
			soundMarket.jListMyPC.setSelectedIndex(0);
			soundMarket.repaint();

			setDownloadButton(DOWNLOAD);

		}

	}

	public void setProgress(int value)
	{
		// Called from the Downloader thread with the cumulative byte count, or with 0 after a
		// cancel.
		soundMarket.jProgressBar1.setValue(value);
	}
}
