package com.zalvadex.gsrview.model;

import com.zalvadex.common.tools.Log;

import java.io.Serializable;
import java.util.logging.Level;

/**
 * Data of GSR
 * 
 */
public class GsrData implements IGsrData, Serializable  {
	private static final long serialVersionUID = -4426556851223844129L;
	/**
	 * Ring buffer length in samples; at the default 0.008 s spacing this holds 80 seconds.
	 */
	private static final int OXI_DATA_SIZE = 10000;
	/**
	 * Upper bound on subscriber ids; subscribeId returns -1 once this many have been handed out.
	 */
	private static final int MAX_SUBS = 10;
	/**
	 * Starting bounds for min and max, set outside any expected reading so the first real value
	 * replaces them.
	 */
	private static final double LARGE_VOLTAGE=1000.0;
	public static final int MAX_SIGNAL=1;

	/**
	 * Chooses the coefficient set in computeGSR: 1 selects the newer constants and any other value
	 * the older ones.
	 */
	private int gsrType = 0;  // 0:older ver. , 1:newly ver.
	/**
	 * Data signals
	 */
	private double[][] data = new double[MAX_SIGNAL][OXI_DATA_SIZE];
	/**
	 * Current position of data
	 */
	private int iData = 0;
	/**
	 * Count of received samples
	 */
	private int rcvCounter = 0;
	/**
	 * Positions of subscribers
	 */
	private int iPosSubs[] = new int[MAX_SUBS];
	/**
	 * An actual number of subscribers
	 */
	private int subsid = 0;
	/**
	 * Time between two samples.
	 */
	private double deltaTime = 0.008; // in seconds
	/**
	 * Time of arrival.
	 */
	private double time = 0;
	/**
	 * Minimal voltage.
	 */
	private double minVoltage = LARGE_VOLTAGE;
	/**
	 * Maximal voltage.
	 */
	private double maxVoltage = -LARGE_VOLTAGE;
	/**
	 * Voltage of GSR
	 */
	private double gsr;
	/**
	 * Flag indicating that GSR limit has changed
	 */
	private boolean hasChangedLimit = false;
	/**
	 * Flag indicating next GSR value
	 */
	private boolean hasNextGsr = false;

	/**
	 * All subscriber read positions start at 0, the same index where insert writes the first
	 * sample.
	 */
	public GsrData() {
		for (int i = 0; i < iPosSubs.length; i++) {
			iPosSubs[i] = 0;
		}
	}

	/**
	 * Recalculate voltage to ohm
	 *
	 */
	public void computeGSR(double value) {
		// Inputs above GSR_k*GSR_m - GSR_k, or below zero, are forced to 0 before conversion. For
		// the older set that limit is -404.262 + 1214 = 809.738, and value 0 gives
		// -(404.262*200)/(404.262-1214) ≈ 99.85. For the newer set the limit is about 333.68.
		double GSR_k, GSR_m, GSR_Rf;
		if(getType() == 1){ // newly ver.
			GSR_k = -343.8791;
			GSR_m = 0.02965;
			GSR_Rf = 203.545166;
		}
		else // older ver.
        {
            GSR_k = -1214.0;
            GSR_m = 0.333; 
            GSR_Rf = 200;
		}
        if( value > (GSR_k*GSR_m-GSR_k) || (value < 0.0) )
        {
            value = 0.0;
        }
        
        gsr = - ( (value - GSR_k*GSR_m) * GSR_Rf) / (value - GSR_k*GSR_m + GSR_k);
	}


	/**
	 * 
	 * @see com.zalvadex.gsrview.model.IGsrData#getVoltage()
	 */
	public double getVoltage() {
		return gsr;
	}

	public void setVoltage(double gsr) {
		this.gsr = gsr;
	}

	/**
	 * Overwrites the stored type with every sample, so the caller's version decides which
	 * coefficients computeGSR uses.
	 */
	public void insert(int value, int gsrType) {
		this.gsrType = gsrType;
		value &= 0x3FF;    // 10 bit ADC
		if( value < 0 || value > 1023)
			return;
    	// Keeps the write index inside the array; readers that compare positions to
    	// iData must wrap the same way.
    	if (iData >= OXI_DATA_SIZE) {
		    iData = 0;
		}
	    // computeGSR writes into gsr, so the buffer stores the converted value, not the raw ADC
	    // count.
	    computeGSR( value);
		data[0][iData] = gsr;
		iData = (iData + 1) % OXI_DATA_SIZE;
		setRcvCounter(getRcvCounter()+ 1);
		time += deltaTime;
	}

	/* (non-Javadoc)
	 * @see com.zalvadex.gsrview.model.IGsrData#subscribeId()
	 */
	public int subscribeId() {
		// Ids are handed out in order and never reused, so at most MAX_SUBS calls succeed.
		if (subsid >= MAX_SUBS) {
			Log.logger.log(Level.WARNING, "Subscribers too much");
			return -1;
		}
		return subsid++;
	}
	

	/* (non-Javadoc)
	 * @see com.zalvadex.gsrview.model.IGsrData#hasData(int)
	 */
	public boolean hasData(int subscriberId) {
		// A subscriber has data whenever its position differs from the write index; no count of
		// unread samples is kept.
		if (iPosSubs[subscriberId] != iData) {
			return true;
		}
		return false;
	}


	/* (non-Javadoc)
	 * @see com.zalvadex.gsrview.model.IGsrData#getLast(int)
	 */
	public double[][] getLast(int size) {

		// Returns at most rcvCounter rows, so early calls give fewer rows than requested. Rows are
		// oldest first and the walk goes backwards from the slot before iData, wrapping to the array end.
		double dt[][] = new double[ ((getRcvCounter() < size)? getRcvCounter() : size) ][1];
		int iDat = iData - 1;
		if (iDat < 0) {
			iDat = data[0].length - 1;
		}
		for (int i = 0; i < dt.length; i++) {
			for (int k = 0; k < 1; k++) {
				dt[dt.length - i - 1][k] = data[k][iDat--];
				if (iDat < 0) {
					iDat = data[0].length - 1;
				}
				
			}
		}
		return dt;
	}
	
	/* (non-Javadoc)
	 * @see com.zalvadex.gsrview.model.IGsrData#next(int)
	 */
	public double[] next(int subscriberId) {
		// Advances this subscriber's position by one and wraps at the buffer length, matching the
		// ring size used by insert.
		double dt[] = new double[1];

		for (int i = 0; i < dt.length; i++) {
			dt[i] = getData()[i][iPosSubs[subscriberId]];
		}
		iPosSubs[subscriberId]++;
		if (iPosSubs[subscriberId] >= getData()[0].length) {
			iPosSubs[subscriberId] = 0;
		}
		return dt;
	}


	public double getDeltaTime() {
		return deltaTime;
	}


	public double getGsr() {
		return gsr;
	}


	/* (non-Javadoc)
	 * @see com.zalvadex.gsrview.model.IGsrData#hasNextGsr()
	 */
	public boolean hasNextGsr() {
		// Read-and-clear: a true result is reported only once per set.
		if (hasNextGsr) {
			hasNextGsr = false;
			return true;
		} else {
			return false;
		}
	}

	public void setHasNextPulse(boolean hasNextGsr) {
		this.hasNextGsr = hasNextGsr;
	}


	/* (non-Javadoc)
	 * @see com.zalvadex.gsrview.model.IGsrData#hasChangedLimit()
	 */
	public boolean hasChangedLimit() {
		// Read-and-clear, like hasNextGsr.
		if (hasChangedLimit) {
			hasChangedLimit = false;
			return true;
		} else {
			return false;
		}
	}

	public void setHasChangedLimit(boolean hasChangedLimit) {
		this.hasChangedLimit = hasChangedLimit;
	}




	/**
	 * @return Current time.
	 */
	public double getTime() {
		return time;
	}

    public void setTime(double time) {
        this.time = time;
    }

    /**
	 * @return Minimum value of GSR.
	 */
	public double getMinGsr() {
		return minVoltage;
	}

	public void setMinVoltage(double minVoltage) {
		this.minVoltage = minVoltage;
	}

	public double getMaxGsr() {
		return maxVoltage;
	}

	public void setMaxVoltage(double maxVoltage) {
		this.maxVoltage = maxVoltage;
	}

    public void setDeltaTime(double deltaTime) {
        this.deltaTime = deltaTime;
    }

	public int getRcvCounter() {
		return rcvCounter;
	}

	public void setRcvCounter(int rcvCounter) {
		this.rcvCounter = rcvCounter;
	}

	public double[][] getData() {
		return data;
	}

	public void setData(double[][] data) {
		this.data = data;
	}

	public int getType() {
		return gsrType;
	}

	public void setType(int gsrType) {
		this.gsrType = gsrType;
	}




}
