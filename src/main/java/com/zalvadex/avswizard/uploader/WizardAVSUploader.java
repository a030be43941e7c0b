package com.zalvadex.avswizard.uploader;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avswizard.IStartWizardModel;
import com.zalvadex.avswizard.IStartWizardView;
import com.zalvadex.avswizard.IWizardControler;
import com.zalvadex.avswizard.Page;
import com.zalvadex.avswizard.WizardAVSSetup;
import com.zalvadex.avswizard.WizardAVSSetupParams;
import com.zalvadex.common.tools.Log;
import com.zalvadex.urltools.URLTools;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Builds the uploader wizard that fills a Victory player with purchased sessions: choose the
 * player, enter the market code (or a folder with purchased.xml), continue or restart an earlier
 * upload, pick the channels, upload.
 */
public class WizardAVSUploader {

	private WizardAVSUploader() {
	}

	/**
	 * Builds the pages and returns the controller over them and the given view; the caller then
	 * calls init() to show the first page.
	 */
	public static IWizardControler initApplet(IStartWizardView view) {
		// The server comes from the setting "server" (host:port); without it URLTools keeps its
		// default.
		if (Config.config != null) {
			String server = Config.config.getProperty("server");
			Log.logger.log(Level.INFO, "server = " + server);
			URLTools.createSession().setServer(server);
		}

		List<Page> listPages = new ArrayList<Page>();

		PageModelSelectV2 pageModelSelectV2 = new PageModelSelectV2();
		listPages.add(new Page(new PageViewSelectV2(pageModelSelectV2), pageModelSelectV2));

		PageModelMarketCode pageModelMarketCode = new PageModelMarketCode();
		listPages.add(new Page(new PageViewMarketCode(pageModelMarketCode), pageModelMarketCode));

		// Before the session page: choosing a new selection reloads the list the session page
		// then shows.
		PageModelContinueDownloading pageModelContinue = new PageModelContinueDownloading(
				pageModelMarketCode);
		listPages.add(new Page(new PageViewContinueDownloading(pageModelContinue),
				pageModelContinue));

		PageModelSelectSessions pageModelSelectSessions = new PageModelSelectSessions(
				pageModelMarketCode);
		listPages.add(new Page(new PageViewSelectSession(pageModelSelectSessions, false),
				pageModelSelectSessions));

		PageModelUploadingStatus pageModelUploading = new PageModelUploadingStatus(
				pageModelSelectSessions, pageModelMarketCode, pageModelSelectV2);
		listPages.add(new Page(new PageViewUploadingStatus(pageModelUploading),
				pageModelUploading));

		IStartWizardModel iSWModel = new WizardAVSSetupParams(listPages, null);
		view.setModel(iSWModel);
		return new WizardAVSSetup(iSWModel, view);
	}
}
