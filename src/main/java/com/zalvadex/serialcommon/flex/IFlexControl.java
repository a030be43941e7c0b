package com.zalvadex.serialcommon.flex;

import com.zalvadex.serial.IPcmmControl;

/**
 * Callback of a search for the light glasses module (FlexManager.findFlexInThread): shows the
 * search progress and whether the module is connected. The same role as IPcmmControl, under the
 * name the player and the biofeedback session use.
 */
public interface IFlexControl extends IPcmmControl {
}
