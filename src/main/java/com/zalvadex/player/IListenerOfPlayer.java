package com.zalvadex.player;

/**
 * Told by a player each time its state changes (0 off, 1 fading in, 2 playing, 3 fading out,
 * 4 paused, 5 stopped, 6 waiting, 7 silent; see PlaybackState).
 */
public interface IListenerOfPlayer {

	/**
	 * The player has just entered the given state.
	 */
	void changeState(int state);
}
