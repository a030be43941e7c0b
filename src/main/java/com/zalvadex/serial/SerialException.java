package com.zalvadex.serial;

/**
 * Excepción relacionada con el nivel de serie
 */
public final class SerialException extends Exception {
  /**
   * Carries the message given by the caller.
   */
  public SerialException(String s) {
    super(s);
  }
  
  public SerialException() {
  }
}
