/*
 * Polling loop over a PlayStimThread and a SerialThread that runs while status is nonzero. On each
 * pass it sleeps about a millisecond and drains the sound buffer by the same thresholds Player
 * uses. It then prints the fill percent, together with sound and pcmm, to standard output.
 */
package com.zalvadex.player;

import com.zalvadex.avsstudio.controler.PlayStimThread;
import com.zalvadex.common.tools.Log;
import com.zalvadex.serial.SerialThread;

import java.util.logging.Level;

public class PlayerThreads
  extends Thread
{
  private boolean soundEnabled = true;
  private boolean pcmmEnabled = false;

  private PlayStimThread soundThread = null;
  private SerialThread pcmmThread = null;
  private PlayerState status = new PlayerState();

  public PlayerThreads()
  {
    Log.logger.log(Level.INFO, "Player::Player");
  }
  
  @Override
  public void run()
  {
    int pcmm;
    Log.logger.log(Level.INFO, "Player - start thread, status = " + this.status);
    while (this.status.get() != 0) { 
      try
      {
        sleep(1L);
      }
      catch (InterruptedException localInterruptedException)
      {
        localInterruptedException.printStackTrace();
      }
      int sound = 0;
      int percent = 0;
      // One processOnce runs above 10 percent, then more while the buffer stays above 60. percent
      // stays 0 when sound is disabled.
      if (this.soundEnabled) {
        percent = soundThread.getBufferPercent();
        if (percent > 10) {
          this.soundThread.processOnce();
        }
        percent = soundThread.getBufferPercent();
        
        
        while (percent > 60) {
          this.soundThread.processOnce();
          percent = soundThread.getBufferPercent();
        }
      }
      pcmm = 0;
      // sound and pcmm stay 0 in this loop, so a pass at 45 percent prints "45,0,0".
      System.out.println(percent +","+ sound+","+ pcmm);
    }

  }
  
  public static void main(String[] args) {
		
  }
  
}
