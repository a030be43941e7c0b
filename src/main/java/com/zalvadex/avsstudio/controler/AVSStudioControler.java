/*
 * Declares an empty main method that does nothing when run.
 */
package com.zalvadex.avsstudio.controler;

public class AVSStudioControler {

	public static void main(String[] args) {
	}

}
