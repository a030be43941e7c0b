package com.zalvadex.avsstudio.view.interf;

/**
 * Status holder a wizard page view may be given (setWps); the pages keep the reference only.
 */
public interface IWizardPanelStatus {
}
