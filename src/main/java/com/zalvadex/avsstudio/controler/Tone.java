package com.zalvadex.avsstudio.controler;

import java.awt.EventQueue;
import java.awt.FlowLayout;

import javax.sound.sampled.SourceDataLine;
import javax.swing.JButton;
import javax.swing.JFrame;

/**
 * Small test window for the sound output: its Start button plays a 200 Hz sine tone through a
 * ToneGenerator thread.
 */
public class Tone extends JFrame
{
	/**
	 * The line the generator writes to; shared by all generators started from this window.
	 */
	static SourceDataLine line;

	/**
	 * One hundredth of a second of 8-bit mono samples, filled by the generator.
	 */
	byte[] buffer;

	private JButton jButtonStart;

	public Tone()
	{
		initComponents();
	}

	private void initComponents()
	{
		jButtonStart = new JButton();
		// Closing disposes only this window, so a program that opened it keeps running.
		setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );
		setTitle( "Tone" );
		getContentPane().setLayout( new FlowLayout() );
		jButtonStart.setText( "Start" );
		jButtonStart.addActionListener( new ToneStartListener( this ) );
		getContentPane().add( jButtonStart );
		pack();
	}

	public static void main( String[] args )
	{
		// ToneLauncher runs on the event dispatch thread, where Swing components are meant to be
		// created and shown.
		EventQueue.invokeLater( new ToneLauncher() );
	}
}
