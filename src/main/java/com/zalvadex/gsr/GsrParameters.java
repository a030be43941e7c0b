package com.zalvadex.gsr;

/**
 * 
 * controlls parameters of PCMM
 *
 */
public class GsrParameters {
	/**
	 * Values compared against typeOfGlasses in Gsr.sendPause to pick the pause byte.
	 */
	public static final int CA=0;
	public static final int CC=1;

	public int typeOfGlasses;
}
