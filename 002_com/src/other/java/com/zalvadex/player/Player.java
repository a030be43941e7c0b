/*
 * Coordinates two playback workers, a sound stimulus player and a PCMM thread, behind one integer
 * status kept in PlayerState. startPlayback sets status to 2 and starts or resumes whichever
 * workers are enabled, then starts run. run polls both workers about once a millisecond, tops up
 * their buffers and copies their play state into status until status becomes 0. The other public
 * control methods only call into the workers, and run picks up the states that result.
 */
package com.zalvadex.player;

import com.zalvadex.avsstudio.controler.PlaySound;
import com.zalvadex.avsstudio.controler.SoundStimPlayer;
import com.zalvadex.common.tools.Log;
import com.zalvadex.serial.FlashDevice;
import com.zalvadex.serial.GlassesDetector;
import com.zalvadex.serial.PcmmThread;
import com.zalvadex.sound.stream.AudioStream;

import java.io.InputStream;
import java.util.logging.Level;

public class Player extends Thread {

	private InputStream inputStream;
	/**
	 * No setter exists, so sound stays enabled.
	 */
	private boolean soundEnabled = true;
	/**
	 * False until setPcmmEnabled turns it on, and read by both startPlayback and run.
	 */
	private boolean pcmmEnabled = false;

	private SoundStimPlayer soundThread = null;
	private PcmmThread pcmmThread = null;
	/**
	 * Written by startPlayback on the caller's thread and by run on the loop thread.
	 */
	private PlayerState status = new PlayerState();


	public Player() {
		Log.logger.log(Level.INFO, "Player::Player");
	}

	public final int getStatus() {
		return status.get();
	}

	public final int getSoundState() {
		// Reports 0 until a sound player has been created.
		if (soundThread == null) {
			return 0;
		}
		return soundThread.getPlayState();
	}

	public final void setPcmmEnabled(boolean value) {
		this.pcmmEnabled = value;
	}

	@Override
	public void run() {
		Log.logger.log(Level.INFO, "Player - start thread, status = " + status);
		int pcmm, sound;
		// The loop ends once status is 0. startPlayback sets 2 before starting the thread, so the
		// first check passes.
		while (status.get() != 0) {
			try {
				sleep(1);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
			sound = 0;
			if (soundThread != null) {
				sound = soundThread.getPlayState();
			}
			pcmm = 0;
			if (pcmmThread != null) {
				pcmm = pcmmThread.getPlayState();
			}
			// pcmm is nonzero only when pcmmThread exists, so these calls never see null. While
			// the shared stream is incomplete and its buffer count is under 30, a further 1024
			// units are generated. For example, a count of 15 gives 100*15/30 = 50 percent and
			// generation runs, while a count of 30 gives 100 and it stops.
			if (pcmmEnabled
					&& (pcmm == 1
					|| pcmm == 3
					|| pcmm == 7
					|| pcmm == 6
					|| pcmm == 2)
					) {
				pcmmThread.fillBuffer();
				if (FlashDevice.audioStream != null) {
					AudioStream generator = FlashDevice.audioStream;
					final int percent;
					if (generator.isComplete()) {
						percent = 100;
					} else {
						percent = 100 * FlashDevice.buffer.getCount() / 30;
					}

					if (
						(percent < 100)) {
						FlashDevice.audioStream.generate(1024);
					}
				}

			}
			// Once sound reaches 5 while PCMM has not, PCMM is halted to follow it.
			if (soundThread != null && (sound == 5)
					&& pcmmThread != null && pcmm != 5) {
				pcmmThread.halt();
			}
			int percent;
			// There is one pump when the fill is above 10 percent, then more while it stays above
			// 60. At 70 percent, for example, pumping repeats until the fill drops to 60 or below.
			// sound is nonzero here, so soundThread exists.
			if (soundEnabled
					&& (sound == 1
					|| sound == 3
					|| sound == 7
					|| sound == 6
					|| sound == 2)
					) {
				percent = soundThread.getProgressPercent();
				if ((percent) > 10) {
					soundThread.pump();
				}
				percent = soundThread.getProgressPercent();
				while ((percent) > 60) {
					soundThread.pump();
					percent = soundThread.getProgressPercent();
				}
			}
			// No status change when either side already matches it or both are idle and status is already 0.
			if ((pcmm!=0 && pcmm == status.get())
					|| (sound!=0 && sound == status.get())
					|| (sound == 0 && pcmm == 0 && status.get() == 0)) {
				continue;
			}
			// When each side is 0 or 7, every side that is nonzero gets the same halt and advance
			// calls that pausePlayback makes.
			if ((pcmm == 0 || pcmm == 7)
					&& (sound == 0 || sound == 7)) {
				Log.logger.log(Level.INFO, "Silent - secondStop");
				if (pcmm != 0) {
					pcmmThread.halt();
				}
				if (sound != 0) {
					soundThread.advance();
				}
			}
			// Sound's state takes priority, and PCMM's is used only when sound is 0. Status
			// therefore becomes 0, ending the loop, only when both sides are 0.
			if (sound != 0) {
				status.set(sound);
			} else {
				status.set(pcmm);
			}
			Log.logger.log(Level.INFO, "status = " + status);
			// A disagreement between the two sides is only logged, and status keeps sound's value.
			if (sound != 0 && pcmm != 0 && sound != pcmm) {
				Log.logger.log(Level.INFO, "porusena integrita pri zmene stavu");
			}

		}
	}

	
	public static void main(String[] args) {

	}

	public final void startPlayback() {
		Log.logger.log(Level.INFO, "pStart status=" + status);
		// Only statuses 0, 4 and 5 start anything, and the log messages label them POWER_OFF,
		// PAUSE and STOP.
		switch (status.get()) {
			case 0:
				// Set before the loop thread starts so that its while condition does not end it at
				// once.
				status.set(2);
				
				if (PlaySound.getInstance() == null) {
					PlaySound.initialize();
				}

				// The stream runs standalone unless light glasses are both enabled and detected as
				// connected.
				if (FlashDevice.audioStream != null) {
					if (FlashDevice.lightGlassesEnabled
							&& GlassesDetector.isConnected()) {
						Log.logger.log(Level.INFO, "GenerateBuffer4Pcmm like inputStream detected - ligthGlassesConnected");
						FlashDevice.audioStream.setStandalone(false);
					} else {
						Log.logger.log(Level.INFO, "GenerateBuffer4Pcmm like inputStream detected - ligthGlassesDisconnected");
						FlashDevice.audioStream.setStandalone(true);
					}
				}

				// An existing worker is reused, and a nonzero state on it is only logged.
				// Otherwise a new worker is created.
				if (pcmmEnabled) {
					if (pcmmThread != null) {
						if (pcmmThread.getPlayState() != 0) {
							Log.logger.log(Level.INFO, "Integrity error: pcmmThread.state = " + pcmmThread.getPlayState());
						}
					} else {
						pcmmThread = new PcmmThread();
					}
				}
				if (soundEnabled) {
					if (soundThread != null) {
						if (soundThread.getPlayState() != 0) {
							Log.logger.log(Level.INFO, "Integrity error: soundThread.state = " + soundThread.getPlayState());
						}
					} else {
						soundThread = new SoundStimPlayer();
					}
					soundThread.setInputStream(inputStream);
					soundThread.streamToSound();
				}
				// PCMM is prepared after the sound stream is set up, and sound plays before PCMM.
				if (pcmmEnabled) {
					pcmmThread.prepare();
				}
				if (soundEnabled) {
					soundThread.play();
				}
				if (pcmmEnabled) {
					pcmmThread.play();
				}
				// A loop that has ended cannot be started again, so a later start from 0 runs it
				// on a new thread.
				if (getState() == Thread.State.NEW) {
					Player.this.start();
				} else {
					new Thread(this).start();
				}
				Log.logger.log(Level.INFO, "start from POWER_OFF to " + status);
				break;
			// The enabled workers must already exist, as they do after a start from 0. Both resume
			// without rebuilding the stream.
			case 4:
				if (soundEnabled && soundThread.getPlayState() != 4) {
					Log.logger.log(Level.INFO, "Integrity error: soundThread.state = " + soundThread.getPlayState());
				}
				if (pcmmEnabled && pcmmThread.getPlayState() != 4) {
					Log.logger.log(Level.INFO, "Integrity error: pcmmThread.state = " + pcmmThread.getPlayState());
				}
				if (soundEnabled) {
					soundThread.play();
				}
				if (pcmmEnabled) {
					pcmmThread.play();
				}
				status.set(2);
				Log.logger.log(Level.INFO, "start from PAUSE to " + status);
				break;
			// The loop thread is not started here, because status 5 is nonzero and run is still
			// looping. The stream is rebuilt as in a start from 0.
			case 5:
				if (pcmmEnabled) {
					if (pcmmThread != null) {
						if (pcmmThread.getPlayState() != 5) {
							Log.logger.log(Level.INFO, "Integrity error: pcmmThread.state = " + pcmmThread.getPlayState());
						}
					} else {
						pcmmThread = new PcmmThread();
					}
					pcmmThread.prepare();
				}
				if (soundEnabled) {
					if (soundThread != null) {
						if (soundThread.getPlayState() != 5) {
							Log.logger.log(Level.INFO, "Integrity error: soundThread.state = " + soundThread.getPlayState());
						}
					} else {
						soundThread = new SoundStimPlayer();
					}
					soundThread.setInputStream(inputStream);
					soundThread.streamToSound();
				}
				if (soundEnabled) {
					soundThread.play();
				}
				if (pcmmEnabled) {
					pcmmThread.play();
				}
				status.set(2);
				Log.logger.log(Level.INFO, "start from STOP to " + status);
				break;
		}
	}

	/**
	 * Status is not changed here. run reads the workers' new states on its next pass.
	 */
	public final void pausePlayback() {
		if (pcmmThread != null) {
			pcmmThread.halt();
		}
		if (soundThread != null) {
			soundThread.advance();
		}
	}

	/**
	 * Each existing worker is paused, and run then picks up their new state.
	 */
	public final void stopPlayback() {
		if (pcmmThread != null) {
			pcmmThread.pause();
		}
		if (soundThread != null) {
			soundThread.pause();
		}
	}

	/**
	 * Releases only PCMM and leaves sound untouched.
	 */
	public final void stopPcmm() {
		if (pcmmThread != null) {
			pcmmThread.release();
		}
	}

	public final void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public final int getStatusValue() {
		return status.get();
	}
}
