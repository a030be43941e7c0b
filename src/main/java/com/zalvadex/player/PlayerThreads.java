/*
 * Runs a polling thread for a PlayStimThread sound controller. Every 10 ms it calls playBlocking
 * once when the controller's fill percent is above 10, then repeats while the percent stays above
 * 60. It prints the sound percent, the data percent and a 0 as one comma-separated line per pass,
 * and ends once its PlaybackState reads 0.
 */
package com.zalvadex.player;

import com.zalvadex.avsstudio.controler.PlayStimThread;
import com.zalvadex.common.tools.Log;
import com.zalvadex.serial.SerialWaker;

import java.util.logging.Level;

public class PlayerThreads extends java.lang.Thread {

  private boolean soundEnabled;
  private boolean pcmmEnabled;
  private PlayStimThread soundController = null;
  private SerialWaker dataThread = null;
  private PlaybackState playState;

  public PlayerThreads() {

    soundEnabled = true;
    pcmmEnabled = false;

    playState = new PlaybackState();
    Log.logger.log(Level.INFO, "Player::Player");
  }

  public void run() {
    Log.logger.log(Level.INFO, "Player - start thread, status = " + playState);


    while (true) {
          if (playState.getState() == 0 )  // konec prehravania stimulu
            break;
      
          try {
              java.lang.Thread.sleep(10L);
          } catch (InterruptedException ex) {
              ex.printStackTrace();
          }
          
          int percentSound = 0;
          int percentData = 0;
          if (soundEnabled) {
             percentSound = soundController.getPercent();
             
             if (percentSound > 10) {
                soundController.playBlocking();
              }
             
             // At 80% it keeps blocking in playBlocking until the percent drops to 60 or less, so
             // one pass can play several chunks.
             while ((percentSound = soundController.getPercent()) > 60) {
                  soundController.playBlocking();
             }
          }
          
          System.out.println(percentSound + "," + percentData + "," + 0);
    }
  }

  public static void main(String[] args) {
    
  }
}
