/*
 * Enables or disables a directory chooser's approve button depending on what the current selection
 * contains, using getName as the hook. The chooser's file list asks for the name of each displayed
 * entry, so every such call checks the selection again and sets the button before it returns the
 * default name. The other overrides only delegate to FileView.
 */
package com.zalvadex.bfonline.view.swing;

import com.zalvadex.avsstudio.view.swing.Victory2DirectoryChooser;

import java.io.File;

import javax.swing.Icon;
import javax.swing.filechooser.FileView;

public final class ProgramFileView extends FileView
{

    private Victory2DirectoryChooser chooser;

    public ProgramFileView( Victory2DirectoryChooser chooser )
    {
        this.chooser = chooser;
    }

    @Override
    public String getDescription( File f )
    {
        return super.getDescription( f );
    }

    @Override
    public Icon getIcon( File f )
    {
        return super.getIcon( f );
    }

    @Override
    public String getName( File f2 )
    {
        System.out.println( "f2 = " + f2.getAbsolutePath() );

        File f = chooser.fileChooser.getSelectedFile();
        System.out.println( "f = " + ( f == null ? null : f.getAbsolutePath() ) );

        File f3 = chooser.fileChooser.getCurrentDirectory();
        System.out.println( "f3 = " + ( f3 == null ? null : f3.getAbsolutePath() ) );

        // When nothing is selected, the check falls back to a current directory whose absolute
        // path is three characters long, such as the drive root C:\.
        if ( f == null && f3.getAbsolutePath().length() == 3 )
        {
            f = f3;
        }
        if ( f != null && f.getName() != null && f.getAbsolutePath().length() > 0 && f.isDirectory() )
        {
            File[] files = f.listFiles();
            int cnt = 0;
            for ( int i = 0; files != null && i < files.length; i++ )
            {
                File file = files[i];
                if ( file.getName().contains( "program" ) )
                {
                    cnt++;
                }
            }
            // More than two matches are needed: three entries whose names contain program enable
            // the button, while two leave it disabled. A directory that lists as null counts zero.
            if ( cnt > 2 )
            {
                chooser.setApproveButtonEnabled( true );
                return super.getName( f2 );
            }
        }
        chooser.setApproveButtonEnabled( false );

        return super.getName( f2 );
    }

    @Override
    public String getTypeDescription( File f )
    {
        return super.getTypeDescription( f );
    }

    @Override
    public Boolean isTraversable( File f )
    {
        return super.isTraversable( f );
    }
}
