/*
 * Records which V2Versions value is chosen, starting at NONE. The page is valid once a value other
 * than NONE is chosen, and it is never skipped. change() reports to the controller's
 * modelChanged(), so setControler must run first.
 */
package com.zalvadex.avswizard;

public class PageModelSelectV2Version implements IPageModel {

	public enum V2Versions {
		NONE,
		V2s52,
		V2s82,
	}
	
	private V2Versions v2version = V2Versions.NONE;
	private IWizardControler controler;


	@Override
	public void init() {
	}

	@Override
	public void evaluate() {		
	}

	@Override
	public boolean isValid() {
		return getV2version() != V2Versions.NONE;
	}

	@Override
	public boolean isSkip() {
		return false;
	}

	public V2Versions getV2version() {
		return v2version;
	}

	public void setV2version(V2Versions v2version) {
		this.v2version = v2version;
	}

	
	public void change() {
		getControler().modelChanged();
	}


	public IWizardControler getControler() {
		return controler;
	}

	public void setControler(IWizardControler controler) {
		this.controler = controler;
	}

	
}
