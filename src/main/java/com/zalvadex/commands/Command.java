package com.zalvadex.commands;

/**
 * One request to a device, run by a FlexCommandQueue: start() writes the request; a command that
 * expects a reply parses it in handle() and ends with DONE, any failure ends with ERROR.
 */
public abstract class Command implements IReceiveCommandHandler {

	public enum Status {WAITING, RUNNING, DONE, ERROR}

	/**
	 * The device the command talks to.
	 */
	protected final IHEDevice flex;

	/**
	 * Host time in ms when the queue started this command.
	 */
	protected long startReceiveTime;

	/**
	 * Stays WAITING until the queue takes the command and sets RUNNING.
	 */
	private Status status = Status.WAITING;

	public Command(IHEDevice flex) {
		this.flex = flex;
	}

	/**
	 * Writes the request to the device.
	 */
	public abstract void start();

	/**
	 * Commands without a reply ignore incoming bytes.
	 */
	public void handle(Object o) {
	}

	public synchronized Status getStatus() {
		return status;
	}

	public synchronized void setStatus(Status status) {
		this.status = status;
		// Wakes waitFinished. Every status change must go through here, or a waiter sleeps until
		// its timeout.
		notifyAll();
	}

	/**
	 * @return true once the command is DONE or ERROR
	 */
	public synchronized boolean isFinished() {
		return status == Status.DONE || status == Status.ERROR;
	}

	/**
	 * Waits until the command is finished or the time is over.
	 *
	 * @param timeoutMs longest wait in ms
	 * @return true if finished in time
	 */
	public synchronized boolean waitFinished(long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!isFinished()) {
			// wait can return early or spuriously, so the remaining time is recomputed each pass.
			// For example, a 1000 ms timeout woken after 300 ms waits 700 ms more.
			long rest = end - System.currentTimeMillis();
			if (rest <= 0) {
				return false;
			}
			wait(rest);
		}
		return true;
	}
}
