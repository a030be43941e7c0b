/*
 * List model pairing the caller's files list, which it edits in place, with a displayNames list of
 * labels kept at the same indexes. Lengths come from AudioLengthReader and their running sum is
 * held in totalDuration. Moves, inserts and removals all end in updateNames, which rebuilds every
 * label from its file.
 */
package com.zalvadex.avsstudio.view.swing;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

import com.zalvadex.sound.id3.AudioLengthReader;
import com.zalvadex.sound.id3.ID3ReadException;


/**
 * Like PlaylistModel, but the constructor always builds "(m:ss) name" entries whatever
 * showDuration is passed; a file whose length cannot be read is listed by its name alone.
 */
public final class SimplePlaylistModel extends AbstractListModel
{
	private List files = null;

	private List displayNames = new ArrayList();

	private long totalDuration = 0;

	private boolean showDuration = true;

	public SimplePlaylistModel( List files, boolean showDuration )
	{
		// Forcing true here also makes updateNames and addFile use the "(m:ss) " prefix rather
		// than a position number.
		this.showDuration = true;
		this.files = files;
		
		// Nonexistent files are removed from the caller's list and i is decremented, so the next
		// file, now shifted into slot i, is not skipped.
		for ( int i = 0; i < this.files.size(); i++ )
		{
			if ( ( ( File ) this.files.get( i ) ).exists() )
			{
				try
				{
					AudioLengthReader reader = new AudioLengthReader(
							( File ) this.files.get( i ) );
					long duration = reader.getDuration();
					totalDuration += duration;
				
					displayNames.add( i, 
							formatDuration( duration ) 
							+ ( ( File ) this.files.get( i ) ).getName() );
				}
				catch ( IOException e )
				{
					e.printStackTrace();
					displayNames.add( i, ( ( File ) this.files.get( i ) ).getName() );
				}
				catch ( ID3ReadException c )
				{
					c.printStackTrace();
					displayNames.add( i, ( ( File ) this.files.get( i ) ).getName() );
				}
			}
			else
			{
				this.files.remove( i );
				i--;
			}
		}
	}

	/**
	 * Swaps file and label together at both indexes, then relabels.
	 */
	private void swap( int position1, int position2 )
	{
		String obj1 = ( String ) displayNames.get( position1 );
		String obj2 = ( String ) displayNames.get( position2 );
		File file1 = ( File ) files.get( position1 );
		File file2 = ( File ) files.get( position2 );

		files.set( position2, file1 );
		displayNames.set( position2, obj1 );

		files.set( position1, file2 );
		displayNames.set( position1, obj2 );

		updateNames();
	}

	public final void moveUp( int position )
	{
		// Accepts 1 to size-1, swapping with the entry above.
		if ( position > 0 && position < files.size() )
		{
			swap( position - 1, position );
		}
	}

	public final void moveDown( int position )
	{
		// Accepts 0 to size-2, swapping with the entry below.
		if ( position + 1 < files.size() && position >= 0 )
		{
			swap( position, position + 1 );
		}
	}

	/**
	 * Entries whose length can't be read are left with their current label.
	 */
	private void updateNames()
	{
		for ( int i = 0; i < files.size(); i++ )
		{

			try
			{
				AudioLengthReader reader = new AudioLengthReader(
						( File ) files.get( i ) );
				long duration = reader.getDuration();
				displayNames.set( i, 
						( showDuration ? formatDuration( duration ) 
								: "(" + i + ")" )
						+ ( ( File ) files.get( i ) ).getName() );
			}
			catch ( IOException e )
			{
				e.printStackTrace();
			}
			catch ( ID3ReadException c )
			{
				c.printStackTrace();
			}
		}
	}

	/**
	 * Nothing is stored if the length can't be read; the menuString label is replaced by the
	 * file-name label when updateNames re-reads the file.
	 */
	public final void addFile( int position, File file, String menuString )
	{
		try
		{
			AudioLengthReader reader = new AudioLengthReader( file );
			long duration = reader.getDuration();
			totalDuration += duration;
		
			displayNames.add( position, 
					( showDuration ? formatDuration( duration ) 
							: "(" + position + ")" ) + menuString );
			files.add( position, file );
			updateNames();
		}
		catch ( IOException e )
		{
			e.printStackTrace();
		}
		catch ( ID3ReadException c )
		{
			c.printStackTrace();
		}
	}

	/**
	 * Whole seconds to "(m:ss) ": 59 gives "(0:59) " and 61 gives "(1:01) ".
	 */
	private static String formatDuration( long duration )
	{
		String ret;
		String seconds = ( duration % 60 ) > 9 ? ( duration % 60 ) + ""
				: "0" + ( duration % 60 );
		ret = "(" + ( duration / 60 ) + ":" + 
			seconds + ") ";
		return ret;
	}

	public final void removeAt( int position )
	{
		// Indexes outside 0 to size-1 are ignored.
		if ( position < 0 || position >= files.size() )
		{
			return;
		}

		try
		{
			AudioLengthReader reader = new AudioLengthReader(
					( File ) files.get( position ) );
			totalDuration -= reader.getDuration();
		}
		catch ( IOException e )
		{
			e.printStackTrace();
		}
		catch ( ID3ReadException c )
		{
			c.printStackTrace();
		}
		// The entry is removed even when the length read failed; totalDuration is then left as it
		// was.
		files.remove( position );
		displayNames.remove( position );
		updateNames();
	}

	public final int getSize()
	{
		return displayNames.size();

	}

	public final Object getElementAt( int index )
	{
		return displayNames.get( index );
	}

	public final long getTotalDuration()
	{
		return totalDuration;
	}
}
