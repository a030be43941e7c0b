package com.zalvadex.avsstudio.view.interf;

import com.zalvadex.avsstudio.model.Channel;

public interface IEditChart {
	
		/**
		 * Both methods take the channel itself rather than an index, unlike IPanelSession.
		 */
		void editChart(Channel ch);
		void playChart(Channel ch);
}
