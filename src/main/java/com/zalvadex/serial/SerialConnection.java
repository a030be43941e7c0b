package com.zalvadex.serial;

import java.io.InputStream;

/**
 * Interface básica para clase de interface hardware con la gafa
 */
public interface SerialConnection {

	/**
	 * Salida del canal serie
	 */
	public LoggingOutputStream getOutput();

	/**
	 * Entrada del canal serie.
	 */
	public InputStream getInput();
	
	
	/**
	 *  Identifica que se está en modo espera de respuesta.
	 *  @return true o false.
	 */
	public boolean isWaiting();
	
	/**
	 * Identifica que ha habido un error de lectura.
	 */
	public boolean isReadError();

	/**
	 * Cierra la conexion del puerto serie.
	 */
	public void close();

	/**
	 * Se pasa al modo indicado
	 * @param mode
	 */
	public void setMode(SerialCommand mode);
	
	/**
	 * Obtenemos el modo activo de la conexión
	 */
	public SerialCommand getMode();
		
	/**
	 * Obtenemos el valor devuelto por la gafa después de alguna orden
	 */
	public long getValue();
	
	/**
	 * Abre el canal
	 * @throws SerialException
	 */
	public void open() throws SerialException;
	
	/**
	 * Estamos listos para enviar / recibir
	 */
	public boolean isReady();
	
	/**
	 * Indica que el último envío ha producido timeout
	 */
	public boolean isTimedOut();
	
	/**
	 * Obtenemos el último valor del ADC
	 */
	public int getAdcValue();
	
	/**
	 * Obtenemos el texto enviado a la gafa o leido desde la gafa
	 */
	public String getText();
	
	/**
	 * Obtenemos el objeto que recibe lo que se envía a la gafa
	 */
	public StringBuffer getInBuffer();
	
	/**
	 * Obtenemos el objeto que recibe lo que se lee desde la gafa
	 */
	public StringBuffer getOutBuffer();

	/**
	 * Obtenemos el timestamp
	 */
	public long getTimestamp();

}
