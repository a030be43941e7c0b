/*
 * Callbacks a session panel receives, each taking the index of the channel it concerns.
 */
package com.zalvadex.avsstudio.view.interf;

public interface IPanelSession {

		public void edit(int index);
		public void play(int index);
		public void generate(int index);
		public void v2upload(int index, boolean nonstop);
		public void v2restore(int index, boolean nonstop);
		public void library(int index);
}
