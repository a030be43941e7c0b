package com.zalvadex.serial;

import com.zalvadex.avsstudio.controler.IntensityTable;
import com.zalvadex.avsstudio.controler.SampleRingBuffer;
import com.zalvadex.common.tools.Log;
import com.zalvadex.sound.stream.PcmBufferStream;

import java.util.logging.Level;

/**
 * Datos de estado
 */
public final class SerialState {
  public static double resistance = 0D;
  public static SerialTerminal terminal; //Terminal serie que se comunica con la gafa
  public static String resistanceText; // Valor del ADC convertido a resistencia en texto
  public static boolean enabled = true;
  public static SampleRingBuffer flashTab = new SampleRingBuffer(); //Buffer de pulsos
  public static double targetScale = 1D; //Indica la duración del pulso consultar IntensityTable
  public static double currentScale = 1D; //Indica la duración del pulso consultar IntensityTable
  public static int adcValue = 0; //Ultimo valor medido con el ADC mediante el GSR
  public static short adcSample = 0; // Modo del terminal en la última lectura del ADC
  public static double delta;
  public static long startTime; //Contiene el inicio del reproductor
  public static double timeOffset = 0D; //Contiene la diferencia de tiempo entre la gafa y el host
  private static IntensityTable controlBus = new
    IntensityTable();
  public static PcmBufferStream pcmPlayer = null; //Reproductor de sonido
  private static ScanListener listener; //Indica el listener

  /**
   * Queues the sample, records it with its time and keeps the last delta received.
   */
  public static void updateScale(double sample, double delta , double seconds) {
    flashTab.push(sample);
    controlBus.add(sample, seconds);
    SerialState.delta = delta;
  }

  /**
   * devuelve texto de estado de la resistencia GSR
   * @return String
   */
  public static String getGsrInfo() {
    // Returns an empty string while disconnected.
    if (DeviceConnector.isConnected()) {
      terminal.reportConnectionStatus();
      return "\nGSR:" +
          SerialState.resistanceText;
    }
    return "";
  }

  /**
   * inicia el terminal de conexión de serie
   * @param listenerView
   * si ya hay conexión se reutiliza el terminal actual; si no, se inicia uno nuevo
   */
  public static void startTerminal(ScanListener listenerView) {
    listener = listenerView;
    // A running terminal is reused while connected; otherwise any old terminal is interrupted and
    // replaced.
    if(!DeviceConnector.isConnected()){
      if (terminal!=null){
        terminal.interrupt();
      }
      terminal = new SerialTerminal(listener);
      terminal.start();
    }else{
      terminal.setListener(listener);
      terminal.reportConnectionStatus();
    }
  }


  /**
   * envia las intensidades a las bombillas RGB
   *
   */
  public static void sendRgb(int r, int g, int b) {
     if (DeviceConnector.isConnected()) {
       terminal.setRgb(r, g, b);
     }
   }

  /**
   * envia las intensidades a la bombilla de un color
   * @param pwm
   */
  public static void setPwm(int pwm) {

    Log.logger.log(Level.INFO, "PWM:" + pwm);
    terminal.setBrightness(pwm);
  }

}
