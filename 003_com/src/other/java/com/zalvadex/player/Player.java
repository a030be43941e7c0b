/*
 * Plays a stream through two sub-players, a sound player and a PCMM player, behind one IPlayer,
 * and keeps one combined status in the shared Status object. pStart creates any missing
 * sub-players, gives the sound player its source, prepares and starts both, and then launches this
 * thread's polling loop. Every 10 ms the loop feeds each active sub-player with runOnce, refills
 * the GenerateBuffer4Pcmm singleton, and copies the sub-player status into Status on the Swing
 * event thread. Call setSound, setPCMM and setInputStream before pStart, because pStart reads
 * those values. The loop ends once the combined state reads POWER_OFF.
 */
package com.zalvadex.player;

import com.zalvadex.common.logging.Log;
import com.zalvadex.flex.FlexManager;
import com.zalvadex.player.flex.PcmmPlayer;
import com.zalvadex.serialcommon.flex.FlashTab;
import com.zalvadex.sound.stream.GenerateBuffer4Pcmm;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

public class Player extends Thread implements IPlayer {

	/**
	 * The listener is registered on the shared Status object, which every state change in this
	 * class goes through.
	 */
	public Player(IListenerOfPlayer listener) {
		state.setStatusListener(listener);
		Log.logger.log(Level.INFO, "Player::Player");
	}

	/**
	 * Both flags are read by pStart and on every pass of the loop, so changing them while playing
	 * changes which sub-players get fed.
	 */
	private boolean isSound = true;
	private boolean isPCMM = false;
	
	SoundPlayer soundPlayer = null;
	PcmmPlayer pcmmPlayer = null;
	
	Status state = new Status();
	private InputStream is;
	private double lengthInSec;
	

	public int getPlayerState() {
		return state.getState();
	}

	/**
	 * A sub-player that has not been created yet reports POWER_OFF; getPCMMState below works the
	 * same way.
	 */
	public int getSoundState() {
		if (soundPlayer == null) {
			return Status.POWER_OFF;
		}
		return soundPlayer.getStatus();

	}

	public int getPCMMState() {
		if (pcmmPlayer == null) {
			return Status.POWER_OFF;
		}
		return pcmmPlayer.getStatus();

	}

	public boolean isSound() {
		return isSound;
	}

	public boolean isPCMM() {
		return isPCMM;
	}

	/**
	 * Setting the current value again does nothing. Sound cannot be turned on while an existing
	 * sound player is in any state other than POWER_OFF: a warning is logged and the flag stays
	 * false. Turning sound off is never refused.
	 */
	public void setSound(boolean isSound) {
		Log.logger.log(Level.INFO,"3");
		if (this.isSound == isSound) {
			return;
		}

		if (isSound) {
			// if sound is still run, do nothing
			if (soundPlayer != null && soundPlayer.getStatus() != Status.POWER_OFF) {
				Log.logger
						.log(Level.WARNING,
								"WRONG STATUS FOR ACTIVATE SOUND (is not power off)");
				return;
			}
		}
		
		this.isSound = isSound;
	}

	/**
	 * Unlike setSound, this has no status check.
	 */
	public void setPCMM(boolean isPCMM) {
		this.isPCMM = isPCMM;
	}
	
	/**
	 * These are fields rather than locals so that the anonymous Runnables in run can read the
	 * values taken on the current pass. invokeAndWait blocks until they have run, so the next pass
	 * cannot overwrite the values first.
	 */
	private int soundStatus;
	private int pcmmStatus;

	@Override
	public void run() {
		Log.logger.log(Level.INFO, "Player - start thread, status = " + state);

		// Only the top of each pass checks the exit condition. pStart sets the combined state away
		// from POWER_OFF before it starts this thread, so the first check does not exit.
		while (true) {
			if (state.getState() == Status.POWER_OFF) {
				Log.logger.log(Level.INFO, "Player - start thread, status = "
						+ state);
				return;
			}

			// An interrupt is printed and ignored, so it does not end the loop.
			try {
				sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// The status of each sub-player is read once per pass, with POWER_OFF standing in for
			// a player that does not exist, and every later test in this pass uses that snapshot.
			soundStatus = Status.POWER_OFF;

			if (soundPlayer != null) {
				soundStatus = soundPlayer.getStatus();

			}

			pcmmStatus = Status.POWER_OFF;
			if (pcmmPlayer != null) {
				pcmmStatus = pcmmPlayer.getStatus();
			}

			// PCMM is fed only when it is enabled and its status is one of the listed codes. The
			// shared PCMM buffer is then refilled with runOnce(1024) whenever it reports less than
			// 100 available.
			int bufAvailability = 0;
			if (isPCMM
					&& (pcmmStatus == 1 || pcmmStatus == 3 || pcmmStatus == 7
							|| pcmmStatus == 6 || pcmmStatus == 2)) {

				pcmmPlayer.runOnce();
			
				GenerateBuffer4Pcmm buffer = GenerateBuffer4Pcmm.getInstance();
				
				if(buffer != null){
					bufAvailability = buffer.getBufferAvailable();
					if(bufAvailability < 100){
						buffer.runOnce(1024);
					}
					
				}
			}
			
			// Once the sound player has stopped, the PCMM player is stopped too and the combined
			// state becomes STOP. The combined state is set on the Swing thread only if it is not
			// already STOP.
			if (soundPlayer != null && soundStatus == Status.STOP) {
				if(pcmmPlayer != null
						&& pcmmStatus != Status.STOP) {
					Log.logger.log(Level.INFO, "pcmmPlayer set stop - soundStatus == Status.STOP");
					pcmmPlayer.pStop();
				}

				if (state.getState() != Status.STOP) {
					try {
						SwingUtilities.invokeAndWait(new Runnable() {
							@Override
							public void run() {
								state.setState( Status.STOP);
							}
						});
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}

			}


			// The sound player is fed at least once when its buffer status is above 10, and then
			// again for as long as it stays above 60. For example, a status of 80 gives one call
			// and then repeated calls until the status drops to 60 or below. In status 3 the
			// player gets one call even when neither threshold was reached.
			int soundAv = 0;
			if (isSound
					&& (soundStatus == 1 || soundStatus == 3 || soundStatus == 7
							|| soundStatus == 6 || soundStatus == 2)) {

				soundAv = soundPlayer.getBufferStatus();

				boolean isCalling = false;
				if (soundAv > 10) {
					isCalling = true;

					soundPlayer.runOnce();

				}
				while ((soundAv = soundPlayer.getBufferStatus()) > 60) {
					isCalling = true;

					soundPlayer.runOnce();
				}
				if (soundStatus == 3) {
					if (!isCalling) {
						soundPlayer.runOnce();
					}
				}

			}

			if(soundPlayer != null){
			}
		
			// Skips the rest of this pass when either active player already matches the combined
			// state, or when both are off and the combined state is already off.
			if (pcmmStatus != Status.POWER_OFF && pcmmStatus == state.getState()
					|| soundStatus != Status.POWER_OFF
					&& soundStatus == state.getState()
					|| soundStatus == Status.POWER_OFF
					&& pcmmStatus == Status.POWER_OFF
					&& state.getState() == Status.POWER_OFF) {
				continue;

			}

			// When each sub-player is either off or in status 7, every sub-player that is not off
			// is stopped.
			if ((pcmmStatus == Status.POWER_OFF || pcmmStatus == 7)
					&& (soundStatus == Status.POWER_OFF || soundStatus == 7)) {
				Log.logger.log(Level.INFO, "Silent - secondStop");

				if (pcmmStatus != Status.POWER_OFF) {
					Log.logger.log(Level.INFO, "pcmmPlayer set stop - podminka 2");
					pcmmPlayer.pStop();
				}
				if (soundStatus != Status.POWER_OFF) {
					soundPlayer.pStop();
				}

			}

			// The combined state follows the sound player whenever it is not off, and the PCMM
			// player otherwise. The update runs on the Swing event thread, and this thread waits
			// until it is done.
			if (soundStatus != Status.POWER_OFF) {
				try {
					SwingUtilities.invokeAndWait(new Runnable() {
						@Override
						public void run() {
							state.setState( soundStatus);
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}

			} else {
				try {
					SwingUtilities.invokeAndWait(new Runnable() {
						@Override
						public void run() {
							state.setState( pcmmStatus);
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}

			Log.logger.log(Level.INFO, "status = " + state);
			switch (state.getState()) {
			 }
		}
	}

	public static void main(String[] args) {
	}
	   
    /**
     * The GenerateBuffer4Pcmm singleton is passed false when PlayControl.isLight is set and a Flex
     * device is present, and true otherwise. Nothing happens when there is no singleton.
     */
    private void setBuffer(){
            GenerateBuffer4Pcmm buffer = GenerateBuffer4Pcmm.getInstance();
            
            if(buffer != null){
            	if(PlayControl.isLight && FlexManager.getFlex() != null){
            		Log.logger.log(Level.INFO, "GenerateBuffer4Pcmm like inputStream detected - "
            				+ "ligthGlassesConnected");
            		buffer.setBuffer(false);
            	}else{
            		Log.logger.log(Level.INFO, "GenerateBuffer4Pcmm like inputStream detected - "
            				+ "ligthGlassesDisconnected");
            		buffer.setBuffer(true);
            		
            	}
            	
            }
    }
	
	/**
	 * From POWER_OFF, missing sub-players are created and configured and the loop thread is
	 * launched. From PAUSE, the existing sub-players resume. From STOP, setup runs as it does from
	 * POWER_OFF, but no thread is launched. Any other state is ignored.
	 */
	@Override
	public void pStart() {

		Log.logger.log(Level.INFO, "pStart status=" + state);
		switch (state.getState()) {
		case Status.POWER_OFF:
			long pSTime = System.currentTimeMillis();
			// The state is set before the thread starts, so that the loop's first POWER_OFF check
			// lets it run.
			state.setState( 2);

			this.setBuffer();
			if (isPCMM) {
				if (pcmmPlayer != null) {
					// A sub-player in an unexpected state is only logged and is then reused as it
					// is.
					if (pcmmPlayer.getStatus() != Status.POWER_OFF) {

						Log.logger
								.log(Level.INFO,
										"Integrity error: pcmmThread.state = "
												+ pcmmPlayer.getStatus());

					}
				} else {
					pcmmPlayer = new PcmmPlayer();

				}
			}

			if (isSound) {
				// is sound
				if (soundPlayer != null) {
					if (soundPlayer.getStatus() != Status.POWER_OFF) {

						Log.logger
								.log(Level.INFO,
										"Integrity error: soundThread.state = "
												+ soundPlayer.getStatus());

					}
				} else {
					soundPlayer = new SoundPlayer();
				}

				soundPlayer.setSource(is, lengthInSec);
				soundPlayer.pPrepare();
			}

			// Every enabled sub-player is prepared before either one is started.
			if (isPCMM) {
				pcmmPlayer.pPrepare();
			}

			if (isSound) {
				soundPlayer.pStart();
			}

			if (isPCMM) {
				pcmmPlayer.pStart();
			}

			// A loop that has ended cannot be started again, so a later pass through POWER_OFF
			// runs it on a new thread. STOP restarts without a new thread.
			if (getState() == Thread.State.NEW) {
				start();
			} else {
				new Thread(this).start();
			}

			Log.logger.log(Level.INFO, "start from POWER_OFF to " + this.state);

			break;
		case Status.PAUSE:
			if (isSound && soundPlayer != null) {
				if (soundPlayer.getStatus() != Status.PAUSE) {

					Log.logger
							.log(Level.INFO,
									"Integrity error: soundThread.state = "
											+ soundPlayer.getStatus());

				}
			}

			if (isPCMM && pcmmPlayer != null) {
				if (pcmmPlayer.getStatus() != Status.PAUSE) {

					Log.logger.log(Level.INFO,
							"Integrity error: pcmmThread.state = "
									+ pcmmPlayer.getStatus());

				}
			}

			if (isSound && soundPlayer != null) {
				soundPlayer.pStart();
			}
			if (isPCMM && pcmmPlayer != null) {
				pcmmPlayer.pStart();
			}
			state.setState( 2);
			Log.logger.log(Level.INFO, "start from PAUSE to " + this.state);

			break;
			
		// No thread is started here. The loop is still running, because it exits only on
		// POWER_OFF.
		case Status.STOP:

			if (isPCMM) {
				if (pcmmPlayer != null) {
					if (pcmmPlayer.getStatus() != Status.STOP) {

						Log.logger
								.log(Level.INFO,
										"Integrity error: pcmmThread.state = "
												+ pcmmPlayer.getStatus());
					}
				} else {
					pcmmPlayer = new PcmmPlayer();
					Log.logger.log(Level.INFO,
							"new PcmmPlayer");

				}
			}
			if (isSound) {
				// is sound
				if (soundPlayer != null) {
					if (soundPlayer.getStatus() != Status.STOP) {

						Log.logger
								.log(Level.INFO,
										"Integrity error: soundThread.state = "
												+ soundPlayer.getStatus());

					}
				} else {
					soundPlayer = new SoundPlayer();
				}

				soundPlayer.setSource(is,lengthInSec);
				soundPlayer.pPrepare();
			}

			if (isPCMM) {
				pcmmPlayer.pPrepare();
			}

			if (isSound) {
				soundPlayer.pStart();
			}
			
			if (isPCMM) {
				pcmmPlayer.pStart();
			}
			state.setState( 2);
			Log.logger.log(Level.INFO, "start from STOP to " + this.state);

			break;
		}

	}

	/**
	 * Only the sub-players are told to stop. The loop then sees their new status and moves the
	 * combined state.
	 */
	@Override
	public void pStop() {
		if (pcmmPlayer != null) {
			Log.logger.log(Level.INFO,"pcmmPlayer set stop - pStop");
			pcmmPlayer.pStop();
		}
		if (soundPlayer != null) {
			soundPlayer.pStop();
		}
	}

	@Override
	public void pPause() {

		if (pcmmPlayer != null) {
			pcmmPlayer.pPause();
		}
		if (soundPlayer != null) {
			soundPlayer.pPause();
		}

	}

	/**
	 * Only the PCMM player is closed.
	 */
	@Override
	public void pClose() {
		if (pcmmPlayer != null) {
			pcmmPlayer.pClose();
		}
	
	}

	/**
	 * Only the "pwm" property is passed on, and only once a PCMM player exists. Any other name is
	 * dropped.
	 */
	@Override
	public void setProperty(String name, String value) {
		if (name.equals("pwm")) {
			if (pcmmPlayer != null) {
				pcmmPlayer.setProperty(name, value);
			}
		}
	}

	@Override
	public String getProperty(String name) {

		return null;
	}

	/**
	 * These are kept until the next pStart from POWER_OFF or STOP, which passes them to the sound
	 * player.
	 */
	public void setInputStream(InputStream is, double lengthInSec) {
		this.is = is;
		this.lengthInSec = lengthInSec;

		
	}

	public void setFlashTab(FlashTab flashTab) {
		
	}

	@Override
	public int getStatus() {
		return state.getState();
	}

	@Override
	public void pPrepare() {
		
	}

	@Override
	public void runOnce() {
		
	}

	@Override
	public int getBufferStatus() {
		return 0;
	}

	@Override
	public double getCurrentTimeSec() {
		if (state.equals(Status.STOP)
				|| state.equals(Status.POWER_OFF)) {
			return 0;
		}

		// The sound player's position is preferred and the PCMM player's is used as a fallback.
		// With neither player present the result is 0.
		if (soundPlayer != null) {
			return soundPlayer.getCurrentTimeSec();
		}

		if (pcmmPlayer != null) {
			return pcmmPlayer.getCurrentTimeSec();
		}

		return 0;
	}
	
	@Override
	public double getLengthSec() {
		// The same preference applies here: sound player first, then the PCMM player, else 0.
		if (soundPlayer != null) {
			return soundPlayer.getLengthSec();
		}

		if (pcmmPlayer != null) {
			return pcmmPlayer.getLengthSec();
		}

		return 0;
	}

}
