/*
 * Shows a DialogPlay built with null and false arguments.
 */
package com.zalvadex.common.tools;

import com.zalvadex.avsstudio.view.dialog.DialogPlay;

public class Test {

	
	public static void	main(String args[]){
		new DialogPlay(null,false,null).setVisible(true);

	}//main
	
}//class
