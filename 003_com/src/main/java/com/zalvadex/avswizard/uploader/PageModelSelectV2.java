package com.zalvadex.avswizard.uploader;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avswizard.IPageModel;
import com.zalvadex.avswizard.IWizardControler;

import java.io.File;

/**
 * The model for the wizard page of the V2 selection
 */
public class PageModelSelectV2 implements IPageModel {
    private IWizardControler controler;
    private String validPath = null;
    private String backupPath;
    public String getBackupPath() {
        return backupPath;
    }

    /**
     * The page is complete once the chosen folder is a player: it holds program01.mp3 (V2) or
     * session01.mp3 (V3).
     */
    @Override
    public boolean isValid() {
        if (validPath == null)
            return false;
        return new File(validPath, "program01.mp3").exists()
                || new File(validPath, "session01.mp3").exists();
    }

    @Override
    public void setControler(IWizardControler controler) {
        this.controler = controler;

    }
    @Override
    public IWizardControler getControler() {
        return controler;
    }

    public String getValidPath() {
        return validPath;
    }

    /**
     * Requires setControler to have been called first, since it notifies the controller without a
     * null check.
     */
    public void setValidPath(String validPath) {
        this.validPath = validPath;
        // A player with session01.mp3 is a V3 and gets sessionNN.mp3 files.
        if (validPath != null && isValid())
            Config.isV3 = new File(validPath, "session01.mp3").exists();
        controler.modelChanged();
    }
    @Override
    public void init() {
    }
    @Override
    public boolean isSkip() {
        return false;
    }
    @Override
    public void evaluate() {
    }

    public void setBackupPath(String backupPath) {
        this.backupPath = backupPath;
    }
}
