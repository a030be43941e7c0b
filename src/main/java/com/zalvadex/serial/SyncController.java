package com.zalvadex.serial;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.common.tools.Log;
import com.zalvadex.player.PlaybackState;

import java.io.IOException;
import java.util.logging.Level;

public final class SyncController {
	  private boolean enabled = true; //Si se ejecuta el proceso de correccion de delta
	  private double nextCheckTime = 0D; //Momento de la próxima comprobación de delta
	  private boolean ready = false;
	  private int checkIntervalMs = 500; // intervalo en ms entre consultas de delta
	  private int cycleCount; // contador de ciclos de sincronizacion
	  private double progress = 0D; // Sin uso
	  private long nextResetTime = 0; // Momento de la próxima comprobación del puerto
	  private long resetTimeoutMs = 10000; // Intervalo en milisegundos entre comprobaciones del puerto
	  private double deltas[] = new double[10];//Tabla de los últimos 10 delta de sincronizacion
	  private int deltasCnt = 0; // Número de muestras en la tabla de delta de sincronizacion
	  private int deltasOffset = 0; // Offset en la tabla deltas
	  private double delta = 1; // Factor de corrección aplicado a las duraciones enviadas
	  private double smoothing = 0.9999674; // Factor de suavizado del delta
	  private int adcCount = 0; // Numero de veces que se ha consultado el ADC
	  private int adcExceptionCount = 0; // Numero de veces que se ha producido un error en el ADC
	  private double newDelta;// Nuevo delta calculado
	  private volatile PlaybackState state = new PlaybackState(); // estado actual de reproduccion
	  private PlaybackState newState = new PlaybackState(); // nuevo estado de reproduccion previo a empezar a reproducir
	  private long now; // temporal milisegundos actual del host
	  private int postFadeInState; // contendra el estado de reproduccion a pasar tras la fase de fade de salida
	  private long startPauseTime; 
	  private long endPauseTime; 
	  private boolean syncTime = true; 

	  /**
	   * Advances the playback state machine and keeps the device fed. It ends fades (3 to 7, 1 to
	   * 2), applies any pending brightness scale change and tops up the pulse queue. About every
	   * checkIntervalMs it also checks the port, reads the ADC and corrects delta against the
	   * device clock.
	   */
	  public final void tick() {
	    // 3 -> 7: fin del fade de salida
	    if (state.get() == 3) {
	      state.set(7);
	      Log.logger.log(Level.INFO, "end of fade out, state = " + state);
	    }
	    // 1 -> 2: fin del fade de entrada
	    if (state.get() == 1) {
	      state.set(2);
	      Log.logger.log(Level.INFO, "end of fade in, state = " + state);
	    }

	    // Rescales the current brightness to the new scale once, then records the scale as
	    // applied. When counter is not 1 the device value is inverted (1023 is off). For example
	    // pwm 823 gives level 200; with currentScale 1 and targetScale 0.5 that scales to 100, and
	    // 1023 - 100 = 923 is sent.
	    if (SerialState.targetScale != SerialState.currentScale) {
	      int pwm = SerialState.terminal.getBrightness();
	      double level;
	      if (AppConfig.counter != 1) {
	        level = 1023 - pwm;
	      }
	      else {
	        level = pwm;
	      }
	      double ratio = level / SerialState.currentScale;
	      double scaled = ratio * SerialState.targetScale;
	      if (AppConfig.counter != 1) {
	        SerialState.terminal.setBrightness((int) (1023.0 - scaled));
	      }
	      else {
	        SerialState.terminal.setBrightness((int) scaled);
	      }
	      SerialState.terminal.sendBrightness();
	      SerialState.currentScale = SerialState.targetScale;
	    }

	    // refill buffer with stored intensities
	    int i4;
	    // Sends at most 45 pulses per call, and only while tag is below the intensity count. Each
	    // pulse becomes two durations, the second 10 ms longer, with the flag order swapped
	    // depending on counter.
	    for (i4 = 0;
	         i4 < 45 &&
	         SerialState.flashTab.getTag() <
	         SerialState.flashTab.getSampleCount(); i4++) {

	      double t = delta * SerialState.flashTab.getSamples() [SerialState.flashTab.
	          getMarker()];
	      if (AppConfig.counter != 1) {
	        SerialState.terminal.sendDuration(t, false);
	        SerialState.terminal.sendDuration(t + 0.010D, true);
	      }
	      else {
	        SerialState.terminal.sendDuration(t, true);
	        SerialState.terminal.sendDuration(t + 0.010D, false);
	      }

	      SerialState.flashTab.setMarker(SerialState.flashTab.getMarker() + 1);
	      SerialState.flashTab.setTag(SerialState.flashTab.getTag() + 1);

	      // The marker wraps to 0 so the sample array is read as a ring.
	      if (SerialState.flashTab.getMarker() >= SerialState.flashTab.
	          getSamples().length) {
	        SerialState.flashTab.setMarker(0);
	      }
	    }

	    // comprobación delta
	    now = System.currentTimeMillis();
	    // tiempo transcurrido en segundos entre el tiempo actual y el inicio
	    double elapsed = (now - SerialState.startTime) / 1000.0D;

	    // Realigns the table using the offset measured on the last successful time reply, so the
	    // offset always comes from an earlier tick.
	    if (SerialState.pcmPlayer != null) {
	    	//Con reproductor PCM ajustamos la tabla al tiempo
	    	//transcurrido teniendo en cuenta el offset
	      SerialState.flashTab.advanceTo(elapsed +
	          SerialState.timeOffset);
	    }
	    // Always ends up equal to i4; it is only used in the log line.
	    int cumI4 = 0;
	    if (i4 > 0) {
	      cumI4 += i4;
	    }

	    // Checks run only after at least one pulse has advanced the marker, and at most once per
	    // checkIntervalMs.
	    if (enabled && SerialState.flashTab.getMarker() > 0) {
	      if (nextCheckTime < now) {
	    	//Si toca hacer comprobaciones de delta fijamos el siguiente momento para hacerla
	        nextCheckTime = now + checkIntervalMs;
	        now = System.currentTimeMillis();
	        // Comprobación periódica del puerto
	        if (nextResetTime < now && AppConfig.portCheckEnabled) {
	          nextResetTime = now + resetTimeoutMs;
	          StringBuffer sbIn = SerialState.terminal.getWriteLog();
	          StringBuffer sbOut = SerialState.terminal.getReadLog();
	          if (AppConfig.portCheckEnabled && sbIn.length() == 0) {
	            try {
	              Log.logger.
	                  log(Level.INFO, "isAvalable = " +
	                      SerialState.terminal.port.getInput().available() +
	                      ", sbIn.length = " + sbIn.length() + ", iswaiting = " +
	                      SerialState.terminal.port.isWaiting());

	              SerialState.terminal.port.getOutput().write('5');
	            }
	            catch (IOException ioe) {
	              ioe.printStackTrace();
	              Log.logger.log(Level.WARNING, "isAvalable ERROR");
	            }
	          }
	          sbIn.setLength(0);
	          sbOut.setLength(0);
	        }

	        // Nothing below runs while a reply is still pending. cycleCount only advances on ticks
	        // where the port is idle.
	        if (!SerialState.terminal.port.isWaiting()) {
	          cycleCount++;
	          //Si estamos en modo AD obtenemos el resultado
	          if (SerialState.terminal.port.getMode() == SerialCommand.AD) {
	            //Si ha habido error tomamos nota para saber cuantas veces sucede
	            if (!SerialState.terminal.port.isReadError()) {
	              Log.logger.log(Level.INFO, "AD receive OK, time = " +
	                             SerialState.terminal.port.getTimestamp());
	              SerialState.adcValue = SerialState.terminal.port.getAdcValue();
	              SerialState.adcSample = SerialState.terminal.getMode();

	              adcCount++;
	              if (SerialState.adcValue == 1023) {
	                SerialState.resistanceText = " <107 kohm";
	              } else {
	                if (SerialState.adcValue == 0) {
	  				  SerialState.resistance = 0;
	  	            }
	  				else {
	  				  // Converts the ADC reading to kohm. For example 512 gives 5 / (1.1 * 0.5005)
	  				  // = 9.08, times 33 = 299.7, minus 43 = 256.7 kohm. 1023 is reported as out
	  				  // of range instead.
	  				  SerialState.resistance = ((5.0D /
	  					(1.1D * ((double) SerialState.adcValue /
	  							 1023.0D))) * 33.0D) - 43.0D;
	  			    }
	                SerialState.resistanceText = SerialState.resistance +
	                    " kohm";
	              }
	              // Con un valor del ADC inferior a 50 en modo 0 pasamos al modo 1
	              if (SerialState.adcValue < 50 && SerialState.terminal.getMode() == 0) {
	                SerialState.terminal.setMode((short) 1);
	              }
	              // Con un valor del ADC superior a 300 en modo 1 pasamos al modo 0
	              if (SerialState.adcValue > 300 && SerialState.terminal.getMode() == 1) {
	                SerialState.terminal.setMode((short) 0);
	              }
	            }
	            else {
	              adcExceptionCount++;
	            }
	          }

	          //Si estamos en ciclo PAR consultamos el tiempo
	          int maxIter = 50;
	          // On even cycles it polls for the time reply up to 50 times with a 1 ms sleep. On
	          // success it breaks with maxIter still positive. On timeout maxIter ends at -1. On
	          // odd cycles maxIter stays at 50.
	          if (cycleCount % 2 == 0) {

	            SerialState.terminal.requestTime();
	            while (maxIter-- > 0) {
	              try {
	                Thread.sleep(1);
	              } catch (InterruptedException xe) {
	                xe.printStackTrace();
	              }
	              if (!SerialState.terminal.port.isWaiting() &&
	                  !SerialState.terminal.port.isReadError()) {

	                Log.logger.log(Level.INFO, "TIME receive OK, time = " +
	                               SerialState.terminal.port.getTimestamp());

	                double pcmmTime = SerialState.terminal.port.getValue() /
	                    SerialTerminal.TIME_SCALE;
	                double systemTime = (now - SerialState.startTime) / 1000.0D;
	                double min = 100D;
	                double max = 0D;
	                double sum = 0.0D;
	                //Pasados 30 segundos comenzamos a calcular el nuevo valor de delta
	                if (systemTime > 30D) {
	                  Log.logger.log(Level.INFO, "correcting");

	                  //Si hemos superado el numero de muestras de delta las sobreescribimos

	                  deltas[deltasOffset++] = pcmmTime / systemTime;
	                  if (deltasOffset >= 10) {
	                    deltasOffset = 0;
	                  }
	                  //Si no alcanzamos el número de muestras de delta acumulamos
	                  if (deltasCnt == 10) {
	                    for (int j = 0; j < deltas.length; j++) {
	                      if (min > deltas[j]) {
	                        min = deltas[j];
	                      }
	                      if (max < deltas[j]) {
	                        max = deltas[j];
	                      }
	                      sum += deltas[j];
	                    }

	                    // Corrects only when all 10 ratios agree within 0.00005. newDelta is the
	                    // mean scaled by smoothing. Changes under 1e-8 are ignored, and delta
	                    // moves at most 1e-5 per check, so a 1e-4 gap takes 10 checks to close.
	                    if (max - min < 0.00005D) {

	                      newDelta = smoothing * sum / 10.0D;

	                      if (Math.abs(delta - newDelta) > 0.00000001D) {
	                        if (Math.abs(delta - newDelta) > 0.00001D) {
	                        	//Ajustamos el valor de delta sumando o restando el paso
	                          if (newDelta > delta) {
	                            delta += 0.00001D;

	                          }
	                          else {
	                            delta -= 0.00001D;
	                          }
	                        }
	                        else {
	                          delta = newDelta;
	                        }
	                      }
	                    }
	                  }
	                  else {
	                    deltasCnt++;
	                  }
	                }

	                // Device time minus host time, in seconds. The next tick applies it through
	                // updateTimePosition.
	                SerialState.timeOffset = pcmmTime - systemTime;
	                if(Math.abs(SerialState.timeOffset)>0.050D){
	                	Log.logger.log(Level.INFO, "correct Time:" + 0.0D);
	                }
	                Log.logger.log(Level.INFO,
	                               "cumI4=" + cumI4 + " systemTime:" + systemTime +
	                               " pcmmTime:" +
	                               pcmmTime + " delta:" + delta + " newDelta:" +
	                               newDelta + "\nmin:" + min + " max:" + max +
	                               " nDelta:" + deltasCnt);

	                break;
	              }

	            }
	          }
	          //Si quedan intentos volvemos al modo AD
	          if (maxIter > 0) {
	            SerialState.terminal.port.setMode(SerialCommand.AD);
	            SerialState.terminal.sendMode();
	            Log.logger.log(Level.INFO, "send receive AD");
	            return;
	          }

	          //Se agotaron los intentos sin obtener respuesta
	          Log.logger.log(Level.INFO,
	                         "Error while receiving time; maxIter" +
	                         maxIter +
	                         ", isReadError = " +
	                         SerialState.terminal.port.isReadError());
	        }
	      }
	    }
	  }

	  /**
	   * Valid only from state 0 or 5 after prepareOutput has set newState, or from paused state 4.
	   * In every other state it only logs.
	   */
	  public final void start() {
	    Log.logger.log(Level.INFO, "pStart " + "from " + state);
	    progress = 0D;
	    nextCheckTime = 0D;
	    switch (state.get()) {
	    case 0:
	      if (newState.get() == 0) {
	        Log.logger.log(Level.WARNING,
	                       "POWER_OFF - Need to prepare!");
	        return;
	      }

	      // Playback elapsed time is measured from startTime, so it is set just before the start
	      // command 's'.
	      SerialState.startTime = System.currentTimeMillis();

	      SerialState.terminal.sendChar('s');

	      state.set(newState.get());

	      tick();
	      break;
	    case 4:
	      endPauseTime = System.currentTimeMillis();
	      Log.logger.log(Level.INFO,
	                     "endPauseTime=" + endPauseTime + ", startPauseTime" +
	                     startPauseTime + ", Pcmm.startTime=" +
	                     SerialState.startTime);

	      // Moves startTime forward by the pause length so elapsed time excludes the pause.
	      // startPauseTime is set in finishStop.
	      SerialState.startTime += endPauseTime - startPauseTime;
	      SerialState.terminal.sendChar('S');

	      postFadeInState = 2;
	      state.set(1);
	      break;
	    case 5:
	      if (newState.get() == 0) {
	        Log.logger.log(Level.WARNING,
	                       "STOP - Need to prepare!");
	        return;
	      }
	      if (SerialState.enabled && DeviceConnector.isConnected()
	         ) {
	        Log.logger.log(Level.INFO, "LIGHT SUPER RESTART");

	      }
	      SerialState.startTime = System.currentTimeMillis();
	      SerialState.terminal.sendChar('s');
	      state.set(newState.get());
	      break;
	    default:
	      Log.logger.log(Level.WARNING,
	                     "undefined status - " +
	                     state);
	      return;
	    }

	    // Consumes the prepared state, so each new start from 0 or 5 needs prepareOutput again.
	    newState.set(0);
	    Log.logger.log(Level.INFO,
	                   "new state = " + state);
	    if (SerialState.enabled && DeviceConnector.isConnected()
	        ) {
	    	Log.logger.log(Level.INFO,
                    "waker.start() - LIGHT START");
	    }

	  }

	  /**
	   * From 2 it starts a fade-out that ends in state 5. From 7, the end of a fade, it applies
	   * the pending state. From 4 it moves directly to 5.
	   */
	  public final void pause() {
	    if (state.get() == 2) {

	      beginFade();
	      postFadeInState = 5;
	    }
	    else if (state.get() == 7) {
	      finishStop();
	      Log.logger.log(Level.INFO,
	                     "FINISH STOP = " + state +
	                     " flashTab.pcmmNData=" + SerialState.flashTab.getIntensityCount());
	      return;
	    }
	    else if (state.get() == 4) {
	      state.set(5);
	    }

	  }

	  /**
	   * Applies the state chosen when the fade began and records when the pause started, for
	   * start() to use.
	   */
	  private void finishStop() {
	    state.set(postFadeInState);
	    Log.logger.log(Level.INFO, "end of fade out, state = " +
	                   state);
	    if (syncTime) {
	      SerialState.terminal.sendTimeFormat();
	    }
	    syncTime = true;
	    startPauseTime = System.currentTimeMillis();
	    Log.logger.log(Level.INFO, "startPauseTime = " +
	                   startPauseTime);
	  }

	  private void beginFade() {
	    state.set(3);
	    Log.logger.log(Level.INFO, "state = " + state);
	  }

	  /**
	   * Like pause(), but the fade ends in state 4, which start() resumes from.
	   */
	  public final void resume() {
	    if (state.get() == 2) {
	      beginFade();
	      postFadeInState = 4;
	    }
	    else if (state.get() == 7) {
	      finishStop();
	    }
	  }

	  /**
	   * While playing, it only starts the fade; the move to 0 happens later through the pending
	   * state. In other states it goes to 0 at once.
	   */
	  public final void stop() {

	    if (state.get() == 2) {
	      beginFade();
	      postFadeInState = 0;
	      return;
	    }
	    else if (state.get() == 7) {
	      finishStop();
	    }

	    state.set(0);
	  }

	  public final int getState() {
	    return state.get();
	  }

	  /**
	   * prepara el envio de intensidades a la gafa
	   * enviamos paquetes de hasta 45 intensidades
	   */
	  public final void prepareOutput() {
	    progress = 0D;
	    // Without a connection the state returns to 0 and nothing is prepared.
	    if (!DeviceConnector.isConnected()) {
	      state.set(0);
	      return;
	    }
	    Log.logger.log(Level.INFO, "sbOut=" + SerialState.terminal.getReadLog());
	    SerialState.terminal.getReadLog().setLength(0);

	    try {
	      Thread.sleep(100L);
	    }
	    catch (InterruptedException ex3) {
	      ex3.printStackTrace();
	    }
	    if (SerialState.flashTab == null) {
	      Log.logger.log(Level.WARNING,
	                     "flashTab == null, Config.isTypeOfGlasses=" + AppConfig.counter);
	    }
	    SerialState.flashTab.setMarker(0);
	    SerialState.terminal.setPriority(Thread.MIN_PRIORITY);
	    // The mode command is sent five times: 'u' for counter 2 and 'U' otherwise, followed by
	    // five 't'.
	    if (AppConfig.counter == 2) {
	      Log.logger.log(Level.INFO, "RGB");
	      SerialState.terminal.sendChar('u');
	      SerialState.terminal.sendChar('u');
	      SerialState.terminal.sendChar('u');
	      SerialState.terminal.sendChar('u');
	      SerialState.terminal.sendChar('u');
	    }
	    else {
	      Log.logger.log(Level.INFO, "one color");
	      SerialState.terminal.sendChar('U');
	      SerialState.terminal.sendChar('U');
	      SerialState.terminal.sendChar('U');
	      SerialState.terminal.sendChar('U');
	      SerialState.terminal.sendChar('U');
	    }

	    SerialState.terminal.sendChar('t');
	    SerialState.terminal.sendChar('t');
	    SerialState.terminal.sendChar('t');
	    SerialState.terminal.sendChar('t');
	    SerialState.terminal.sendChar('t');
	    Log.logger.log(Level.INFO, "sbOut=" + SerialState.terminal.getReadLog());
	    int i = 0;
	    //Puedo enviar 45 IN desde la cola con intensidad corregida por delta
	    for (i = 0;
	         i < 45 &&
	         SerialState.flashTab.getTag() < SerialState.flashTab.getSampleCount();
	         i++) {
	      double t = delta * SerialState.flashTab.getSamples() [
	          SerialState.flashTab.getMarker()];
	      if (AppConfig.counter != 1) {
	        SerialState.terminal.sendDuration(t, false);
	        SerialState.terminal.sendDuration(t + 0.010D, true);
	      }
	      else {
	         SerialState.terminal.sendDuration(t, true);
	         SerialState.terminal.sendDuration(t + 0.010D, false);
	      }
	      SerialState.flashTab.setMarker(SerialState.flashTab.getMarker() + 1);
	      SerialState.flashTab.setTag(SerialState.flashTab.getTag() + 1);
	      if (SerialState.flashTab.getMarker() >= SerialState.flashTab.getSamples().
	          length) {
	        SerialState.flashTab.setMarker(0);
	      }
	      try {
	        SerialState.terminal.port.getOutput().flush();
	      }
	      catch (IOException ioe) {
	        ioe.printStackTrace();
	      }
	    }
	    Log.logger.log(Level.INFO,
	                   "write n times from flashtab = " +
	                   i);
	    // Marks output as prepared. start() refuses to leave state 0 or 5 while newState is 0.
	    newState.set(1);
	    Log.logger.log(Level.INFO, "state = " + newState);
	  }

}
