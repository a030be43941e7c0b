package com.zalvadex.flex.commands;

import com.zalvadex.flex.Flex;

/**
 * One request to the glasses module: start() writes it and ends with DONE or ERROR.
 */
public abstract class Command {

	public enum Status {WAITING, DONE, ERROR}

	protected final Flex flex;

	/**
	 * Every command starts as WAITING; the accessors are synchronized so a status set on one
	 * thread is seen by another that polls it.
	 */
	private Status status = Status.WAITING;

	public Command(Flex flex) {
		this.flex = flex;
	}

	public abstract void start();

	public synchronized Status getStatus() {
		return status;
	}

	public synchronized void setStatus(Status status) {
		this.status = status;
	}
}
