/*
 * Controls the song market dialog: it logs in, builds the catalogue model, reacts to clicks from
 * the panel, and downloads a chosen song with its unbought dependencies. The constructor runs
 * start, which logs in and, when logged in, reads the remote catalogue into temp.xml; initModel
 * then merges the owned list from purchased.xml into that catalogue and hands a list model to the
 * panel. Panel callbacks drive the shared currentNodeListElement. The Downloader reports back
 * through setProgress, setText and downloadIsCompleted or downloadIsCanceled, and completion
 * updates both models and saves purchased.xml.
 */
package com.zalvadex.market2;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.bfonline.view.controler.BfLoginCtrl;
import com.zalvadex.common.Tools;
import com.zalvadex.common.tools.Log;
import com.zalvadex.model.schema.MarketFile;
import com.zalvadex.urltools.URLTools;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JFrame;

public class MarketControler implements IMarketControl, IDownloaderControl {

	/**
	 * Standalone entry point: it overwrites purchased.xml in the home path with an empty purchased
	 * root, then shows a frame whose button opens the market and prints what getSelectedNode
	 * returns after show.
	 */
	public static void main(String[] args) {
		String purchased = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><purchased></purchased>";
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(Config.getHomePath()+"purchased.xml");
			fos.write(purchased.getBytes());
			fos.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The static frame is also the owner used to centre the progress dialog in startDownload.
		frame = new JFrame("DragSelectDropReordering");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		JButton btnUseSelected = new JButton("use selected");
		btnUseSelected.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				MarketControler mc = MarketControler.getInstance();
				mc.show();
				System.out.println("selected = "+mc.getSelectedNode());
			}
		});
		frame.getContentPane().add(btnUseSelected);

		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	private IPanelMarket iPanelMarket;

	/**
	 * Used only in the log line of start, appended to the session's base URL.
	 */
	private String strUrl = "getmarket2.jsp";

	private ModelPurchased modelPurchased;
	private ListModelPurchased listModelPurchased;
	/**
	 * Holds purchased.xml; in local-only mode modelPurchased refers to this same object.
	 */
	private ModelPurchased localModelPurchased;
	private NodeListElement currentNodeListElement = null;
	private Downloader downloader;

	private static JFrame frame;
	private DialogProgress dp;
	/**
	 * Items of the current download; downloadIsCompleted marks each of them bought.
	 */
	private List<DownloadItem> listDownloaded;
	private boolean isOnlyLocal = false;
	private boolean isUse = false;
	/**
	 * Nodes fetched since the last show; show empties it and downloadIsCompleted fills it.
	 */
	private List<NodeListElement> downloaded = new ArrayList<NodeListElement>();
	private boolean downloadIsCompleted;
	private boolean isLogged = false;
	private static MarketControler instance = null;
	/**
	 * Total bytes of listDownloaded, the divisor in setProgress.
	 */
	private long downloadSize;
	private String userName;

	/**
	 * Lazily created single instance; the first call runs the login and model build in the
	 * constructor.
	 */
	public static MarketControler getInstance() {
		if (instance == null) {
			instance = new MarketControler();
		}
		return instance;
	}

	private MarketControler() {
		start(true);
	}
	
	/**
	 * With isAutomaticEnable true the stored credentials are tried without a dialog; false always
	 * shows the login dialog. When not logged in, the catalogue is not fetched and initModel uses
	 * the local file as the whole list.
	 */
	private void start(boolean isAutomaticEnable) {
		login(isAutomaticEnable);
		if (isLogged) {
			isOnlyLocal = false;
			URLTools urlTools = URLTools.createSession();
			Log.logger.log(Level.INFO,urlTools.getUrlName()+strUrl);
			final File file = new File(Config.getHomePath()+"temp.xml");
			// The catalogue response is written to temp.xml before parsing, so that file is
			// overwritten on every online start.
			urlTools.readToFile(file);
			try {
				modelPurchased = new ModelPurchased(new FileInputStream(file));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			isOnlyLocal = true;
		}
		initModel();
	}

	/**
	 * Reloads purchased.xml on every call and marks each owned id bought in the catalogue; ids
	 * absent from the catalogue change nothing, because setBought only matches existing entries.
	 * The panel is created once and afterwards only receives the new list model, while the handler
	 * and login name are set again each time.
	 */
	private void initModel() {
		setLocalModelPurchased(new ModelPurchased(Config.getHomePath()+"purchased.xml"));
		if (isOnlyLocal) {
			modelPurchased = getLocalModelPurchased();
		}
		System.out.println("localP id="+getLocalModelPurchased());
		for (int i = 0; i < getLocalModelPurchased().getSize(); i++) {
			String id = getLocalModelPurchased().getSongId(i);
			Log.logger.log(Level.INFO,"vlastni:"+id);
			modelPurchased.setBought(id);
		}
		Log.logger.log(Level.INFO,"model:"+modelPurchased.getSize());

		setListModelPurchased(new ListModelPurchased(modelPurchased));

		if (iPanelMarket == null) {
			iPanelMarket = new DialogMarket(getListModelPurchased());
		} else {
			iPanelMarket.setListModelPurchased(getListModelPurchased());
		}
		iPanelMarket.setHandler(this);
		iPanelMarket.setLoginName(userName);
	}

	private void login(boolean isAutomaticEnable) {
		// The account the login dialog remembers (settings username and password).
		String user = AppConfig.config.getProperty("username", "");
		String password = AppConfig.config.getProperty("password", "");
		// The dialog is shown when either stored value is empty or automatic login is off;
		// otherwise the stored pair is used directly.
		if (user.length() == 0 || password.length() == 0 || !isAutomaticEnable) {
			BfLoginCtrl loginDialog = new BfLoginCtrl(
					com.zalvadex.bfonline.view.controler.URLTools.getInstance());
			loginDialog.show();
			if (loginDialog.isLoggedIn()) {
				user = AppConfig.startupFile;
				password = AppConfig.config.getProperty("password", "");
			} else {
				user = "";
			}
		}
		// The catalogue is read through the market's own session, which logs in with the same
		// account.
		isLogged = user != null && user.length() > 0 && URLTools.createSession().login(user, password);
		// userName stays null unless the session login succeeded; the panel, if already built,
		// shows it.
		if (!isLogged) {
			userName = null;
		} else {
			userName = user;
		}
		if (iPanelMarket != null) {
			iPanelMarket.setLoginName(userName);
		}
	}

	/**
	 * Drops to local-only mode and rebuilds the list from purchased.xml, so only owned songs
	 * remain listed.
	 */
	private void logout() {
		isLogged = false;
		userName = null;
		iPanelMarket.setLoginName(userName);
		isOnlyLocal = true;
		initModel();
	}

	public void show() {
		// Clearing here means getDownloaded reports only nodes fetched while this showing was
		// open.
		getDownloaded().clear();
		iPanelMarket.setVisible(true);
	}
	
	/**
	 * Returns a node only after useSelected set isUse and only when the current node is bought;
	 * cancel, clickOut or an unbought selection give null.
	 */
	public NodeListElement getSelectedNode() {
		if (isUse) {
			if (currentNodeListElement != null && currentNodeListElement.isBought()) {
				return currentNodeListElement;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	@Override
	public void iconClick(NodeListElement nodeListElement) {
		// The dependency loop reads index 0 on each pass, so dependSong ends as the title of the
		// first dependency id.
		String dependSong = null;
		currentNodeListElement = nodeListElement;
		if (nodeListElement.getDependSongId() != null) {
			List<String> lsid = nodeListElement.getDependSongId();
			for (int i = 0; i < lsid.size(); i++) {
				String sid = lsid.get(0);
				dependSong = getListModelPurchased().getModelPurchased().getNodeListElement(sid).title;
			}
		}
		// A null price is shown as 0.
		iPanelMarket.setDetailText("Nazev: "+nodeListElement.getName()+" - "+nodeListElement.getMin()
				+"\nPrice:"+(nodeListElement.getPrice()==null ? 0:nodeListElement.getPrice())
				+(dependSong == null ? "" : "\nBude stazeno take:"+dependSong)
				+(nodeListElement.isBought() ? "\nZakoupeno" : ""));
		// Exactly one action button is enabled: Use for a bought song, Buy for a price above zero,
		// otherwise Download. For example, a price of "0" or no price enables Download, "1.5"
		// enables Buy, and a price that is not a number makes parseDouble throw
		// NumberFormatException.
		if (nodeListElement.isBought()) {
			iPanelMarket.setBtnDownload(false);
			iPanelMarket.setBtnBuy(false);
			iPanelMarket.setBtnUse(true);
		} else if (nodeListElement.getPrice() != null && Double.parseDouble(nodeListElement.getPrice())>0) {
			iPanelMarket.setBtnDownload(false);
			iPanelMarket.setBtnBuy(true);
			iPanelMarket.setBtnUse(false);
		} else {
			iPanelMarket.setBtnDownload(true);
			iPanelMarket.setBtnBuy(false);
			iPanelMarket.setBtnUse(false);
		}
		if (nodeListElement.getDependSongId() != null) {
			List<String> lsid = nodeListElement.getDependSongId();
			for (int i = 0; i < lsid.size(); i++) {
				String sid = lsid.get(0);
				iPanelMarket.selectDependIcon(getListModelPurchased().getElementById(sid));
			}
		}
	}

	@Override
	public void startDownload() {
		// A new list and a zero downloadSize on each call keep totals from an earlier download
		// from carrying over.
		listDownloaded = new ArrayList<DownloadItem>();
		setDownloadIsCompleted(false);
		URLTools urlTools = URLTools.createSession();
		String from = "";
		String to = "";
		downloadSize = 0;

		// The file name is URL-encoded as UTF-8 so spaces and reserved characters survive as a
		// query parameter; the main song's target is its own getFileName.
		from = urlTools.getUrlName()+"getfile.jsp?ct=audio/mp3&dname="+currentNodeListElement.getDir()+"&fname="+URLEncoder.encode(currentNodeListElement.getMarketFile().getFile().getName(), StandardCharsets.UTF_8);
		to = currentNodeListElement.getFileName();
		downloadSize = currentNodeListElement.getSize();
		DownloadItem di = new DownloadItem(from, to, currentNodeListElement);
		listDownloaded.add(di);

		List<String> lsid = currentNodeListElement.getDependSongId();
		// songs without dependencies have no id list
		for (int i = 0; lsid != null && i < lsid.size(); i++) {
			// Null ids and dependencies already bought are skipped, so only missing ones are
			// fetched and added to downloadSize.
			String sid = lsid.get(i);
			if (sid != null) {
				NodeListElement dependNode = modelPurchased.getNodeListElement(sid);
				if (!dependNode.isBought()) {
					from = urlTools.getUrlName()+"getfile.jsp?ct=audio/mp3&dname="+dependNode.getDir()+"&fname="+URLEncoder.encode(dependNode.getMarketFile().getFile().getName(), StandardCharsets.UTF_8);
					Log.logger.log(Level.INFO,"from = "+from);
					// Dependency targets are built under the avs path from the node's dir and file
					// name and then checked with isInsideAvsPath; one that resolves elsewhere is
					// logged and left out of the download.
					to = Config.getAvsPath()+dependNode.getDir()+Config.getBackslash()+dependNode.getFile().getName();
					if (!isInsideAvsPath(to)) {
						Log.logger.log(Level.WARNING,"target outside of avs path = "+to);
						continue;
					}
					di = new DownloadItem(from, to, dependNode);
					downloadSize += dependNode.getSize();
					listDownloaded.add(di);
				}
			}
		}
		// dp is created before downloader.start because setProgress and setText, which the
		// Downloader calls through this handler, write to dp.
		iPanelMarket.setBtnDownload(false);
		dp = new DialogProgress(frame,true);
		Tools.centerDialog(dp, frame);
		downloader = new Downloader(listDownloaded,this,URLTools.createSession());
		dp.setiProgressControl(downloader);
		downloader.start();
		dp.setModal(true);
		dp.setVisible(true);
	}

	/**
	 * Canonical paths resolve ".", ".." and symbolic links before comparing. A separator is
	 * appended to the base so that a sibling such as /data/avs2 does not pass for base /data/avs,
	 * while /data/avs/songs/a.mp3 does. Any IOException while resolving counts as outside.
	 */
	private static boolean isInsideAvsPath(String path) {
		try {
			String base = new File(Config.getAvsPath()).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void startBuy() {
	}

	@Override
	public void clickOut() {
		// Clearing the node also makes getSelectedNode return null.
		currentNodeListElement = null;
		iPanelMarket.setBtnDownload(false);
		iPanelMarket.setBtnBuy(false);
		iPanelMarket.setBtnUse(false);
	}

	@Override
	public void setProgress(long size) {
		// Multiplying by 100 in long before dividing keeps small fractions from truncating: 512 of
		// 2048 bytes gives 100*512/2048 = 25, whereas dividing first would give 0 until the end.
		int percent = (int)(100L*size/downloadSize);
		dp.setPercent(percent);
	}

	@Override
	public void downloadIsCompleted() {
		Log.logger.log(Level.INFO,"");
		setDownloadIsCompleted(true);
		// Each downloaded node, the main song and its fetched dependencies, is marked bought in
		// the catalogue, appended to the local list and reported through getDownloaded.
		Iterator<DownloadItem> iList = listDownloaded.iterator();
		while (iList.hasNext()) {
			String sid = ((NodeListElement)iList.next().getObject()).getId();
			modelPurchased.setBought(sid);
			MarketFile marketFile = modelPurchased.getElement(sid);
			getLocalModelPurchased().addElementAtLast(marketFile);
			getDownloaded().add(new NodeListElement(marketFile));
		}
		
		iPanelMarket.repaint();
		dp.setVisible(false);
		// Saving last writes the extended local list to purchased.xml, so the purchases survive a
		// restart.
		getLocalModelPurchased().saveFile();
	}

	@Override
	public void setText(String string) {
		dp.setLblText(string);
	}

	@Override
	public void useSelected() {
		// useSelected and cancel differ only in isUse, which getSelectedNode checks after the
		// panel closes.
		setUse(true);
		iPanelMarket.close();
	}

	@Override
	public void cancel() {
		setUse(false);
		iPanelMarket.close();
	}

	public void setUse(boolean isUse) {
		this.isUse = isUse;
	}

	public boolean isUse() {
		return isUse;
	}

	public List<NodeListElement> getDownloaded() {
		return downloaded;
	}
	
	public void setListModelPurchased(ListModelPurchased listModelPurchased) {
		this.listModelPurchased = listModelPurchased;
	}

	public ListModelPurchased getListModelPurchased() {
		return listModelPurchased;
	}

	public boolean isDownloadIsCompleted() {
		return downloadIsCompleted;
	}

	public void setDownloadIsCompleted(boolean downloadIsCompleted) {
		this.downloadIsCompleted = downloadIsCompleted;
	}

	public ModelPurchased getLocalModelPurchased() {
		return localModelPurchased;
	}

	public void setLocalModelPurchased(ModelPurchased localModelPurchased) {
		this.localModelPurchased = localModelPurchased;
	}

	@Override
	public void loginLogout() {
		// When logged out this calls start(false), which always shows the login dialog rather than
		// reusing stored credentials.
		if (isLogged) {
			logout();
		} else {
			start(false);
		}
	}

	@Override
	public void downloadIsCanceled() {
		Log.logger.log(Level.INFO,"");
		// Unlike completion, nothing is marked bought and purchased.xml is not saved.
		setDownloadIsCompleted(false);
		iPanelMarket.repaint();
		dp.setVisible(false);
	}
}
