/*
 * Holds serial port parameters as plain values. The public constructor fills in defaults through
 * the private full constructor. Name, baud rate, data bits, stop bits and parity have setters,
 * while the two flow-control values have only getters.
 */
package com.zalvadex.serial;

public final class PortSettings {

  private String portName;
  private int baudRate;
  private int inputFlowControl;
  private int outputFlowControl;
  private int dataBits;
  private int stopBits;
  private int parity;

  /**
   * Default basic serial port settings
   */
  public PortSettings() {
    // Defaults are an empty port name, 57600 baud, flow control 0 in and out, 8 data bits, 1 stop
    // bit and parity 0.
    this("", 57600, 0, 0, 8, 1, 0);
  }

  private PortSettings(final String theName, final int speed, final int iFlowCon, final int oFlowCon,
      final int data, final int stopB, final int pare) {
    portName = theName;
    baudRate = speed;
    inputFlowControl = iFlowCon;
    outputFlowControl = oFlowCon;
    dataBits = data;
    stopBits = stopB;
    parity = pare;
  }

  public final void setPortName(final String portNames) {
    portName = portNames;
  }

  public final String getPortName() {
    return portName;
  }

  public final void setBaudRate(final int baudRates) {
    baudRate = baudRates;
  }

  public final int getBaudRate() {
    return baudRate;
  }

  public final int getInputFlowControl() {
    return inputFlowControl;
  }

  public final int getOutputFlowControl() {
    return outputFlowControl;
  }

  public final void setDataBits(final int nDataBits) {
    dataBits = nDataBits;
  }

  public final int getDataBits() {
    return dataBits;
  }

  public final void setStopBits(final int nStopBits) {
    stopBits = nStopBits;
  }

  public final int getStopBits() {
    return stopBits;
  }

  public final void setParity(final int nParity) {
    parity = nParity;
  }

  public final int getParity() {
    return parity;
  }
}
