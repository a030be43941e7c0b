/*
 * Holds the state of the market-code wizard page and loads the song list either from a server
 * request built from the market code or from a purchased.xml file under a chosen directory.
 * checkCode() picks the source from activeAction and hands any stream it opens to
 * checkCode(InputStream). That method builds a fresh ListSongModel, marks the page valid only when
 * its load succeeds, and notifies the controller. setDefaultXML runs the same web request with a
 * reset flag. Later pages read the loaded list through getLsm, and the mode and directory through
 * the getters.
 */
package com.zalvadex.avswizard.uploader;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avswizard.IPageModel;
import com.zalvadex.avswizard.IWizardControler;
import com.zalvadex.common.tools.Log;
import com.zalvadex.model.song.ListSongModel;
import com.zalvadex.urltools.URLTools;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.logging.Level;

/**
 * The model for the wizard page of entry of the market code
 */
public class PageModelMarketCode implements IPageModel {

    /**
     * Server page name that readXml appends to the session's base URL.
     */
    private static final String PURCHASED_PROGRAM="purchased.jsp";
    /**
     * Status value stored by checkCode(InputStream) when it receives no stream.
     */
    private static final String WRONG_CONNECTION="WrongConnection";
    /**
     * Chooses where checkCode reads the song list: FROM_WEB queries the server with the market
     * code, and FROM_FILE reads purchased.xml under path.
     */
    public enum ActiveAction {
        FROM_WEB,
        FROM_FILE
    };

    private IWizardControler controler;
    private String marketCode;
    /**
     * Page validity; it changes only through checkCode(InputStream), setCodeVerified, or a missing
     * file in readXmlFromFile.
     */
    private boolean isCodeVerified = false;
    /**
     * Replaced by a new instance for every non-null stream, so after a failed load getLsm returns
     * the instance whose load returned false.
     */
    private ListSongModel lsm = null;
    private String status;
    private ActiveAction activeAction;
    private String path;

    public String getPath() {
        return path;
    }
    @Override
    public boolean isValid() {
        return isCodeVerified;
    }
    @Override
    public void setControler(IWizardControler controler) {
        this.controler = controler;
    }
    @Override
    public IWizardControler getControler() {
        return controler;
    }
    /**
     * Same effect as setMarketCode.
     */
    public void setMC(String mc) {
        marketCode = mc;
    }

    public String getMarketCode() {
        return marketCode;
    }
    public void setMarketCode(String marketCode) {
        this.marketCode = marketCode;
    }
    public boolean isCodeVerified() {
        return isCodeVerified;
    }
    public void setCodeVerified(boolean isCodeVerified) {
        this.isCodeVerified = isCodeVerified;
    }


    /**
     * Any activeAction other than FROM_WEB, including null, takes the file branch. In web mode, a
     * null or empty market code returns without changing state or notifying the controller. A null
     * stream is not passed on, so status is not set here.
     */
    public void checkCode() {
        InputStream is=null;
        if (activeAction == ActiveAction.FROM_WEB) {
            if (marketCode==null || marketCode.length()<1)
                return;
            is=readXml(false);
        } else
            is=readXmlFromFile(false);
        if (is != null)
            checkCode(is);


    }
    /**
     * A null stream sets status to WRONG_CONNECTION and leaves lsm and isCodeVerified unchanged.
     * The controller is notified in every case when one is set.
     */
    public void checkCode(InputStream is) {
        if (is != null) {
            lsm = new ListSongModel();
            if (lsm.load(is)) {

                Log.logger.log(Level.INFO, "\nlsm = "+lsm+", lsm.size = "+lsm.getSize());
                isCodeVerified=true;
            }  else
                isCodeVerified=false;
        } else  {
            status = WRONG_CONNECTION;
        }

        if (controler != null)
            controler.modelChanged();
    }

    /**
     * Example: with base URL B, market code ABC and Config.isV3 true, the request is B +
     * "purchased.jsp?mcode=ABC&type=V3", and "&reset=true" is added when withSetToDefault is true.
     */
    private InputStream readXml(boolean withSetToDefault) {
        URLTools urlTools = URLTools.createSession();
        String urlName = urlTools.getUrlName()+PURCHASED_PROGRAM+
                "?mcode="+marketCode+
                "&type="+ (Config.isV3? "V3" : "V2");
        if (withSetToDefault)
            urlName += "&reset=true"; // asks the server to reset to default
        InputStream is = urlTools.getInputStream(urlName);
        Log.logger.log(Level.INFO, "urlTools.getUrlName()+PURCHASED_PROGRAM = "+urlTools.getUrlName()+PURCHASED_PROGRAM+" urlName = "+urlName);
        return is;
    }
    /**
     * Opens path + "/purchased.xml". If the file is missing, it clears verification and notifies
     * the controller before returning null, so a controller must already be set.
     */
    private InputStream readXmlFromFile(boolean withSetToDefault) {
        InputStream is;
        try {
            is = new FileInputStream(path+"/purchased.xml");
        } catch (FileNotFoundException e) {
            setCodeVerified(false);
            controler.modelChanged();
            return null;
        }
        Log.logger.log(Level.INFO, "path = "+path+PURCHASED_PROGRAM);

        return is;
    }
    public ListSongModel getLsm() {
        return lsm;
    }
    @Override
    public void init() {

    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public boolean isSkip() {
        return false;
    }
    @Override
    public void evaluate() {
    }

    /**
     * Always uses the web request, whatever activeAction is, and passes the stream on unchecked,
     * so a failed connection sets status to WRONG_CONNECTION.
     */
    public void setDefaultXML() {
        InputStream is = readXml(true);
        checkCode(is);

    }

    /**
     * Same effect as setActiveAction.
     */
    public void setActiveVariant(ActiveAction activeAction) {
        this.activeAction = activeAction;
    }

    public void setPath(String path) {
        this.path = path;

    }
    public ActiveAction getActiveAction() {
        return activeAction;
    }
    public void setActiveAction(ActiveAction activeAction) {
        this.activeAction = activeAction;
    }
}
