/*
 * Constructs a DialogPlay with null and false arguments and shows it.
 */
package com.zalvadex.common.tools;

import com.zalvadex.player.DialogPlay;

public class Test {
	
	public static void main(String[] args) {
		
		DialogPlay play = new DialogPlay(null, false, null);
		play.setVisible(true);
	}

}
