/*
 * Page model for choosing between the CONTINUE and NEW actions; it reads and updates a
 * PageModelMarketCode. The page counts as valid only after setNextAction, which also notifies the
 * controller. evaluate applies NEW by calling setDefaultXML on the market-code model when the
 * wizard moves past this page.
 */
package com.zalvadex.avswizard.uploader;

import com.zalvadex.avswizard.IPageModel;
import com.zalvadex.avswizard.IWizardControler;
import com.zalvadex.model.song.ListSongModel;
import com.zalvadex.model.song.ModelSong;

public class PageModelContinueDownloading implements IPageModel {

	private PageModelMarketCode pageModelMarketCode;
	private Next continue1;
	private boolean isValid;
	private IWizardControler controler;
	
	enum Next{
		CONTINUE, NEW
	}
	
	public PageModelContinueDownloading(PageModelMarketCode pageModelMarketCode){
		this.pageModelMarketCode = pageModelMarketCode;
	}
	
	@Override
	public boolean isValid() {
		return isValid;
	}

	@Override
	public void setControler(IWizardControler controler) {
		this.controler = controler;
	}

	@Override
	public IWizardControler getControler() {
		return controler;
	}

	@Override
	public void init() {
		//no-need 
	}

	@Override
	public boolean isSkip() {
		// A FROM_FILE action skips the page, whatever state the songs are in.
		if (pageModelMarketCode.getActiveAction() == PageModelMarketCode.ActiveAction.FROM_FILE){
			return true;
		}
		// the page is shown only when some song has an upload state
		ListSongModel lsm = pageModelMarketCode.getLsm();
		boolean isSkip = true;
		// An empty song list leaves isSkip true.
		for (int i=0; i< lsm.getSize(); i++){
			ModelSong ms = lsm.getModelSong(i);
			if (ms.getSoundFile().isIsUploaded() != null){
				isSkip = false;
			}
		}
		return isSkip;
	}

	public void setNextAction(com.zalvadex.avswizard.uploader.PageModelContinueDownloading.Next continue1) {
		// Requires the controller from setControler. The page is marked valid before the
		// notification, so the controller's refresh can already enable Next or Finish.
		isValid = true;
		this.setContinue(continue1);
		controler.modelChanged();
	}
	
	public Next getContinue() {
		return continue1;
	}

	/**
	 * Unlike setNextAction, this neither marks the page valid nor notifies the controller.
	 */
	public void setContinue(Next continue1) {
		this.continue1 = continue1;
	}

	@Override
	public void evaluate() {
		// CONTINUE, or no choice made yet, leaves the market-code model untouched.
		if (this.continue1 == Next.NEW){
			pageModelMarketCode.setDefaultXML();
		}
	}

}
