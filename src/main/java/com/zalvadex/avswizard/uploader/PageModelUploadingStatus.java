/*
 * Model of the final wizard page. On init it sends the song list from the session page, together
 * with the market code, to the server action savepurchased. It also exposes the V2 path and backup
 * path from the V2 page, and forwards completion to the controller.
 */
package com.zalvadex.avswizard.uploader;

import com.zalvadex.avswizard.IPageModel;
import com.zalvadex.avswizard.IWizardControler;
import com.zalvadex.common.tools.Log;
import com.zalvadex.urltools.URLTools;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;

/**
 * Model for the wizard final status page
 *
 */
public class PageModelUploadingStatus implements IPageModel {


    private PageModelSelectSessions pmSS;
    private IWizardControler controler;
    private PageModelMarketCode pmMC;
    private PageModelSelectV2 pmSV;

    public PageModelUploadingStatus(PageModelSelectSessions pageModelSelectSessions, PageModelMarketCode pmMC, PageModelSelectV2 pmSV) {
        this.pmSS = pageModelSelectSessions;
        this.pmMC = pmMC;
        this.pmSV = pmSV;

    }

    /**
     * Always false: this page never reports itself valid, and setDone marks the wizard finished
     * instead.
     */
    @Override
    public boolean isValid() {
        return false;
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
        // The song list is serialized with ListSongModel.toString and URL-encoded as UTF-8 because
        // it travels inside the request parameter string. Only its length is logged.
        URLTools urlTools = URLTools.createSession();
        String xml= pmSS.getLsm().toString();

        Log.logger.log(Level.INFO,"init xml.size="+xml.length());
        urlTools.sendRequest("savepurchased","mcode="+pmMC.getMarketCode()+"&xml="+
                URLEncoder.encode(xml, StandardCharsets.UTF_8));

    }

    @Override
    public boolean isSkip() {
        return false;
    }

    public PageModelSelectSessions getPageModeSS() {
        return pmSS;
    }

    @Override
    public void evaluate() {

    }

    public String getV2Path() {
        return pmSV.getValidPath();
    }

    /**
     * Requires the controller to have been set through setControler.
     */
    public void setDone() {
        getControler().setDone();
    }

    public String getBackupPath() {
        return pmSV.getBackupPath();
    }


}
