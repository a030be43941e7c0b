package com.zalvadex.serial;

/**
 * PcmmControl interface - callback rozhrani pro komunikaci z vlakna PcmmConnectionManager
 */
public interface IPcmmControl extends ISerialControl
{
	public void setText(String text);
	public void changePCMMState(boolean connected);
}
