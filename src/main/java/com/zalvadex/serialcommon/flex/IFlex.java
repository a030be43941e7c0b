package com.zalvadex.serialcommon.flex;

import com.zalvadex.avsstudio.controler.FlashTab;
import com.zalvadex.commands.IHEDevice;
import com.zalvadex.gsr.IGsr;

/**
 * The light glasses module ("Flex", the PCMM) as the player and the biofeedback session see it:
 * the same serial device as the GSR device (IGsr, IHEDevice) plus light output, reset and the
 * table of flash times.
 */
public interface IFlex extends IGsr, IHEDevice {

	/**
	 * Sends the reset sequence to the module.
	 */
	void reset();

	/**
	 * Light intensity as a PWM value (0..1023); sent with the next time frame.
	 */
	void setPwm(int pwm);

	/**
	 * Colour of RGB glasses, each 0..100.
	 */
	void setRgb(int red, int green, int blue);

	/**
	 * Protocol version the module reported when it was found.
	 */
	int getVersion();

	/**
	 * Flash times waiting to be sent to the module.
	 */
	FlashTab getFlashTab();

	/**
	 * Shows one named diagnostic value of the running player.
	 */
	void showValue(String name, String value);
}
