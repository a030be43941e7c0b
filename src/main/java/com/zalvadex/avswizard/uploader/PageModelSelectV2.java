/*
 * Keeps the path chosen on the V2 selection page and a backup path, and the page counts as valid
 * exactly when the valid path is non-null. setValidPath notifies the controller so the wizard
 * re-checks validity, while setBackupPath does not. PageModelUploadingStatus reads both values.
 */
package com.zalvadex.avswizard.uploader;

import com.zalvadex.avswizard.IPageModel;
import com.zalvadex.avswizard.IWizardControler;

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

    @Override
    public boolean isValid() {
        if (validPath != null)
            return true;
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

    public String getValidPath() {
        return validPath;
    }

    /**
     * The controller must be set before this call. Passing null makes the page invalid again.
     */
    public void setValidPath(String validPath) {
        this.validPath = validPath;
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
