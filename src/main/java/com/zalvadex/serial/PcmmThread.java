/*
 * Drives a serial device: it streams flash times from the shared flash table to the device, keeps
 * the device clock and the PC clock aligned, and polls an A/D value that it converts to a kohm
 * reading stored in Pcmm.gsr. pPrepare, or init, sends setup characters and preloads up to 45
 * flashes. pStart then copies the prepared status into the shared state, and the run loop repeats
 * every 20 ms until state is 0. pStop, pPause and pClose move the integer state through a fade-out
 * step (2 to 3, which the loop turns into 7), and a second call applies the stored nextState.
 * Device access goes through the static Pcmm fields, which the loop, runOnce and the control
 * methods share.
 */
package com.zalvadex.serial;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.common.tools.Log;
import com.zalvadex.player.IPlayer;
import com.zalvadex.player.PlaybackState;

import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;

public class PcmmThread extends Thread implements IPlayer {
	/**
	 * Tolerance in seconds between Pcmm.deltaSec and correctTimeInSec; going past it only produces
	 * a log line and changes no timing.
	 */
	private static final double MAX_DELTA_FLASH_AND_SOUND = 0.05;
	/**
	 * Length of the deltaArray ring of clock-ratio samples; drift correction starts only once
	 * nDelta has counted this many samples.
	 */
	private static final int DELTAA_SIZE = 10;
	/**
	 * Seconds since Pcmm.startTime before clock-ratio samples are collected, so readings over a
	 * short interval do not feed the average.
	 */
	private static final double MINSEC4CORRECT = 30;
	/**
	 * Gates the whole periodic A/D and time-read block in run and runOnce.
	 */
	private boolean isGSRMeasuring = true;
	/**
	 * Wall-clock millisecond time of the next A/D and time-read pass; 0 makes the first eligible
	 * pass run at once, and init and pStart reset it.
	 */
	private double nextTime = 0;
	private boolean isLogging = false;
	private DataOutputStream osLog;
	/**
	 * gsrMsInterval is the spacing in ms between those passes; iAd counts passes on which the
	 * connection was idle, and its parity decides whether a time read comes before the A/D
	 * request.
	 */
	private int gsrMsInterval = 500, iAd;
	/**
	 * Reset to 0 by init, pStart and pPrepare, and otherwise only compared with Pcmm.deltaSec for
	 * logging.
	 */
	private double correctTimeInSec = 0;
	private long nextTimeLogging = 0;
	private long loggingMsInterval = 10000;

	/**
	 * Ring of device-time / PC-time ratios; iDelta is the next write slot and nDelta counts
	 * samples up to DELTAA_SIZE.
	 */
	private double[] deltaArray = new double[DELTAA_SIZE];
	private int nDelta = 0, iDelta = 0;
	/**
	 * delta scales every flash time before it is sent; it starts at 1 and is nudged toward
	 * newDelta, which is corrDelta times the averaged ratio.
	 */
	private double delta = 1, corrDelta = 0.9999674;
	/**
	 * Counts of A/D replies accepted and rejected, logged when run ends.
	 */
	private int adOK = 0, adError = 0;
	/**
	 * The built connection has no A/D receive mode: an A/D request is received in TIME mode, which
	 * reads the same reply format (decimal digits up to LF); this flag tells that reply from a time
	 * reply.
	 */
	private boolean isAdRequested = false;
	private double newDelta;
	/**
	 * Current integer state, volatile so each sleep(1) wait loop sees a value written by another
	 * thread; run ends when it reaches 0.
	 */
	private volatile PlaybackState state = new PlaybackState();
	/**
	 * Set to 1 by pPrepare and back to 0 after a successful pStart, which copies it into state, so
	 * each start from 0 or 5 needs a fresh prepare.
	 */
	private PlaybackState prepareStatus = new PlaybackState();
	private long actualTime;
	/**
	 * State applied by finishFadeOut once state has reached 7: 4 for pause, 5 for stop, 0 for
	 * close.
	 */
	private int nextState;
	private double softLevel;
	private int nSoft;
	private int SOFT_STEP;
	private double softDelta;
	private double softVolume;
	private long startPauseTime;
	private long endPauseTime;
	/**
	 * When false, the next pass through state 5 skips sendStop; it is set false when the buffer
	 * reader reports no more data and restored to true straight after.
	 */
	private boolean isComplete = true;

	public int getGsrMsInterval() {
		return gsrMsInterval;
	}

	public void setGsrMsInterval(int gsrMsInterval) {
		this.gsrMsInterval = gsrMsInterval;
	}

	/**
	 * Returns false at once when the device is not connected; otherwise it sends the glasses-type
	 * character once, then 's', preloads up to 45 flashes with a flush after each, and returns the
	 * connection status after the preload.
	 */
	public boolean init() {
		correctTimeInSec = 0;
		if (!Pcmm.isPCMMConnected())
			return false;
		nextTime = 0;
		if (Pcmm.flashTab == null) {
			Log.logger.log(Level.WARNING, "flashTab == null, Config.isTypeOfGlasses=" + Config.getTypeOfGlasses());
		}
		Pcmm.flashTab.setiMyFlash(0);
		if (Config.isTypeOfGlasses(Config.GlassesType.RGB)) {
			Log.logger.log(Level.INFO, "RGB");
			Pcmm.pcmm.sendChar('u');
		} else {
			Log.logger.log(Level.INFO, "one color");
			Pcmm.pcmm.sendChar('U');
		}
		Pcmm.pcmm.sendChar('s');
		if (isLogging) {
			try {
				osLog = new DataOutputStream(new FileOutputStream("gsr.dat"));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		int cumI4 = 0, n;

		// Each iteration sends one flash as two timed commands 0.01 s apart and advances the table
		// read position; the counter check stops once every queued flash is sent, and 45 caps one
		// batch.
		for (n = 0; n < 45 && Pcmm.flashTab.getMyFlashCounter() < Pcmm.flashTab.getFlashCounter(); n++) {
			// Table seconds are scaled by delta, e.g. 12.0 s with delta 1.00001 is sent as
			// 12.00012 s.
			double flashTime = delta * Pcmm.flashTab.getFlashTabSec()[Pcmm.flashTab.getiMyFlash()];
			// For CC glasses the flag order is reversed: true then false instead of false then
			// true.
			if (!Config.isTypeOfGlasses(Config.GlassesType.CC)) {
				Pcmm.pcmm.setTime(flashTime, false);
				Pcmm.pcmm.setTime(flashTime + 0.01, true);
			} else {
				Pcmm.pcmm.setTime(flashTime, true);
				Pcmm.pcmm.setTime(flashTime + 0.01, false);
			}
			Pcmm.flashTab.setiMyFlash(Pcmm.flashTab.getiMyFlash() + 1);
			Pcmm.flashTab.setMyFlashCounter(Pcmm.flashTab.getMyFlashCounter() + 1);
			// iMyFlash wraps to 0 at the table end so the table is read as a ring, while
			// myFlashCounter keeps growing.
			if (Pcmm.flashTab.getiMyFlash() >= Pcmm.flashTab.getFlashTabSec().length)
				Pcmm.flashTab.setiMyFlash(0);
			try {
				Pcmm.pcmm.connection.getOs().flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return Pcmm.isPCMMConnected();
	}

	/**
	 * Each pass handles the pause and stop waits, advances fade states, applies light changes,
	 * sends up to 45 queued flashes and feeds the buffer reader with the corrected time. On each
	 * gsrMsInterval it also polls the device, then it sleeps 20 ms. After state 0 it clears the
	 * in/out logs and sends 'r' when Pcmm.isLight is set and the device is connected.
	 */
	@Override
	public void run() {
		Log.logger.log(Level.INFO, "run() - start");
		int i, n2, n;
		double newLight;
		int cumI4 = 0;

		while (state.getState() != 0) {

			// State 4 sends pause once, then blocks here until another thread changes state; only
			// 0, 1 or 2 are expected afterwards, and 0 leaves the loop.
			if (state.getState() == 4) {
				Pcmm.pcmm.sendPause();
				while (state.getState() == 4) {
					try {
						sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				switch (state.getState()) {
				case 0:
				case 1:
				case 2:
					break;
				default:
					Log.logger.log(Level.WARNING, "END of pause - integrity error");
					;
				}
				if (state.getState() == 0)
					break;
				Log.logger.log(Level.INFO, "end of pause, status=" + state);
			}
			// State 5 sends stop unless the buffer ran out (isComplete false), then waits; a
			// change to 6 runs pPrepare on this thread and waits again until state leaves 6.
			if (state.getState() == 5) {
				if (isComplete)
					Pcmm.pcmm.sendStop();
				isComplete = true;
				while (state.getState() == 5) {
					try {
						sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				Log.logger.log(Level.INFO, "STOP - new state:" +state);
				switch (state.getState()) {
				case 0:
				case 1:
				case 2:
					break;
				case 6:
					pPrepare();
					while (state.getState() == 6) {
						try {
							sleep(1);
						} catch (InterruptedException e) {
							Log.logger.log(Level.WARNING, e.getLocalizedMessage());
						}
					}
					break;
				default:
					Log.logger.log(Level.INFO, "END of pause - integrity error");
					;
				}
				if (state.getState() == 0)
					break;
				Log.logger.log(Level.INFO, "end stop");
			}
			// Fades take no time: state 1 becomes 2, and 3 becomes 7, within the same pass.
			if (state.getState() == 1) {
				state.setState(2);
				Log.logger.log(Level.INFO, "end of fade in, state = " + state);
			}
			// State 7 stays until pStop, pPause or pClose calls finishFadeOut.
			if (state.getState() == 3) {
				state.setState(7);
				Log.logger.log(Level.INFO, "end of fade out, state = " + state);
			}

			// Rescales the current PWM by the intensity ratio, with the value inverted around 1023
			// before and after for non-CC glasses; e.g. pwm 723 gives 300, intensity 50 to 100
			// gives 600, sent as 1023 - 600 = 423.
			if (Pcmm.actualLightIntensity != Pcmm.lastLightIntensity) {
				int newPwm;
				double pwmd = Pcmm.pcmm.getPwm();
				if (!Config.isTypeOfGlasses(Config.GlassesType.CC))
					pwmd = 1023 - pwmd;
				newLight = pwmd / Pcmm.lastLightIntensity * Pcmm.actualLightIntensity;
				if (!Config.isTypeOfGlasses(Config.GlassesType.CC))
					newPwm = (int) (1023 - newLight);
				else
					newPwm = (int) newLight;
				Pcmm.pcmm.setPwm(newPwm);
				Pcmm.pcmm.setPwmDirect();
				Pcmm.lastLightIntensity = Pcmm.actualLightIntensity;
			}


			double flashTime;
			// n2 counts the flashes sent in this pass and is only added into cumI4 for the log.
			n2 = 0;
			for (n = 0; n < 45 && Pcmm.flashTab.getMyFlashCounter() < Pcmm.flashTab.getFlashCounter(); n++) {
				flashTime = delta * Pcmm.flashTab.getFlashTabSec()[Pcmm.flashTab.getiMyFlash()];
				if (!Config.isTypeOfGlasses(Config.GlassesType.CC)) {
					Pcmm.pcmm.setTime(flashTime, false);
					Pcmm.pcmm.setTime(flashTime + 0.01, true);
				} else {
					Pcmm.pcmm.setTime(flashTime, true);
					Pcmm.pcmm.setTime(flashTime + 0.01, false);
				}
				Pcmm.flashTab.setiMyFlash(Pcmm.flashTab.getiMyFlash() + 1);
				Pcmm.flashTab.setMyFlashCounter(Pcmm.flashTab.getMyFlashCounter() + 1);
				if (Pcmm.flashTab.getiMyFlash() >= Pcmm.flashTab.getFlashTabSec().length)
					Pcmm.flashTab.setiMyFlash(0);
				n2++;
				yield();
			}

			actualTime = System.currentTimeMillis();
			// Seconds elapsed on the PC clock since Pcmm.startTime, which pStart moves forward
			// after a pause so paused time is left out.
			double timeSec = (-Pcmm.startTime + actualTime) / 1000d;

			if (Pcmm.buffer != null) {
				// Pcmm.deltaSec, the last measured device-minus-PC offset, shifts the time given
				// to the buffer reader onto the device clock; a false return ends playback by
				// moving to state 5 with isComplete false, so no stop command is sent.
				if(!Pcmm.flashTab.readPcmmBuffer2Time(timeSec + Pcmm.deltaSec)){
					Log.logger.log(Level.INFO, "dosly data, konec");
					isComplete = false;
					state.setState(5);
				}
			}


			if (n2 > 0)
				cumI4 += n2;
			// Runs only while iMyFlash is above 0 and at most once per gsrMsInterval; nextTime is
			// set before any work, so a slow pass does not trigger a repeat.
			if (isGSRMeasuring && Pcmm.flashTab.getiMyFlash() > 0) {
				if (nextTime < actualTime) {
					nextTime = actualTime + gsrMsInterval;
					actualTime = System.currentTimeMillis();
					if (nextTimeLogging < actualTime && Config.isMaxLogging) {
						runLogging();
					}
					// Skipped entirely while a reply is still pending on the connection, so
					// requests never overlap.
					if (!Pcmm.pcmm.connection.isWaitForData()) {
						iAd++;
						// The previous pass requested A/D, so the finished reply is the A/D value
						// read through getTime; a receive error only counts adError.
						if (isAdRequested) {

							if (!Pcmm.pcmm.connection.isReceiveError()) {
								Log.logger.log(Level.INFO, "AD receive OK, time = "
										+ Pcmm.pcmm.connection.getReceivetTimeMS());
								Pcmm.ad = (int) Pcmm.pcmm.connection.getTime();
								Pcmm.adMode = Pcmm.pcmm.getAdMode();
								adOK += 1;
								// 1023 is reported as a fixed string. Otherwise gsr = 5 / (1.1 *
								// ad/1023) * 33 - 43, so ad 512 gives about 256.7, and ad 0 gives
								// 0 instead of the infinite result of the formula.
								if (Pcmm.ad == 1023)
									Pcmm.gsrStr = " <107 kohm";
								else {
									if (Pcmm.ad == 0)
										Pcmm.gsr = 0;
									else
										Pcmm.gsr = 5.00 / (1.1 * (Pcmm.ad / 1023.0)) * 33.0 - 43.0;
									Pcmm.gsrStr = Pcmm.gsr + " kohm";
								}
								// Hysteresis on the A/D range: below 50 switches mode 0 to 1,
								// above 300 switches mode 1 to 0, and values in between keep the
								// current mode.
								if (Pcmm.ad < 50) {
									if (Pcmm.pcmm.getAdMode() == 0) {
										Pcmm.pcmm.setAdMode((short) 1);
									}
								}
								if (Pcmm.ad > 300) {
									if (Pcmm.pcmm.getAdMode() == 1) {
										Pcmm.pcmm.setAdMode((short) 0);
									}
								}
							} else {
								adError += 1;

							}
						}
						if (isLogging) {
							try {
								osLog.writeBytes("\n" + nextTime + ";" + Pcmm.ad + ";" + Pcmm.actFr + ";"
										+ Pcmm.pcmm.getPwm());
								Log.logger.log(Level.INFO, "toto:?" + Pcmm.ad);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						// On even iAd the device time is read first, polling up to 50 times at 1
						// ms; on odd iAd this is skipped and maxIter stays 50, so only the A/D
						// request below is sent.
						int maxIter = 50;
						if ((iAd % 2) == 0) {
							// Cleared so that a time reply is not later taken for an A/D value if
							// the time read fails and no A/D request follows.
							isAdRequested = false;
							Pcmm.pcmm.readTime();
							while (maxIter-- > 0) {
								try {
									sleep(1);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if (!Pcmm.pcmm.connection.isWaitForData() && !Pcmm.pcmm.connection.isReceiveError()) {
									Log.logger.log(Level.INFO, "TIME receive OK, time = "
											+ Pcmm.pcmm.connection.getReceivetTimeMS());
									// The device counter divided by getTConst gives seconds,
									// logged as pcmmTime; timeSec is recomputed from actualTime
									// taken earlier in this pass.
									double time = (Pcmm.pcmm.connection.getTime() / Pcmm.pcmm.getTConst()); // sekund
																											// z
																											// pc
									timeSec = (-Pcmm.startTime + actualTime) / 1000.0;

									double deltaNewMax = 0, deltaNewMin = 100, deltaNewCumulative = 0;
									// After 30 s each sample stores the device/PC ratio in the
									// ring; nDelta reaches 10 after ten samples, and from the
									// eleventh on the whole ring is evaluated.
									if (timeSec > MINSEC4CORRECT) {
										Log.logger.log(Level.INFO, "correcting");
										deltaArray[iDelta++] = time / timeSec;
										if (iDelta >= DELTAA_SIZE) {
											iDelta = 0;
										}
										if (nDelta == DELTAA_SIZE) {
											for (int ii = 0; ii < deltaArray.length; ii++) {
												if (deltaNewMin > deltaArray[ii])
													deltaNewMin = deltaArray[ii];
												if (deltaNewMax < deltaArray[ii])
													deltaNewMax = deltaArray[ii];
												deltaNewCumulative += deltaArray[ii];
											}
											// Corrects only when all ten ratios lie within
											// 0.00005. delta moves at most 0.00001 per correction
											// and jumps straight to newDelta when closer; e.g.
											// mean 1.0001 gives newDelta about 1.0000674, so delta
											// goes from 1 to 1.00001, while mean 1.00003 gives
											// about 0.9999974, reached in one step. Differences
											// below 1e-8 are ignored.
											if (deltaNewMax - deltaNewMin < 0.00005) {
												newDelta = corrDelta * deltaNewCumulative / (double) DELTAA_SIZE;
												if (Math.abs(delta - newDelta) > 0.00000001) {
													if (Math.abs(delta - newDelta) > 0.00001) {
														if (newDelta > delta)
															delta += 0.00001;
														else
															delta -= 0.00001;
													} else {
														delta = newDelta;
													}
												}
											}
										} else {
											nDelta++;
										}
									}

									// The buffer reader adds this offset on later passes; it is
									// compared with correctTimeInSec only for logging.
									Pcmm.deltaSec = time - timeSec;
									if (Math.abs(Pcmm.deltaSec - correctTimeInSec) > MAX_DELTA_FLASH_AND_SOUND) {
										Log.logger.log(Level.INFO, "correct Time:" + correctTimeInSec);
									}
									Log.logger.log(Level.INFO, "cumI4=" + cumI4 + " systemTime:" + timeSec + " pcmmTime:"
											+ time + " delta:" + delta + " newDelta:" + newDelta + "\nmin:"
											+ deltaNewMin + " max:" + deltaNewMax + " nDelta:" + nDelta);
									// cumI4 restarts for the next log line.
									cumI4 = 4;
									break;
								}
							}
						}
						// maxIter is positive after an odd pass or a received time reply; after a
						// timeout the loop leaves it at -1, so no A/D request is sent and
						// isAdRequested stays false.
						if (maxIter > 0) {
							isAdRequested = true;
							Pcmm.pcmm.connection.startReceive(ISerialConnection.ReceiveMode.TIME);
							Pcmm.pcmm.setAdDirect();
							Log.logger.log(Level.INFO, "send receive AD");

						} else
							Log.logger.log(Level.INFO, "Error while receiving time; maxIter" + maxIter
									+ ", isReadError = " + Pcmm.pcmm.connection.isReceiveError());

					}
				}
			}
			try {
				sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Log.logger.log(Level.INFO, "STOP Waker");

		// Once the loop has ended, the in/out text logs kept by Pcmm.pcmm are cleared.
		StringBuffer sbIn = Pcmm.pcmm.getSbIn();
		StringBuffer sbOut = Pcmm.pcmm.getSbOut();
		if (sbIn.length() > 0 || sbOut.length() > 0) {
			sbIn.setLength(0);
			sbOut.setLength(0);
		}
		// 'r' is sent and flushed only while light output is on and the device is still connected,
		// and the statistics are logged only in that case.
		if (Pcmm.isLight && Pcmm.isPCMMConnected()) {
			Log.logger.log(Level.INFO, "start pcmm.close");
			try {
				Pcmm.pcmm.sendChar('r');
				Pcmm.pcmm.connection.getOs().flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Log.logger.log(Level.INFO, "end pcmm.close");
			Log.logger.log(Level.INFO, "PCMM statistics:\n" + "adOK = " + adOK + "\n" + "adError = " + adError);
		}
		Log.logger.log(Level.INFO, "run() - end");
	}

	/**
	 * One pass of the run loop body on the calling thread, used by pStart when starting from state
	 * 0; it returns where run would leave the loop, and unlike run it stays in its state when the
	 * buffer reader returns false. Because sleep is static, its sleep(20) and every sleep(1) wait
	 * block whichever thread calls it.
	 */
	public void runOnce() {

		int i, n2, n;
		double newLight;
		int cumI4 = 0;

		if (state.getState() == 4) {
			Pcmm.pcmm.sendPause();
			while (state.getState() == 4) {
				try {
					sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			switch (state.getState()) {
			case 0:
			case 1:
			case 2:
				break;
			default:
				Log.logger.log(Level.WARNING, "END of pause - integrity error");
				;
			}
			if (state.getState() == 0)
				return;
			Log.logger.log(Level.INFO, "end of pause, status=" + state);
		}
		if (state.getState() == 5) {
			if (isComplete)
				Pcmm.pcmm.sendStop();
			isComplete = true;
			while (state.getState() == 5) {
				try {
					sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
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
						sleep(1);
					} catch (InterruptedException e) {
						Log.logger.log(Level.WARNING, e.getLocalizedMessage());
					}
				}
				break;
			default:
				Log.logger.log(Level.INFO, "END of pause - integrity error");
				;
			}
			if (state.getState() == 0)
				return;
			Log.logger.log(Level.INFO, "end stop");
		}
		if (state.getState() == 1) {
			state.setState(2);
			Log.logger.log(Level.INFO, "end of fade in, state = " + state);
		}
		if (state.getState() == 3) {
			state.setState(7);
			Log.logger.log(Level.INFO, "end of fade out, state = " + state);
		}

		if (Pcmm.actualLightIntensity != Pcmm.lastLightIntensity) {
			int newPwm;
			double pwmd = Pcmm.pcmm.getPwm();
			if (!Config.isTypeOfGlasses(Config.GlassesType.CC))
				pwmd = 1023 - pwmd;
			newLight = pwmd / Pcmm.lastLightIntensity * Pcmm.actualLightIntensity;
			if (!Config.isTypeOfGlasses(Config.GlassesType.CC))
				newPwm = (int) (1023 - newLight);
			else
				newPwm = (int) newLight;
			Pcmm.pcmm.setPwm(newPwm);
			Pcmm.pcmm.setPwmDirect();
			Pcmm.lastLightIntensity = Pcmm.actualLightIntensity;
		}

		double flashTime;
		n2 = 0;
		for (n = 0; n < 45 && Pcmm.flashTab.getMyFlashCounter() < Pcmm.flashTab.getFlashCounter(); n++) {
			flashTime = delta * Pcmm.flashTab.getFlashTabSec()[Pcmm.flashTab.getiMyFlash()];
			if (!Config.isTypeOfGlasses(Config.GlassesType.CC)) {
				Pcmm.pcmm.setTime(flashTime, false);
				Pcmm.pcmm.setTime(flashTime + 0.01, true);
			} else {
				Pcmm.pcmm.setTime(flashTime, true);
				Pcmm.pcmm.setTime(flashTime + 0.01, false);
			}
			Pcmm.flashTab.setiMyFlash(Pcmm.flashTab.getiMyFlash() + 1);
			Pcmm.flashTab.setMyFlashCounter(Pcmm.flashTab.getMyFlashCounter() + 1);
			if (Pcmm.flashTab.getiMyFlash() >= Pcmm.flashTab.getFlashTabSec().length)
				Pcmm.flashTab.setiMyFlash(0);
			n2++;
			yield();
		}

		actualTime = System.currentTimeMillis();
		double timeSec = (-Pcmm.startTime + actualTime) / 1000d;

		if (Pcmm.buffer != null) {
			if(!Pcmm.flashTab.readPcmmBuffer2Time(timeSec + Pcmm.deltaSec)){
				Log.logger.log(Level.INFO, "dosly data, konec");
			}
		}

		if (n2 > 0)
			cumI4 += n2;
		if (isGSRMeasuring && Pcmm.flashTab.getiMyFlash() > 0) {
			if (nextTime < actualTime) {
				nextTime = actualTime + gsrMsInterval;
				actualTime = System.currentTimeMillis();
				if (nextTimeLogging < actualTime && Config.isMaxLogging) {
					runLogging();
				}
				if (!Pcmm.pcmm.connection.isWaitForData()) {
					iAd++;
					if (isAdRequested) {

						if (!Pcmm.pcmm.connection.isReceiveError()) {
							Log.logger.log(Level.INFO,
									"AD receive OK, time = " + Pcmm.pcmm.connection.getReceivetTimeMS());
							Pcmm.ad = (int) Pcmm.pcmm.connection.getTime();
							Pcmm.adMode = Pcmm.pcmm.getAdMode();
							adOK += 1;
							if (Pcmm.ad == 1023)
								Pcmm.gsrStr = " <107 kohm";
							else {
								if (Pcmm.ad == 0)
									Pcmm.gsr = 0;
								else
									Pcmm.gsr = 5.00 / (1.1 * (Pcmm.ad / 1023.0)) * 33.0 - 43.0;
								Pcmm.gsrStr = Pcmm.gsr + " kohm";
							}
							if (Pcmm.ad < 50) {
								if (Pcmm.pcmm.getAdMode() == 0) {
									Pcmm.pcmm.setAdMode((short) 1);
								}
							}
							if (Pcmm.ad > 300) {
								if (Pcmm.pcmm.getAdMode() == 1) {
									Pcmm.pcmm.setAdMode((short) 0);
								}
							}
						} else {
							adError += 1;

						}
					}
					if (isLogging) {
						try {
							osLog.writeBytes(
									"\n" + nextTime + ";" + Pcmm.ad + ";" + Pcmm.actFr + ";" + Pcmm.pcmm.getPwm());
							Log.logger.log(Level.INFO, "toto:?" + Pcmm.ad);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					int maxIter = 50;
					if ((iAd % 2) == 0) {
						isAdRequested = false;
						Pcmm.pcmm.readTime();
						while (maxIter-- > 0) {
							try {
								sleep(1);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if (!Pcmm.pcmm.connection.isWaitForData() && !Pcmm.pcmm.connection.isReceiveError()) {
								Log.logger.log(Level.INFO,
										"TIME receive OK, time = " + Pcmm.pcmm.connection.getReceivetTimeMS());
								double time = (Pcmm.pcmm.connection.getTime() / Pcmm.pcmm.getTConst()); // sekund
																										// z
																										// pc
								timeSec = (-Pcmm.startTime + actualTime) / 1000.0;

								double deltaNewMax = 0, deltaNewMin = 100, deltaNewCumulative = 0;
								if (timeSec > MINSEC4CORRECT) {
									Log.logger.log(Level.INFO, "correcting");
									deltaArray[iDelta++] = time / timeSec;
									if (iDelta >= DELTAA_SIZE) {
										iDelta = 0;
									}
									if (nDelta == DELTAA_SIZE) {
										for (int ii = 0; ii < deltaArray.length; ii++) {
											if (deltaNewMin > deltaArray[ii])
												deltaNewMin = deltaArray[ii];
											if (deltaNewMax < deltaArray[ii])
												deltaNewMax = deltaArray[ii];
											deltaNewCumulative += deltaArray[ii];
										}
										if (deltaNewMax - deltaNewMin < 0.00005) {
											newDelta = corrDelta * deltaNewCumulative / (double) DELTAA_SIZE;
											if (Math.abs(delta - newDelta) > 0.00000001) {
												if (Math.abs(delta - newDelta) > 0.00001) {
													if (newDelta > delta)
														delta += 0.00001;
													else
														delta -= 0.00001;
												} else {
													delta = newDelta;
												}
											}
										}
									} else {
										nDelta++;
									}
								}

								Pcmm.deltaSec = time - timeSec;
								if (Math.abs(Pcmm.deltaSec - correctTimeInSec) > MAX_DELTA_FLASH_AND_SOUND) {
									Log.logger.log(Level.INFO, "correct Time:" + correctTimeInSec);
								}
								Log.logger.log(Level.INFO,
										"cumI4=" + cumI4 + " systemTime:" + timeSec + " pcmmTime:" + time + " delta:"
												+ delta + " newDelta:" + newDelta + "\nmin:" + deltaNewMin + " max:"
												+ deltaNewMax + " nDelta:" + nDelta);
								cumI4 = 0;
								break;
							}
						}
					}
					if (maxIter > 0) {
						isAdRequested = true;
						Pcmm.pcmm.connection.startReceive(ISerialConnection.ReceiveMode.TIME);
						Pcmm.pcmm.setAdDirect();
						Log.logger.log(Level.INFO, "send receive AD");

					} else {
						Log.logger.log(Level.INFO, "Error while receiving time; maxIter" + maxIter + ", isReadError = "
								+ Pcmm.pcmm.connection.isReceiveError());
					}
				}
			}
		}
		try {
			sleep(20);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * When max logging is on and nothing has arrived in sbIn, it logs the input stream's available
	 * byte count and writes the raw byte '5' to the device; the in/out logs are cleared in either
	 * case.
	 */
	private void runLogging() {
		// The next run is due loggingMsInterval (10 s) after the actualTime of the calling pass.
		nextTimeLogging = actualTime + loggingMsInterval;
		StringBuffer sbIn = Pcmm.pcmm.getSbIn();
		StringBuffer sbOut = Pcmm.pcmm.getSbOut();
		if (Config.isMaxLogging && sbIn.length() == 0) {
			try {
				Log.logger.log(Level.INFO,
						"isAvalable = " + Pcmm.pcmm.connection.getIs().available() + ", sbIn.length = " + sbIn.length()
								+ ", iswaiting = " + Pcmm.pcmm.connection.isWaitForData());
				Pcmm.pcmm.connection.getOs().write('5');
			} catch (IOException e) {
				e.printStackTrace();
				Log.logger.log(Level.WARNING, "isAvalable ERROR");
			}
		}
		sbIn.setLength(0);
		sbOut.setLength(0);
	}

	/**
	 * From 0 or 5 it needs a prior pPrepare, sets Pcmm.startTime to now, sends 's' and copies
	 * prepareStatus (1) into state; from 4 it resumes. Any other state is logged and ignored, and
	 * prepareStatus is then kept.
	 */
	public void pStart() {
		Log.logger.log(Level.INFO, "pStart from " + state);
		correctTimeInSec = 0;
		nextTime = 0;
		switch (state.getState()) {
		// From 0 the thread priority is lowered and one pass runs at once on the caller's thread
		// through runOnce.
		case 0:
			if (prepareStatus.getState() == 0) {
				Log.logger.log(Level.WARNING, "POWER_OFF - Need to prepare!");
				return;
			}
			Pcmm.startTime = System.currentTimeMillis();
			Pcmm.pcmm.sendChar('s');
			state.setState(prepareStatus.getState());
			setPriority(Thread.MIN_PRIORITY);
			runOnce();
			break;
		case 4:
			endPauseTime = System.currentTimeMillis();
			Log.logger.log(Level.INFO, "endPauseTime=" + endPauseTime + ", startPauseTime" + startPauseTime
					+ ", Pcmm.startTime=" + Pcmm.startTime);
			// Moves the start time by the pause length so elapsed PC time continues where it
			// stopped; a pause from 1000 to 4000 ms moves startTime 3000 ms later. Then 'S' is
			// sent and state becomes 1, which run turns into 2.
			Pcmm.startTime += endPauseTime - startPauseTime;
			Pcmm.pcmm.sendChar('S');
			nextState = 2;
			state.setState(1);
			break;
		case 5:
			if (prepareStatus.getState() == 0) {
				Log.logger.log(Level.WARNING, "STOP - Need to prepare!");
				return;
			}
			if (Pcmm.isLight && Pcmm.isPCMMConnected()) {
				Log.logger.log(Level.INFO, "LIGHT SUPER RESTART");
			}
			Pcmm.startTime = System.currentTimeMillis();
			Pcmm.pcmm.sendChar('s');
			state.setState(prepareStatus.getState());
			break;
		default:
			Log.logger.log(Level.WARNING, "undefined status - " + state);
			return;
		}
		// Reached only after a successful start, so a new pPrepare is needed before the next start
		// from 0 or 5.
		prepareStatus.setState(0);
		Log.logger.log(Level.INFO, "new state = " + state);
		if (Pcmm.isLight && Pcmm.isPCMMConnected()) {
			Log.logger.log(Level.INFO, "waker.start() - LIGHT START");
		}
	}

	/**
	 * From playing, a stop takes two calls: from 2 it starts the fade-out with nextState 5, and
	 * once run has moved 3 to 7, a second call applies 5. From pause (4) it goes straight to 5;
	 * other states are ignored.
	 */
	public void pStop() {
		if (state.getState() == 2) {
			setFadeOut();
			nextState = 5;
		} else if (state.getState() == 7) {
			finishFadeOut();
			Log.logger.log(Level.INFO, "FINISH STOP = " + state + " flashTab.pcmmNData="
					+ Pcmm.flashTab.getPcmmNData());
		} else if (state.getState() == 4) {
			state.setState(5);
		}
	}

	/**
	 * Applies nextState and records startPauseTime, which pStart uses when resuming from 4; the
	 * time is recorded for every target state.
	 */
	private void finishFadeOut() {
		state.setState(nextState);
		Log.logger.log(Level.INFO, "end of fade out, state = " + state);
		startPauseTime = System.currentTimeMillis();
		Log.logger.log(Level.INFO, "startPauseTime = " + startPauseTime);
	}

	private void setFadeOut() {
		state.setState(3);
		Log.logger.log(Level.INFO, "state = " + state);
	}

	/**
	 * Same two-call pattern as pStop, with nextState 4.
	 */
	public void pPause() {
		if (state.getState() == 2) {
			setFadeOut();
			nextState = 4;
		} else if (state.getState() == 7) {
			finishFadeOut();
			return;
		}
	}

	/**
	 * From 2 it only starts the fade-out toward 0 and returns; from 7 it applies nextState and
	 * then overrides it with 0; any other state goes to 0 directly, which ends the run loop.
	 */
	public void pClose() {
		if (state.getState() == 2) {
			setFadeOut();
			nextState = 0;
			return;
		} else if (state.getState() == 7) {
			finishFadeOut();
		}
		state.setState(0);
	}

	/**
	 * Returns the raw integer state, not prepareStatus.
	 */
	public int getStatus() {
		return state.getState();
	}

	/**
	 * Properties are not supported: setProperty ignores its arguments and getProperty always
	 * returns null.
	 */
	public void setProperty(String key, String value) {
	}

	public String getProperty(String key) {
		return null;
	}

	/**
	 * Sets state to 0 if the device is not connected. Otherwise it clears sbOut, waits 100 ms,
	 * sends the glasses-type character five times and 't' five times, opens gsr.dat when isLogging
	 * is set, preloads up to 45 flashes with a flush after each and marks prepareStatus 1. run
	 * also calls it when state changes from 5 to 6.
	 */
	public void pPrepare() {
		correctTimeInSec = 0;
		if (!Pcmm.isPCMMConnected()) {
			state.setState(0);
			return;
		}
		Log.logger.log(Level.INFO, "sbOut=" + Pcmm.pcmm.getSbOut());
		Pcmm.pcmm.getSbOut().setLength(0);
		try {
			sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (Pcmm.flashTab == null) {
			Log.logger.log(Level.WARNING, "flashTab == null, Config.isTypeOfGlasses=" + Config.getTypeOfGlasses());
		}
		Pcmm.flashTab.setiMyFlash(0);
		// the module (Flex) has no thread of its own whose priority could be lowered
		if (Config.isTypeOfGlasses(Config.GlassesType.RGB)) {
			Log.logger.log(Level.INFO, "RGB");
			Pcmm.pcmm.sendChar('u');
			Pcmm.pcmm.sendChar('u');
			Pcmm.pcmm.sendChar('u');
			Pcmm.pcmm.sendChar('u');
			Pcmm.pcmm.sendChar('u');
		} else {
			Log.logger.log(Level.INFO, "one color");
			Pcmm.pcmm.sendChar('U');
			Pcmm.pcmm.sendChar('U');
			Pcmm.pcmm.sendChar('U');
			Pcmm.pcmm.sendChar('U');
			Pcmm.pcmm.sendChar('U');
		}
		Pcmm.pcmm.sendChar('t');
		Pcmm.pcmm.sendChar('t');
		Pcmm.pcmm.sendChar('t');
		Pcmm.pcmm.sendChar('t');
		Pcmm.pcmm.sendChar('t');
		if (isLogging) {
			try {
				osLog = new DataOutputStream(new FileOutputStream("gsr.dat"));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		Log.logger.log(Level.INFO, "sbOut=" + Pcmm.pcmm.getSbOut());
		int n = 0;
		while (n < 45 && Pcmm.flashTab.getMyFlashCounter() < Pcmm.flashTab.getFlashCounter()) {
			double flashTime = delta * Pcmm.flashTab.getFlashTabSec()[Pcmm.flashTab.getiMyFlash()];
			if (!Config.isTypeOfGlasses(Config.GlassesType.CC)) {
				Pcmm.pcmm.setTime(flashTime, false);
				Pcmm.pcmm.setTime(flashTime + 0.01, true);
			} else {
				Pcmm.pcmm.setTime(flashTime, true);
				Pcmm.pcmm.setTime(flashTime + 0.01, false);
			}
			Pcmm.flashTab.setiMyFlash(Pcmm.flashTab.getiMyFlash() + 1);
			Pcmm.flashTab.setMyFlashCounter(Pcmm.flashTab.getMyFlashCounter() + 1);
			if (Pcmm.flashTab.getiMyFlash() >= Pcmm.flashTab.getFlashTabSec().length)
				Pcmm.flashTab.setiMyFlash(0);
			n++;
			try {
				Pcmm.pcmm.connection.getOs().flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Log.logger.log(Level.INFO, "write n times from flashtab = " + n);
		// pStart checks this before leaving state 0 or 5.
		prepareStatus.setState(1);
		Log.logger.log(Level.INFO, "state = " + prepareStatus);
	}

	/**
	 * Fill level as a percentage of 30 entries, with integer division: 15 gives 50, 7 gives 23,
	 * and values above 30 give more than 100.
	 */
	public int getBufferStatus() {
		return (100 * Pcmm.flashTab.getPcmmNData()) / 30;
	}

}
