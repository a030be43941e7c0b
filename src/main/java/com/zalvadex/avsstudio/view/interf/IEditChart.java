/*
 * Callbacks to edit or play the chart of a ChannelModel.
 */
package com.zalvadex.avsstudio.view.interf;

import com.zalvadex.model.channel.ChannelModel;

public interface IEditChart {
	
		void editChart(ChannelModel ch);
		void playChart(ChannelModel ch);
}
