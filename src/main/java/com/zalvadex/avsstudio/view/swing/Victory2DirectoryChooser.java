/*
 * Shows a directory-only open dialog starting in the working directory, with a file view from
 * ProgramFileView built around this chooser. showChooser creates a new JFileChooser on each call,
 * disables its approve button and keeps a handle to it so setApproveButtonEnabled can switch it
 * back on; that handle stays null until showChooser has found the button. The dialog's outcome is
 * printed to standard output and returned.
 */
package com.zalvadex.avsstudio.view.swing;

import java.awt.Component;
import java.io.File;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleComponent;
import javax.swing.JFileChooser;

import com.zalvadex.bfonline.view.swing.ProgramFileView;

public class Victory2DirectoryChooser
{

	public JFileChooser fileChooser;
	
	private AccessibleComponent approveButton;
	
	private String dialogTitle = null;

	public static void main( String[] args )
	{
	}

	public final int showChooser( java.awt.Component parent )
	{
		int retVal;
		
		fileChooser = new JFileChooser();
		
		fileChooser.setCurrentDirectory( new File( "." ) );
		// The title must be set through setDialogTitle before showChooser is called to take
		// effect.
		if ( dialogTitle != null ){
			fileChooser.setDialogTitle( dialogTitle );
		}
		fileChooser.setApproveButtonText("ddddd");
		fileChooser.setEnabled(false);
		fileChooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
		fileChooser.setAcceptAllFileFilterUsed( false );
		
		ProgramFileView programFileView = new ProgramFileView( this );
		
		fileChooser.setFileView( programFileView );
		
		Component[] components = fileChooser.getComponents();
		
		// Find the approve button by its temporary label, disable it and keep it for later enabling
		for (int i = 0; i < components.length; i++)
		{
			
			// The search looks only two levels below each top-level component's accessible
			// context.
			for (int j = 0; j < components[i].getAccessibleContext().getAccessibleChildrenCount(); j++)
			{
				Accessible accessible = components[i].getAccessibleContext().getAccessibleChild(j);
				for ( int k = 0; k < accessible.getAccessibleContext()
						.getAccessibleChildrenCount(); k++ )
				{
					Accessible myAccessible = accessible.getAccessibleContext()
							.getAccessibleChild( k );
					if ( myAccessible.getAccessibleContext().getAccessibleName() != null &&
						 myAccessible.getAccessibleContext().getAccessibleName()
							.equals( "ddddd" ))
					{
						myAccessible.getAccessibleContext().getAccessibleComponent().setEnabled(false);
						approveButton = myAccessible.getAccessibleContext().getAccessibleComponent();
					}
				}
			}
		}
		
		// Relabelled only after the search, since the search matches the temporary name.
		fileChooser.setApproveButtonText( "Select" );
		
		retVal = fileChooser.showOpenDialog( parent );

		if ( retVal == JFileChooser.APPROVE_OPTION )
		{
			System.out.println( "getCurrentDirectory(): "
					+ fileChooser.getCurrentDirectory() );
			System.out.println( "getSelectedFile() : "
					+ fileChooser.getSelectedFile() );
		}
		else
		{
			System.out.println( "No Selection " );
		}
		// One of JFileChooser's APPROVE_OPTION, CANCEL_OPTION or ERROR_OPTION.
		return retVal;

	}

	public final void setApproveButtonEnabled( boolean aFlag )
	{
		approveButton.setEnabled( aFlag );
	}

	public final void setDialogTitle( String title )
	{
		this.dialogTitle  = title;
		
	}
}
