/*
 * Opens a DialogPlay built from null and false arguments and makes it visible.
 */
package com.zalvadex.common.tools;

import com.zalvadex.avsstudio.view.dialog.DialogPlay;

public class Test
{

    public static void main( String[] args )
    {
        DialogPlay dialog = new DialogPlay( null, false, null );

        dialog.setVisible( true );
    }

}
