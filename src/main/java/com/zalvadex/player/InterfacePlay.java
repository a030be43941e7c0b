package com.zalvadex.player;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.event.ChangeEvent;

/**
 * Handler of the play dialog (DialogPlay): every control of the dialog hands its event to one of
 * these methods. Implemented by PlayControl.
 */
public interface InterfacePlay {

	/**
	 * Events may be null, because PlayControl calls stopPlay, changePolarity and the slider
	 * handlers itself with a null event. Handlers must not depend on the event.
	 */
	void play(ActionEvent event);

	void stopPlay(ActionEvent event);

	void pause(ActionEvent event);

	void help(ActionEvent event);

	/** The event is null when the dialog window was closed instead of the exit button. */
	void exit(ActionEvent event);

	void testLight(ActionEvent event);

	void searchGlasses(ActionEvent event);

	void changeSoundState(ChangeEvent event);

	void changeLightState(ChangeEvent event);

	void changeMusicState(ChangeEvent event);

	void changeVolumeState(ChangeEvent event);

	void changeMusicVolumeState(ChangeEvent event);

	void changeLightIntensityState(ChangeEvent event);

	/** Called for the CC, CA and RGB buttons alike; the handler reads the button states itself. */
	void changePolarity(ChangeEvent event);

	/**
	 * The bar handlers read the click position from the event, so these need a real event.
	 */
	void redBarProgressClick(MouseEvent event);

	void greenBarProgressClick(MouseEvent event);

	void blueBarProgressClick(MouseEvent event);

	/** Opens the GSR view; state is 1, 2 or 3 as chosen in the dialog's GSR menu. */
	void showGsr(int state);
}
