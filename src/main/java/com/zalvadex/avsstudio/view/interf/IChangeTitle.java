package com.zalvadex.avsstudio.view.interf;

/**
 * Listener told when the saved state of the edited project changes, so the window title can
 * follow it.
 */
public interface IChangeTitle {

	/**
	 * Takes no arguments; implementers must read the current saved state themselves.
	 */
	void changeTitle();
}
