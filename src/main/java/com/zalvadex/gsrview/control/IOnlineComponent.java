/*
 * A tab component that changeTabPanel starts with the model and later stops.
 */
package com.zalvadex.gsrview.control;

import com.zalvadex.gsrview.model.IGsrData;

public interface IOnlineComponent {

	public abstract void stop();

	public abstract void start(IGsrData gsrData);

}
