/*
 * Runs a polling thread that keeps a sound player (VolumeFadePlayer) and a serial data controller
 * (SyncController) under one PlaybackState. play() acts on the current state: from 0 it sets state
 * 2, opens the sound line, marks the shared SerialState.pcmPlayer as stopped or running, builds
 * and prepares the workers, starts them, and then starts run(); from 4 or 5 it restarts the
 * workers. run() wakes every 10 ms until the state reads 0. On each pass it ticks the controller,
 * tops up the PCM buffer, pumps the sound player by its fill percent, and copies a worker's state
 * into playState when none match. setSource and setPcmmEnabled must be called before play().
 */
package com.zalvadex.player;

import com.zalvadex.avsstudio.controler.PlaySound;
import com.zalvadex.avsstudio.controler.VolumeFadePlayer;
import com.zalvadex.common.tools.Log;
import com.zalvadex.serial.DeviceConnector;
import com.zalvadex.serial.SerialState;
import com.zalvadex.serial.SyncController;
import com.zalvadex.sound.stream.PcmBufferStream;

import java.io.InputStream;
import java.util.logging.Level;

public class Player extends java.lang.Thread {

  /**
   * Built on first play() and reused afterwards; while it is null, getSoundState and run() treat
   * the sound state as 0.
   */
  private VolumeFadePlayer soundThread = null;
  /**
   * Built only when pcmmEnabled is true at play(); otherwise it stays null and run() reads its
   * state as 0.
   */
  private SyncController pcmmThread = null;
  /**
   * Combined state: play() switches on it and run() exits once it reads 0.
   */
  private PlaybackState playState;
  /**
   * Handed to soundThread.setInput on every start from state 0 or 5, so setSource must come first.
   */
  private InputStream inputStream;
  private double rate;
  private boolean pcmmEnabled = false;
  /**
   * No setter exists, so the sound path is always taken.
   */
  private boolean soundEnabled = true;

  public Player() {
    playState = new PlaybackState();
    Log.logger.log(Level.INFO, "Player::Player");
  }

  public final int getPlayState() {
    return playState.getState();
  }

  public final int getSoundState() {
    if (soundThread == null)
      return 0;
    else
      return soundThread.getState();
  }

  /**
   * Read by play() to decide whether a SyncController is built and started, and by run() on every
   * pass.
   */
  public final void setPcmmEnabled(final boolean enabled) {
    pcmmEnabled = enabled;
  }

  public void run() {
    int threadRunning;
    Log.logger.log(Level.INFO, "Player - start thread, status = " + playState);
    
    while (true) {
          if (playState.getState() == 0 )  // konec prehravania stimulu
            break;
      
          // The 10 ms sleep sets the polling rate; an interrupt is only printed, and the loop ends
          // only through state 0.
          try {
              java.lang.Thread.sleep(10L);
          } catch (InterruptedException ex) {
              ex.printStackTrace();
          }
          
          threadRunning = 0;
          
          int soundState = 0;
          int pcmmState = 0;
          
          if (soundThread != null) {
              soundState = soundThread.getState();
          }

          if (pcmmThread != null) {
              pcmmState = pcmmThread.getState();
          }
          
          if (pcmmEnabled) {
            // Only states 1, 2, 3, 6 and 7 let the controller tick and the buffer fill.
            if (pcmmState == 1
                || pcmmState == 3
                || pcmmState == 7 
                || pcmmState == 6 
                || pcmmState == 2) {

                pcmmThread.tick();

                // top up the PCM buffer while it is not full
                PcmBufferStream stream;
                if ((stream = SerialState.pcmPlayer) != null) {
                    int percent = 0;
                    // A stopped stream counts as full. Otherwise 30 intensity entries make 100%,
                    // with integer division: 15 entries give 50 and another 1024 are filled, while
                    // 29 give 96.
                    if (stream.isStopped())
                        percent = 100;
                    else 
                        percent = 100 * SerialState.flashTab.getIntensityCount() / 30;

                    if (percent < 100) {
                        SerialState.pcmPlayer.fillBuffer(1024);
                    }
                }
            }
          }   
          
          // pause the data thread while the sound is stopping
          if (soundThread != null && soundState == 5 && pcmmThread != null && pcmmState != 5) {
                pcmmThread.pause();
          }
          
          int runningThreads = 0;
          if (soundEnabled) {
            if (soundState == 1
                || soundState == 3 
                || soundState == 7 
                || soundState == 6 
                || soundState == 2) {

                // The player pumps once above 10%, then keeps pumping while the percent stays
                // above 60; at 75% it drains in this pass until it reads 60 or less.
                int p = soundThread.getPercent();
                if (p > 10) {
                    runningThreads = 1;
                     
                    soundThread.pump();
                }

                while (soundThread.getPercent() > 60) {
                      runningThreads = 1;
                      soundThread.pump();
                }
                
                // In state 3 the player is pumped at least once per pass, even when the buffer is
                // too low for the checks above.
                if (soundState == 3 && runningThreads == 0) {
                    soundThread.pump();
                }
            }
          }
          
          
          // a thread reached a state different from the player state
          if (!((pcmmState != 0 && pcmmState == playState.getState())
              || (soundState != 0 && soundState == playState.getState())
              || (soundState == 0 && pcmmState == 0 && playState.getState() == 0))) {     
              if (pcmmState == 0 || pcmmState == 7) {    
                  if (soundState == 0 || soundState == 7) {
                      Log.logger.log(Level.INFO, "Silent - secondStop");
                      if (pcmmState != 0) {
                          pcmmThread.pause();
                      }
                      if (soundState != 0) {
                          soundThread.resume();
                      }
                  }
              }
             
             // The sound state takes priority. With sound 5 and data 2, playState becomes 5 and
             // the mismatch is logged. When it becomes 0, the next pass exits the loop.
             if(soundState != 0) {
                 soundThread.pump();
                 playState.setState(soundState);
             }
             else {
                 playState.setState(pcmmState);
             }
             
             Log.logger.log(Level.INFO, "status = " + playState);
             
             if (soundState != 0 && pcmmState != 0 && soundState != pcmmState)
                  Log.logger.log(Level.INFO, "porusena integrita pri zmene stavu");
          } 
    }
    Log.logger.log(Level.INFO, "Player - start thread, status = " + playState);
  }

  public static void main(String[] args) {
    
  }

  /**
   * Start / intitialize audio / data player
   */
  public final void play() {
      Log.logger.log(Level.INFO, "pStart status=" + playState);
      
      // States other than 0, 4 and 5 leave play() without any action.
      switch(playState.getState()) {
      case 0:
        
        // The state is set before start(), because run() exits on its first check while the state
        // is still 0.
        playState.setState(2);
        
        // check for open source line
        if (PlaySound.getSourceLine() == null) {
          PlaySound.ensureOpen();
        }

        // The stream is marked stopped unless serial output is enabled and the device is
        // connected; run() then counts it as full and never fills it.
        if (SerialState.pcmPlayer != null) {
          if (SerialState.enabled && DeviceConnector.isConnected()) {
              Log.logger.log(Level.INFO, "GenerateBuffer4Pcmm like inputStream detected - ligthGlassesConnected");
              SerialState.pcmPlayer.setStopped(false);    
          }
          else {
              Log.logger.log(Level.INFO, "GenerateBuffer4Pcmm like inputStream detected - ligthGlassesDisconnected");
              SerialState.pcmPlayer.setStopped(true);   
          }
        }

        if (pcmmEnabled) {
          // An existing controller is reused. A nonzero state is only logged, not reset.
          if (pcmmThread != null) {
              // zapis varovnu hlasku
              if (pcmmThread.getState() != 0)
                  Log.logger.log(Level.INFO, "Integrity error: pcmmThread.state = " + pcmmThread.getState());
        }
        else
          // build new sync controller;
          pcmmThread = new SyncController(); 
        }

        if (soundEnabled) {
            if (soundThread != null) {
                if (soundThread.getState() != 0)
                    Log.logger.log(Level.INFO, "Integrity error: soundThread.state = " + soundThread.getState());
            }
            else
                soundThread = new VolumeFadePlayer();
            soundThread.setInput(inputStream, rate);
        
            soundThread.prepare();
        }

        // Every enabled worker is prepared before any is started, and sound starts before data.
        if (pcmmEnabled)
          pcmmThread.prepareOutput();

        if (soundEnabled)
          soundThread.startPlayback();
        
        if (pcmmEnabled)
          pcmmThread.start();

        // start main controler
        if (getState() == java.lang.Thread.State.NEW)
          start();
        else
          new java.lang.Thread(this).start();

        Log.logger.log(Level.INFO, "start from POWER_OFF to " + playState);
        break;
        
      case 4:
        // These calls have no null checks, so state 4 relies on workers built by an earlier start
        // from 0.
        if (soundEnabled && soundThread.getState() != 4)
            Log.logger.log(Level.INFO, "Integrity error: soundThread.state = " + soundThread.getState());
        if (pcmmEnabled && pcmmThread.getState() != 4)
            Log.logger.log(Level.INFO, "Integrity error: pcmmThread.state = " + pcmmThread.getState());
        if (soundEnabled)
          soundThread.startPlayback();
        if (pcmmEnabled)
          pcmmThread.start();
        playState.setState(2);
        Log.logger.log(Level.INFO, "start from PAUSE to " + playState);
        break;
        
      case 5:
        if (pcmmEnabled) {
            if (pcmmThread != null) {
                // zapis varovnu hlasku
                if (pcmmThread.getState() != 5)
                    Log.logger.log(Level.INFO, "Integrity error: pcmmThread.state = " + pcmmThread.getState());
        }
        else
          // build new sync controller;
          pcmmThread = new SyncController(); 
          
          // prepareOutput belongs to the enclosing if (pcmmEnabled), so it runs for a reused
          // controller as well as a new one.
          pcmmThread.prepareOutput();
        }
        if (soundEnabled) {
            if (soundThread != null) {
                if (soundThread.getState() != 5)
                    Log.logger.log(Level.INFO, "Integrity error: soundThread.state = " + soundThread.getState());
            }
            else
                soundThread = new VolumeFadePlayer();
            soundThread.setInput(inputStream, rate);
        
            soundThread.prepare();
        }
        
        if (soundEnabled)
          soundThread.startPlayback();
        
        if (pcmmEnabled) 
          pcmmThread.start();
        
        playState.setState(2);
        Log.logger.log(Level.INFO, "start from STOP to " + playState);
        break;
      }
  }

  /**
   * Pause signal / data player
   */
  public final void pause() {
    if(pcmmThread != null)
      pcmmThread.pause();
    if(soundThread != null)
      soundThread.resume();
  }

  /**
   * Pause data / signal player: both fade out and end in the paused state, from which play()
   * continues.
   */
  public final void hold() {
    if(pcmmThread != null)
      pcmmThread.resume();
    if(soundThread != null)
      soundThread.pause();
  }
  
  /**
   * Stops only the data controller; the sound player is left running.
   */
  public final void flushPcmm() {
    if (pcmmThread != null)
      pcmmThread.stop();
  }

  /**
   * Resets the glasses module ('r': everything off), as at the end of a biofeedback session.
   */
  public final void reset() {
    // SerialState.terminal is set by SerialTerminal.run(), so 'r' goes out only after that thread
    // has connected and while the device is connected.
    if (DeviceConnector.isConnected() && SerialState.terminal != null) {
      Log.logger.log(Level.INFO, "reset pcmm");
      SerialState.terminal.sendChar('r');
    }
  }

  /**
   * The new source takes effect at the next play() from state 0 or 5; a restart from state 4 does
   * not reapply it.
   */
  public final void setSource(final InputStream is, final double rate) {
    inputStream = is;
    this.rate = rate;
  }

  public final int getStatus() {
    return playState.getState();
  }

  public final double getSoundPosition() {
    if (playState.equals(5) || playState.equals(0))
      return 0d;
    // Only the sound player reports a position; without it the result is 0.
    if (soundThread != null)
      return soundThread.getElapsedSeconds();
    else if (pcmmThread != null)
      return 0d;
    else
      return 0d;

  }

  /**
   * The value comes from soundThread.getStartOffset(); without a sound player it is 0.
   */
  public final double getSoundLevel() {
    if (soundThread != null)
      return soundThread.getStartOffset();
    else if (pcmmThread != null)
      return 0D;
    else
      return 0D;

  }
}
