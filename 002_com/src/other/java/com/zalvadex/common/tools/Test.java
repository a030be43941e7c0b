/*
 * Launcher that builds a Play window with null and false arguments and shows it.
 */
package com.zalvadex.common.tools;

import netbeans.sirius.dialog.Play;

public class Test {

	public Test() {
	}

	
	public static void main(String[] args) {
		
		Play p = new Play(null, false,null);
		p.setVisible(true);	
		
	}
	


}
