package com.zalvadex.bfonline.app;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.event.ChangeEvent;

/**
 * Handler of the biofeedback start panel (BFStartPanel): every control of the panel hands its
 * event to one of these methods.
 */
public interface InterfaceBFStart {

	void testInt(ActionEvent event);

	void cancel(ActionEvent event);

	void startStop(ActionEvent event);

	void errorReport(ActionEvent event);

	void buttonSearch(ActionEvent event);

	void setTypeCA(ActionEvent event);

	void setTypeCC(ActionEvent event);

	void setTypeRGB(ActionEvent event);

	/**
	 * Slider handlers take a ChangeEvent, while the button handlers above take an ActionEvent.
	 */
	void changeIntensity(ChangeEvent event);

	void changeVolume(ChangeEvent event);

	void VolumeBackground(ChangeEvent event);

	/**
	 * There is one click handler per colour bar, and each takes the MouseEvent of the click.
	 */
	void redBarProgressClick(MouseEvent event);

	void greenBarProgressClick(MouseEvent event);

	void blueBarProgressClick(MouseEvent event);
}
