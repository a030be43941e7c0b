package com.zalvadex.player;

/**
 * Told by a worker of a player (sound or light output) when it has finished the step it was
 * asked for, e.g. a fade out or a stop.
 */
public interface IStateCompleted {

	/**
	 * The argument is the player whose requested step has just finished.
	 */
	void notifyCompletedStatus(IPlayer player);
}
