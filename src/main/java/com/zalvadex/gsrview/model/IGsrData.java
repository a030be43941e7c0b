package com.zalvadex.gsrview.model;

/**
 * Reading GSR data
 * and varying parameters.
 *
 */
public interface IGsrData {

	/**
	 * Insert new single data into database.
	 *
	 * @param value
	 */
	public void insert(int value, int gsr_version);

	/**
	 * Subscribe listener to data. Listener has to read data.
	 *
	 * @return subscriber id, -1 if there are too many subscribers
	 */
	public abstract int subscribeId();

	/**
	 * Listener has valid data to read.
	 */
	public abstract boolean hasData(int subscriberId);

	/**
	 * Updated limit flag, reset flag, flag is true only once
	 */
	public abstract boolean hasChangedLimit();

	/**
	 * New GSR value arrived flag, reset flag.
	 */
	public abstract boolean hasNextGsr();

	/**
	 * Get last x voltage
	 *
	 * @param size
	 */
	public abstract double[][] getLast(int size);

	/**
	 * get next data
	 *
	 * @param subscriberId
	 */
	public abstract double[] next(int subscriberId);

	/**
	 * get delta time in
     * sec
	 */
	public abstract double getDeltaTime();

	/**
	 * @return Minimum value of GSR.
	 */
	public abstract double getMinGsr();

	/**
	 * @return Maximum value of GSR.
	 */
	public abstract double getMaxGsr();

	/**
	 * 
	 * @return Voltage of GSR
	 */
	public abstract double getVoltage();

	/**
	 * 
	 * @return : count of received data 
	 */
	public abstract int getRcvCounter();

	/**
	 * 
	 * @return : data array [channel][n]
	 */
	public abstract double[][] getData();

	/**
	 * 
	 * @return : value of GSR
	 */
	public abstract double getGsr();

	/**
	 * 
	 * @param type : GSR type (version)
	 */
	public abstract void setType(int type);


	/**
	 * 
	 * @return : GSR type (version)
	 */
	public abstract int getType();

}
