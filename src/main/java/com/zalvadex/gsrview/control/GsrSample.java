/*
 * An immutable pair of a raw AD reading and the range type it was measured under.
 */
package com.zalvadex.gsrview.control;

public class GsrSample {
	private final int ad;
	private final int type;
	
	
	public GsrSample(int ad, int type) {
		this.ad = ad;
		this.type = type;
	}


	/**
	 * @return the ad
	 */
	public int getAd() {
		return ad;
	}


	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}
}
