/*
 * Checks that every song in the list loaded by PageModelMarketCode has a recommended channel in
 * the range 0 to 82 and that no two songs share a channel. The class keeps no list of its own:
 * each read goes through the market-code model, so that page must already have loaded its list.
 * validateChannel checks one song and validate checks the whole list. Both reset, then record,
 * isValid and validateStatus, and notify the controller, which must be set.
 */
package com.zalvadex.avswizard.uploader;

import com.zalvadex.avswizard.IPageModel;
import com.zalvadex.avswizard.IWizardControler;
import com.zalvadex.model.song.ListSongModel;
import com.zalvadex.model.song.ModelSong;

public class PageModelSelectSessions implements IPageModel {
    private IWizardControler controler;
    /**
     * MIN and MAX are inclusive bounds for a recommended channel.
     */
    private static final int MIN= 0;
    private static final int MAX= 82;

    private PageModelMarketCode pageModelMarketCode;
    /**
     * Defaults to 0x35 (53); this class only stores and returns it.
     */
    private int startCounter = 0x35;

    private static final String OUT_OF_RANGE = "outOfRange";
    private static final String DUPLICATE= "duplicateValue";
    private static final String OK="OK";
    private String validateStatus=OK;
    /**
     * Stays false until validateChannel or validate first runs.
     */
    private boolean isValid=false;


    public PageModelSelectSessions(PageModelMarketCode pageModelMarketCode) {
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
    public ListSongModel getLsm() {
        return pageModelMarketCode.getLsm();
    }
    @Override
    public void init() {
    }
    public int getStartCounter() {
        return startCounter;
    }
    public void setStartCounter(int startCounter) {
        this.startCounter = startCounter;
    }

    /**
     * If the song's channel is out of range, only that is reported. Otherwise the song's position
     * in the sorted elements is the index skipped while comparing against lsm.getModelSong(j), so
     * this assumes both use the same order. Example: channels [3, 5, 3] and the song at position 0
     * give j=1 (5, no match) and j=2 (3, match), so the result is DUPLICATE.
     */
    public boolean validateChannel(ModelSong modelSong) {
            ListSongModel lsm =pageModelMarketCode.getLsm();
            isValid = true;
            setValidateStatus(OK);
            int rc1= modelSong.getSoundFile().getRecommendedChannel();
            if (rc1<MIN || rc1>MAX) {
                setValidateStatus(OUT_OF_RANGE);
                isValid = false;

            } else {
                int pos= getLsm().getSortedElements().getElementPosition(modelSong);
                for (int j=0; j<lsm.getSize(); j++) {
                    if (j==pos)
                        continue;
                    ModelSong sm2 = lsm.getModelSong(j);
                    int rc2 = sm2.getSoundFile().getRecommendedChannel();
                    if (rc1 == rc2) {
                        setValidateStatus(DUPLICATE);
                        isValid = false;
                        break;
                    }
                }
            }

        controler.modelChanged();
        return isValid;
    }

    /**
     * Compares each pair i<j once, so an empty or one-song list stays OK. An out-of-range channel
     * stops the whole scan, but a duplicate only ends the inner loop, so a later song can
     * overwrite the status. Example: channels [10, 10, 90] give DUPLICATE at i=0 and then
     * OUT_OF_RANGE at i=2, with isValid false.
     */
    public boolean validate() {
        ListSongModel lsm =pageModelMarketCode.getLsm();
        isValid = true;
        setValidateStatus(OK);
        for (int i=0; i<lsm.getSize(); i++) {

            ModelSong sm1 = lsm.getModelSong(i);
            int rc1 = sm1.getSoundFile().getRecommendedChannel();
            if (rc1<MIN || rc1>MAX) {
                setValidateStatus(OUT_OF_RANGE);
                isValid = false;
                break;
            }
            for (int j=i+1; j<lsm.getSize(); j++) {

                ModelSong sm2 = lsm.getModelSong(j);
                int rc2 = sm2.getSoundFile().getRecommendedChannel();
                if (rc1 == rc2) {
                    setValidateStatus(DUPLICATE);
                    isValid = false;
                    break;
                }
            }
        }
        controler.modelChanged();
        return isValid;
    }
    public String getValidateStatus() {
        return validateStatus;
    }
    public void setValidateStatus(String validateStatus) {
        this.validateStatus = validateStatus;
    }
    @Override
    public boolean isSkip() {
        return false;
    }
    @Override
    public void evaluate() {
    }



    /**
     * getAction and getSource expose the market-code page's mode and directory.
     */
    public PageModelMarketCode.ActiveAction getAction() {
        return pageModelMarketCode.getActiveAction();
    }

    public String getSource() {
        return pageModelMarketCode.getPath();
    }
}
