/*
 * Streams bytes from a caller-supplied InputStream into the shared PlaySound output line. It is
 * driven by an integer state held in a volatile Status, which control methods change from other
 * threads while run() polls it. pPrepare must come first: it initialises the stream, flushes the
 * line, pre-fills it with a silent first buffer and a fade-in, and marks prepareStatus. pStart
 * then copies that prepare state into the play state and starts the line. pStop, pPause and pClose
 * start a volume fade-out whose end state is kept in newStatus, and a second call after the fade
 * has finished applies it. The stream must also implement IVolume and IWaveLength, since it is
 * cast to both.
 */
package com.zalvadex.avsstudio.controler;

import com.zalvadex.avsstudio.view.dialog.DialogProgress;
import com.zalvadex.common.tools.Log;
import com.zalvadex.player.IPlayer;
import com.zalvadex.player.Status;
import com.zalvadex.serial.Pcmm;
import com.zalvadex.sound.stream.IVolume;
import com.zalvadex.sound.stream.IWaveLength;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

public class PlayStimThread extends Thread implements IPlayer {

	private boolean isStop = false;

	/**
	 * Staging buffer of 4096 bytes, filled from the stream and written to the line when full, or
	 * cut short at end of stream.
	 */
	volatile byte[] data = new byte[4096];
	public static long init_delay = 10;
	public static long interval = 1;
	public static boolean repeat_ticks = true;
	private static final int MP_MAX = 9;
	private static final double SOFT_STEP = 64.0;
	private static final double SOFT_DIV = 1024.0;
	long amp;
	long mp = 0;
	long[] smp = new long[MP_MAX];
	int imp = 0;

	double left;
	double right;

	double freq = 400.0;
	double frMod = 1.0;

	byte lh, // left high
			ll, // left low
			rh, // right high
			rl; // right low

	private boolean isStarted = false;
	private InputStream is = null;
	private DialogProgress progressDialog;
	private double delay;
	private boolean isPause = false;
	/**
	 * Last value returned by is.read(); -1 marks end of stream or a read failure and moves the
	 * loop to state 5.
	 */
	private int actData = -1;
	/**
	 * Fill position in data, reset to 0 after each write; a full buffer is dropped rather than
	 * written when the state is 0, 4 or 5 at that moment.
	 */
	private int dataIndex;
	private int line50percentBufSize;
	private boolean isSuspended = false;
	private boolean firstStart = true;

	/**
	 * Current fade level; fade steps add or subtract softDelta, and the value passed to setVolume
	 * is clamped at 0.0.
	 */
	private double softLevel = 0.0;
	private double softVolume;

	/**
	 * Step per fade tick, softVolume / 1024; with softVolume 1.0 it is about 0.000977, so a full
	 * ramp takes 1024 ticks of 64 bytes, or 65,536 bytes.
	 */
	private double softDelta;
	private int nSoft;
	private long bufferSize = 88200;
	private boolean isTerminate = false;
	/**
	 * Playback state shared between the caller threads and run(); the codes are listed at the top
	 * of run().
	 */
	private volatile Status state = new Status();
	/**
	 * State applied by finishFadeOut once a fade-out has reached state 7: 5 after pStop, 4 after
	 * pPause and 0 after pClose.
	 */
	private int newStatus;
	private int lineAv;
	/**
	 * Count of bytes read since the last pPrepare or pStart; pPrepare writes zeros while it is
	 * below data.length.
	 */
	private int time;
	/**
	 * 0 means not prepared, and pStart then refuses to start from 0 or 5; pPrepare sets 1 and
	 * moves it to 2 if its fade-in completed, and pStart copies it into state and resets it to 0.
	 */
	private Status prepareStatus = new Status();


	public boolean isPause() {
		return isPause;
	}

	public void setSource(InputStream is) {
		this.is = is;
	}


	public PlayStimThread() {
		Log.logger.log(Level.INFO, "PlayStimThread::PlayStimThread");
	}


	/**
	 * Loops until state is 0. Each pass handles a pause or stop wait, fills data with fade steps,
	 * waits for room on the line and writes the buffer. Afterwards it drains the line, waits one
	 * second, stops the line and sets isStop and isTerminate.
	 */
	public void run() {
		Log.logger.log(Level.INFO, "run() - start");
		// states: 0 close, 1 fade in, 2 play, 3 fade out, 4 paused after fade out,
		// 5 stop, 6 prepare, 7 faded out and waiting for the next event
		while (state.getState() != 0) {
			// While paused the line is stopped and the thread polls every 10 ms; only states 1 and
			// 2 restart the line, and state 0 leaves the outer loop.
			if (state.getState() == 4) {
				Log.logger.log(Level.INFO, "start of pause" + state);
				PlaySound.linestop();
				Log.logger.log(Level.INFO, "lineStop finnished" + state);
				while (state.getState() == 4) {
					try {
						sleep(10);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
				Log.logger.log(Level.INFO, "end of pause state:"+state);
				switch (state.getState()) {
					case 0:
						break;
					case 1:
					case 2:
						PlaySound.linestart();
						break;
					default:
						Log.logger.log(Level.WARNING, "END of pause - integrity error");
				}
				if (state.getState() == 0)
					break;
				Log.logger.log(Level.INFO, "end od pause");
			}
			// The stop wait holds this object's monitor; a move to state 6 runs pPrepare here on
			// the playback thread and then waits until the state leaves 6.
			if (state.getState() == 5) {
				synchronized (this) {
					Log.logger.log(Level.INFO, "STOP start");
					while (state.getState() == 5) {
						try {
							sleep(10);
						} catch (InterruptedException e) {
							Log.logger.log(Level.WARNING, e.getLocalizedMessage());
						}
					}
					Log.logger.log(Level.INFO, "STOP - new state:" + state);
					switch (state.getState()) {
						case 0:
						case 1:
						case 2:
							break;
						case 6:
							pPrepare();
							while (state.getState() == 6) {
								try {
									sleep(10);
								} catch (InterruptedException e) {
									Log.logger.log(Level.WARNING, e.getLocalizedMessage());
								}
							}
							break;
						default:
							Log.logger.log(Level.INFO, "END of pause - integrity error");
					}
					if (state.getState() == 0)
						break;
				}
				Log.logger.log(Level.INFO, "end stop");
			}
			try {
				while (dataIndex < data.length) {
					if (state.getState() == 3) {
						// Fade-out lowers the level every 64 bytes read and keeps going past zero,
						// with the volume clamped at 0.0, until softLevel falls to -0.1 or below
						// or softDelta is not positive; state 7 then waits for another pStop,
						// pPause or pClose.
						if (softLevel > -0.1 && softDelta > 0.0) {
							nSoft++;
							// nSoft is compared as a double against 64.0, so this is true on every
							// 64th byte: 64, 128, 192 and so on.
							if (nSoft % SOFT_STEP == 0) {
								((IVolume) is).setVolume(0, (softLevel < 0.0 ? 0.0 : softLevel));
								((IVolume) is).setVolume(1, (softLevel < 0.0 ? 0.0 : softLevel));
								softLevel -= softDelta;
							}
						}
						else
							state.setState(7);
					}
					// Fade-in raises the level before applying it, so the last step can overshoot
					// softVolume; the else branch then sets exactly softVolume on both channels
					// and enters state 2.
					if (state.getState() == 1) {
						if (softLevel < softVolume) {
							nSoft++;
							if (nSoft % SOFT_STEP == 0) {
								softLevel += softDelta;
								((IVolume) is).setVolume(0, (softLevel < 0.0 ? 0.0 : softLevel));
								((IVolume) is).setVolume(1, (softLevel < 0.0 ? 0.0 : softLevel));
							}
						} else {
							((IVolume) is).setVolume(0, softVolume);
							((IVolume) is).setVolume(1, softVolume);
							state.setState(2);
							Log.logger.log(Level.INFO, "end of fade in, state = " + state);
						}
					}
					actData = is.read();
					if (actData == -1) {
						Log.logger.log(Level.INFO, "is.read() returned -1");
						break;
					}
					data[dataIndex++] = (byte) actData;
					time++;
				}//while buffer filled
			} catch (IOException e) {
				actData = -1;
				e.printStackTrace();
			}
			yield();
			// Sleeps in 1 ms steps until lineavailable() reports at least 3 * 4096 = 12,288, so no
			// write happens while the line reports less than that.
			while (PlaySound.lineavailable() < 3 * data.length) {
				try {
					sleep(1);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			if (dataIndex >= data.length || actData == -1) {
				if (actData == -1) {
					// At end of stream the length is cut to a multiple of four, e.g. 4095 bytes
					// become 4092, and the rest is dropped.
					dataIndex /= 4;
					dataIndex *= 4;
				}
				if (dataIndex > 0) {
					if (PlaySound.lineavailable() > 80000) {
						Log.logger.log(Level.INFO, "(1) line.available:" + PlaySound.lineavailable());
					}
					if (state.getState() != 5 && state.getState() != 4 && state.getState() != 0) {
						int bytesWritten = PlaySound.getSourceLine().write(data, 0, dataIndex);
						if (bytesWritten < dataIndex) {
							Log.logger.log(Level.INFO, "PlayStimThread - run bytesWritten != i :" + bytesWritten + " != " + dataIndex);
						}
					}
					dataIndex = 0;
				}
			}
			// End of stream or a read error moves to state 5, so the next pass waits in the stop
			// block for a new state.
			if (actData == -1)
				state.setState(5);
		}
		Log.logger.log(Level.INFO, "waker stop 1, status=" + state + " isStop=" + isStop + ", actData = " + actData);
		int i = 0;
		Log.logger.log(Level.INFO, "Sound stop 1");
		Log.logger.log(Level.INFO, "stop time1");
		long t1 = System.currentTimeMillis();
		PlaySound.linedrain();
		long t2 = System.currentTimeMillis();
		Log.logger.log(Level.INFO, "stop dtime = " + (t2 - t1));
		try {
			sleep(1 * 1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		PlaySound.linestop();
		Log.logger.log(Level.INFO, "run() - end");
		isStop = true;
		Log.logger.log(Level.INFO, "STOP - PlayStimThread");
		isTerminate = true;
	}

	/**
	 * Performs one pass of run()'s loop body with 5 ms polling and without waiting for room on the
	 * line. Where run() would leave its loop on state 0, this returns, and it never drains or
	 * stops the line.
	 */
	public void runOnce() {
		if (state.getState() == 4) {
			Log.logger.log(Level.INFO, "start of pause" + state);
			PlaySound.linestop();
			Log.logger.log(Level.INFO, "lineStop finnished" + state);
			while (state.getState() == 4) {
				try {
					sleep(5);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			Log.logger.log(Level.INFO, "end of pause state:"+state);
			switch (state.getState()) {
				case 0:
					break;
				case 1:
				case 2:
					PlaySound.linestart();
					break;
				default:
					Log.logger.log(Level.WARNING, "END of pause - integrity error");
			}
			if (state.getState() == 0)
				return;
			Log.logger.log(Level.INFO, "end od pause");
		}
		if (state.getState() == 5) {
			synchronized (this) {
				Log.logger.log(Level.INFO, "STOP start");
				while (state.getState() == 5) {
					try {
						sleep(5);
					} catch (InterruptedException e) {
						Log.logger.log(Level.WARNING, e.getLocalizedMessage());
					}
				}
				Log.logger.log(Level.INFO, "STOP - new state:" + state);
				switch (state.getState()) {
					case 0:
					case 1:
					case 2:
						break;
					case 6:
						pPrepare();
						while (state.getState() == 6) {
							try {
								sleep(5);
							} catch (InterruptedException e) {
								Log.logger.log(Level.WARNING, e.getLocalizedMessage());
							}
						}
						break;
					default:
						Log.logger.log(Level.INFO, "END of pause - integrity error");
				}
				if (state.getState() == 0)
					return;
			}
			Log.logger.log(Level.INFO, "end stop");
		}
		try {
			while (dataIndex < data.length) {
				if (state.getState() == 3) {
					if (softLevel > -0.1 && softDelta > 0.0) {
						nSoft++;
						if (nSoft % SOFT_STEP == 0) {
							((IVolume) is).setVolume(0, (softLevel < 0.0 ? 0.0 : softLevel));
							((IVolume) is).setVolume(1, (softLevel < 0.0 ? 0.0 : softLevel));
							softLevel -= softDelta;
						}
					}
					else
						state.setState(7);
				}
				if (state.getState() == 1) {
					if (softLevel < softVolume) {
						nSoft++;
						if (nSoft % SOFT_STEP == 0) {
							softLevel += softDelta;
							((IVolume) is).setVolume(0, (softLevel < 0.0 ? 0.0 : softLevel));
							((IVolume) is).setVolume(1, (softLevel < 0.0 ? 0.0 : softLevel));
						}
					} else {
						((IVolume) is).setVolume(0, softVolume);
						((IVolume) is).setVolume(1, softVolume);
						state.setState(2);
						Log.logger.log(Level.INFO, "end of fade in, state = " + state);
					}
				}
				actData = is.read();
				if (actData == -1) {
					Log.logger.log(Level.INFO, "is.read() returned -1");
					break;
				}
				data[dataIndex++] = (byte) actData;
				time++;
			}//while buffer filled
		} catch (IOException e) {
			actData = -1;
			e.printStackTrace();
		}
		if (dataIndex >= data.length || actData == -1) {
			if (actData == -1) {
				dataIndex /= 4;
				dataIndex *= 4;
			}
			if (dataIndex > 0) {
				if (state.getState() != 5 && state.getState() != 4 && state.getState() != 0) {
					int bytesWritten = PlaySound.getSourceLine().write(data, 0, dataIndex);
					if (bytesWritten < dataIndex) {
						Log.logger.log(Level.INFO, "PlayStimThread - run bytesWritten != i :" + bytesWritten + " != " + dataIndex);
					}
				}
				dataIndex = 0;
			}
		}
		if (actData == -1)
			state.setState(5);
	}

	public void setInputStream(InputStream is) {
		this.is = is;
	}

	public void setProperty(String status, String property) {
	}


	public String getProperty(String status) {
		return null;
	}


	/**
	 * From 0 or 5 it needs a prior pPrepare and a non-null source line, otherwise it logs and
	 * returns without change. It then resets time, starts the line and adopts the prepare state: 1
	 * continues the fade-in, 2 if prepare finished it.
	 */
	public void pStart() {
		Log.logger.log(Level.INFO, "pStart from " + state);
		switch (state.getState()) {
			case 0:
				if (prepareStatus.getState() == 0) {
					Log.logger.log(Level.WARNING, "Need to prepare sound!");
					return;
				}
				if (PlaySound.getSourceLine() == null) {
					Log.logger.log(Level.WARNING, "line = NULL");
					return;
				}
				time = 0;
				state.setState(prepareStatus.getState());
				PlaySound.linestart();
				break;
			// Resume from pause: fades back in from the 0.0 that finishFadeOut left, up to the
			// softVolume captured by setFadeOut, and ends in state 2.
			case 4:
				newStatus = 2;
				state.setState(1);
				break;
			case 5:
				if (prepareStatus.getState() == 0) {
					Log.logger.log(Level.WARNING, "Need to prepare sound!");
					return;
				}
				if (PlaySound.getSourceLine() == null) {
					Log.logger.log(Level.WARNING, "line = NULL");
					return;
				}
				time = 0;
				PlaySound.linestart();
				state.setState(prepareStatus.getState());
				break;
			default:
				Log.logger.log(Level.WARNING, "undefined status - " + state);
				return;
		}
		// Reached only when a case was accepted, so a later start from 0 or 5 needs pPrepare
		// again.
		prepareStatus.setState(0);
		Log.logger.log(Level.INFO, "new state = " + state);
	}

	/**
	 * Takes channel 0's current volume as the level to fade from and to restore on the next
	 * fade-in; 1024 steps of 64 bytes bring it to zero.
	 */
	private void setFadeOut() {
		Log.logger.log(Level.INFO, "state = " + state);
		softVolume = ((IVolume) is).getVolume(0);
		Log.logger.log(Level.INFO, "start volume = " + softVolume);
		softLevel = softVolume;
		softDelta = softVolume / SOFT_DIV;
		nSoft = 0;
		state.setState(3);
	}

	/**
	 * From 2 a fade-out toward state 5 begins, from 7 the finished fade is applied, and from 4 the
	 * stop is immediate; other states are left unchanged.
	 */
	public void pStop() {
		if (state.getState() == 2) {
			setFadeOut();
			newStatus = 5;
		} else if (state.getState() == 7)
			finishFadeOut();
		else if (state.getState() == 4)
			state.setState(5);
		Log.logger.log(Level.INFO, "new status = " + state);
	}

	/**
	 * Applies the pending newStatus, zeroes channel 0 and stops the line; softLevel 0.0 is the
	 * starting point of a later fade-in.
	 */
	private void finishFadeOut() {
		softLevel = 0.0;
		Log.logger.log(Level.INFO, "softVolume:" + softVolume);
		state.setState(newStatus);
		Log.logger.log(Level.INFO, "end of fade out, state = " + state);
		((IVolume) is).setVolume(0, 0.0);
		PlaySound.linestop();
	}

	/**
	 * Like pStop but targets state 4, and a call in any state other than 2 or 7 does nothing.
	 */
	public void pPause() {
		Log.logger.log(Level.INFO, "status:" + state);
		if (state.getState() == 2) {
			setFadeOut();
			newStatus = 4;
		} else if (state.getState() == 7) {
			finishFadeOut();
		}
	}

	/**
	 * Targets state 0, which makes run() leave its loop and drain the line.
	 */
	public void pClose() {
		if (state.getState() == 2) {
			setFadeOut();
			newStatus = 0;
		} else if (state.getState() == 7)
			finishFadeOut();
	}


	public int getStatus() {
		return state.getState();
	}


	/**
	 * Runs the stream's init, records the line buffer size, flushes the line and writes audio
	 * ahead until the line has no more than 4096 bytes of room, so pStart begins with a filled
	 * line.
	 */
	public void pPrepare() {
		Log.logger.log(Level.INFO, "InputStream:" + is);
		((IWaveLength) is).init();
		line50percentBufSize = 100;
		bufferSize = PlaySound.linegetBufferSize();
		Log.logger.log(Level.INFO, "SoundTime[ms]:" + PlaySound.lineavailable()
		+ " 50%:" + line50percentBufSize + " bufsize:" + bufferSize);
		PlaySound.lineflush();
		Log.logger.log(Level.INFO, "SoundTime2:" + PlaySound.lineavailable()
		+ " 50%:" + line50percentBufSize + " bufsize:" + bufferSize);
		PlaySound.lineflush();
		// Set to one eighth of the line buffer size, e.g. 88,200 gives 11,025.
		if (PlaySound.getSourceLine() != null)
			line50percentBufSize = PlaySound.linegetBufferSize() / 8;
		time = 0;
		prepareStatus.setState(1);
		// When preparing from state 5, the volume captured by the last setFadeOut is kept instead
		// of rereading channel 0, which finishFadeOut set to 0.0.
		if (state.getState() != 5) {
			softVolume = ((IVolume) is).getVolume(0);
		}
		softDelta = softVolume / SOFT_DIV;
			nSoft=0;
			// Starting at -1 keeps the clamped volume at 0.0 for the first half of the ramp: with
			// softVolume 1.0 it takes 1024 ticks to reach zero and 1024 more to reach full volume.
			softLevel = -1;
		// pre-fill the line buffer, fading in; the first buffer is written as silence
		do {
			dataIndex = 0;
			Log.logger.log(Level.INFO, "START while bufferAvailable:" + PlaySound.lineavailable()
			+ " status = "+ state
			+ " flashTab.pcmmNData=" + Pcmm.flashTab.getPcmmNData());
			while (dataIndex < data.length) {
				if (prepareStatus.getState()==1) {
					if (softLevel < softVolume) {
						nSoft++;
						if (nSoft % SOFT_STEP == 0) {
							((IVolume) is).setVolume(0, (softLevel < 0.0 ? 0.0 : softLevel));
							softLevel += softDelta;
						}
					} else {
						((IVolume) is).setVolume(0, softVolume);
						prepareStatus.setState(2);
					}
				}
				try {
					actData = is.read();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (actData == -1)
					break;
				// The first 4096 bytes since time was reset are written as zeros, although they
				// are still read from the stream.
				if (time < data.length)
					data[dataIndex++] = 0;
				else
					data[dataIndex++] = (byte) actData;
				time++;
			}//end while (i < data.length)
			Log.logger.log(Level.INFO, "END1 while bufferAvailable:" + PlaySound.lineavailable()+" i="+dataIndex);
			if (dataIndex <= 0)
				break;
			int bytesWritten = PlaySound.getSourceLine().write(data, 0, dataIndex);
			if (bytesWritten < dataIndex) {
				Log.logger.log(Level.INFO, "bytesWritten != i :" + bytesWritten + " != " + dataIndex);
			}
			Log.logger.log(Level.INFO, "END2 while bufferAvailable:" + PlaySound.lineavailable()
			+ " flashTab.pcmmNData=" + Pcmm.flashTab.getPcmmNData());
			lineAv = PlaySound.lineavailable();
			dataIndex = 0;
		} while(lineAv > data.length);//end do while
		Log.logger.log(Level.INFO, "state = "+prepareStatus);
	}


	/**
	 * Percentage of lineavailable() against bufferSize, truncated to an integer: 44,100 against
	 * 88,200 gives 50. bufferSize stays 88,200 until pPrepare reads the real size.
	 */
	public int getBufferStatus() {
		return (int) ((100 * PlaySound.lineavailable()) / bufferSize);
	}
}
