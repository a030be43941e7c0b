package com.zalvadex.commands;

import com.zalvadex.common.tools.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

/**
 * Runs the commands of one device one after another on its own thread, so requests and replies
 * never interleave. A command with a reply is given REPLY_TIMEOUT_MS to finish, then it counts
 * as ERROR and the next one starts.
 */
public class FlexCommandQueue {

	/**
	 * Longest wait for a command's reply in ms.
	 */
	public static final long REPLY_TIMEOUT_MS = 1000;

	private final BlockingQueue<Command> queue = new LinkedBlockingQueue<Command>();
	private final Thread worker;

	public FlexCommandQueue() {
		worker = new Thread(new Runnable() {
			public void run() {
				runCommands();
			}
		}, "FlexCommandQueue");
		// The queue must not keep the program alive after its window is closed.
		worker.setDaemon(true);
		worker.start();
	}

	/**
	 * Appends a command; it runs after all commands added before it.
	 */
	public void addCommand(Command command) {
		queue.add(command);
	}

	/**
	 * @return number of commands not yet started
	 */
	public int size() {
		return queue.size();
	}

	private void runCommands() {
		while (true) {
			Command command;
			try {
				// take blocks while the queue is empty. Interrupting the worker ends the loop and
				// leaves queued commands unstarted.
				command = queue.take();
			} catch (InterruptedException e) {
				return;
			}
			command.setStatus(Command.Status.RUNNING);
			// Set before start() so reply parsing can use the time the request went out, as
			// CmdGetTime passes on.
			command.startReceiveTime = System.currentTimeMillis();
			try {
				command.start();
				// Commands that finish in start() return at once; others get up to
				// REPLY_TIMEOUT_MS.
				if (!command.waitFinished(REPLY_TIMEOUT_MS)) {
					Log.logger.log(Level.WARNING, "no reply: " + command);
					// Cleared first so bytes arriving late are not parsed by the command that gave
					// up. ERROR then wakes any waiter.
					command.flex.setCommnandHandler(null);
					command.setStatus(Command.Status.ERROR);
				}
			} catch (InterruptedException e) {
				return;
			} catch (RuntimeException e) {
				// e.g. no connection to the device: the command fails, the queue goes on.
				Log.logger.log(Level.WARNING, command + " failed: " + e);
				command.setStatus(Command.Status.ERROR);
			}
		}
	}
}
