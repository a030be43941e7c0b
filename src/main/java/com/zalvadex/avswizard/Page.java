/*
 * Pairs one wizard page's view with its model; getPanel delegates to the view's panel.
 */
package com.zalvadex.avswizard;

import javax.swing.JPanel;

public class Page {

	private IPageView pageView;
	private IPageModel pageModel;
	
	
	public Page (IPageView pageView, IPageModel pageModel) {
		setPageView(pageView); 
		setPageModel(pageModel);
	}
	public JPanel getPanel(){
		return pageView.getPanel(); 
	}
	public IPageModel getPageModel() {
		return pageModel;
	}
	public void setPageModel(IPageModel pageModel) {
		this.pageModel = pageModel;
	}
	public void setPageView(IPageView pageView) {
		this.pageView = pageView;
	}
	public IPageView getPageView() {
		return pageView;
	}
	
}
