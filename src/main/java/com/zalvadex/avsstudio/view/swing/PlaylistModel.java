/*
 * List model that pairs the caller's files list, which it edits in place, with a displayNames list
 * of labels at the same indexes. Each label is the file name prefixed by its length as "(m:ss) "
 * or, with showDuration false, by its position as "(i)". Lengths come from AudioLengthReader, and
 * their sum is kept in totalDuration. Moves, inserts and removals end in updateNames so position
 * prefixes stay correct.
 */
package com.zalvadex.avsstudio.view.swing;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

import com.zalvadex.sound.id3.AudioLengthReader;
import com.zalvadex.sound.id3.ID3ReadException;


public final class PlaylistModel extends AbstractListModel
{
	private List files = null;

	private List displayNames = new ArrayList();

	private long totalDuration = 0;

	private boolean showDuration = true;

	public PlaylistModel( List files, boolean showDuration )
	{
		this.showDuration = showDuration;
		this.files = files;
		loadEntries();
	}

	private void loadEntries()
	{
		// Missing files are dropped from the caller's list and i is stepped back, so the entry
		// that slides into slot i is checked next; [a, gone, c] leaves c at index 1 and checks it.
		for ( int i = 0; i < this.files.size(); i++ )
		{
			// When the reader fails, the file is listed by its name alone, without a duration, so
			// names and files stay in step.
			if ( ( ( File ) files.get( i ) ).exists() )
			{
				try
				{
					AudioLengthReader reader = new AudioLengthReader(
							( File ) files.get( i ) );
					long duration = reader.getDuration();
					totalDuration += duration;
					displayNames.add( i, ( showDuration ? formatDuration( duration ) 
							: "(" + i + ")" ) + ( ( File ) files.get( i ) ).getName() );
				}
				catch ( IOException e )
				{
					e.printStackTrace();
					displayNames.add( i, ( showDuration ? "" : "(" + i + ")" ) + ( ( File ) files.get( i ) ).getName() );
				}
				catch ( ID3ReadException c )
				{
					c.printStackTrace();
					displayNames.add( i, ( showDuration ? "" : "(" + i + ")" ) + ( ( File ) files.get( i ) ).getName() );
				}
			}
			else
			{
				files.remove( i );
				i--;
			}
		}
	}

	/**
	 * Exchanges both lists at the two indexes together so each file stays paired with its label;
	 * callers check the bounds.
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
		// Position 0 has nothing above it and is ignored, as is any index past the end.
		if ( position > 0 && position < files.size() )
		{
			swap( position - 1, position );
		}
	}

	public final void moveDown( int position )
	{
		// The last index and negative ones are ignored.
		if ( position + 1 < files.size() && position >= 0 )
		{
			swap( position, position + 1 );
		}
	}

	/**
	 * A file whose length can't be read keeps its old label instead of stopping the loop.
	 */
	private void updateNames()
	{

		for ( int i = 0; i < this.files.size(); i++ )
		{

			try
			{
				AudioLengthReader reader = new AudioLengthReader(
						( File ) this.files.get( i ) );
				long duration = reader.getDuration();
				displayNames.set( i, ( showDuration ? formatDuration( duration ) 
						: "(" + i + ")" )
						+ ( ( File ) this.files.get( i ) ).getName() );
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
	 * The length is read before anything is stored, so on a read failure neither list nor the
	 * total changes; menuString is only the first label, which updateNames replaces with the file
	 * name.
	 */
	public final void addFile( int position, File file, String menuString )
	{
		try
		{
			AudioLengthReader reader = new AudioLengthReader( file );
			long duration = reader.getDuration();
			totalDuration += duration;
			displayNames.add( position, ( showDuration ? formatDuration( duration ) 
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
	 * Treats the duration as seconds and pads seconds to two digits: 125 gives "(2:05) " and 600
	 * gives "(10:00) ".
	 */
	public static String formatDuration( long duration )
	{
		String ret;
		String seconds = ( duration % 60 ) > 9 ? ( duration % 60 ) + ""
				: "0" + ( duration % 60 );
		ret = "(" + ( duration / 60 ) + ":" + seconds + ") ";
		return ret;
	}

	public final void removeAt( int position )
	{
		// Out-of-range positions are ignored.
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
		// The entry is removed even when reading its length failed, leaving totalDuration as it
		// was in that case.
		files.remove( position );
		displayNames.remove( position );
		updateNames();
	}

	/**
	 * The size comes from displayNames, which holds one entry per file.
	 */
	public final int getSize()
	{
		return displayNames.size();

	}

	/**
	 * Copies the labels into a new array in list order.
	 */
	public final String[] getDisplayNames()
	{
		String[] ret = new String[displayNames.size()];
		for ( int i = 0; i < ret.length; i++ )
		{
			ret[i] = ( String ) displayNames.get( i );
		}
		return ret;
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
