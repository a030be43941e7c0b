/*
 * Concatenates a list of input streams, each also an IWaveLength, into one byte stream read
 * through a 4096-byte buffer, moving to the next list element when the current one runs short. The
 * constructor and init() total the element lengths for getLength(). read() counts calls in n to
 * drive the progress bar. Volume and state calls go to whichever element is current, and stop()
 * makes later reads return -1.
 */
package com.zalvadex.sound.stream;

import com.zalvadex.common.Tools;
import com.zalvadex.common.logging.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class WaveStream extends InputStream implements IWaveLength, IVolume,
		ISoundState {

	Iterator itBais = null;

	public InputStream is = null;

	public int length = 0;

	public JProgressBar pb;

	private JLabel jl;

	private int lengthInSec;

	public static void main(String[] args) {

	}

	private List listBais;

	/**
	 * Entries whose cast or getLength() throws are logged and left out of the total; e.g. a total
	 * of 882000 gives lengthInSec 10.
	 */
	public WaveStream(List listBais, JProgressBar pb) {
		this.listBais = listBais;

		this.pb = pb;
		itBais = listBais.iterator();
		length = 0;
		n = 0;

		for (int i = 0; i < listBais.size(); i++) {
			try {
				IWaveLength wl = (IWaveLength) listBais.get(i);
				length += wl.getLength();

			} catch (Exception ex) {
				Log.logger.log(Level.INFO, "i:" + i);
				ex.printStackTrace();
			}
		}

		itBais = listBais.iterator();
		readNextStream();
		if (pb != null) {
			pb.setMinimum(0);
			pb.setMaximum(length * 2);
		}

		lengthInSec = length / (44100 * 2);

	}

	public WaveStream(List listBais, JProgressBar pb, JLabel jl) {
		this(listBais, pb);
		this.jl = jl;
	}

	/**
	 * At the end of the list this returns false and keeps the current stream.
	 */
	public boolean readNextStream() {
		if (itBais.hasNext()) {
			Object it = itBais.next();

			is = (InputStream) it;
			return true;
		} else {
			return false;
		}
	}

	boolean isB1 = true;

	int last;

	int act;

	public int n = 0;

	private int pos = 0;

	private byte[] isData = new byte[4096];

	private int nRead = isData.length;

	private boolean isStop = false;

	public int read() throws IOException {
		if (pos >= nRead)
			pos = 0;
		// A short read, clamped to 0 if negative, is topped up once from the next list element, so
		// one buffer can span two streams.
		if (pos == 0) {
			if (isStop)
				return -1;
			nRead = is.read(isData);
			if (nRead < 0)
				nRead = 0;
			if (nRead < isData.length) {

				// top up the buffer from the next stream in the list
				if (readNextStream()) {

					int nRead2 = is.read(isData, nRead, isData.length - nRead);

					nRead += nRead2;

				}
			}
		}

		int ret = -1;
		if (pos < nRead) {
			ret = 0xff & isData[pos++];
		} else {
			if (nRead < isData.length) {
				Log.logger.log(Level.INFO,"vraci -1");
				ret = -1;
			}
		}

		// n counts every call, including those returning -1.
		n++;
		if (n % 10000 == 0) {

			if (pb != null)
				pb.setValue(n);
			if (jl != null)
				;
			;
		}
		return ret;
	}

	/**
	 * Returns -1 only when nothing was read into a non-empty array; an empty array gives 0.
	 */
	public int read(byte[] b) throws IOException {
		int i;
		for (i = 0; i < b.length; i++) {
			int in = read();
			if (in < 0)
				break;
			b[i] = (byte) in;
		}

		if (i == 0 && b.length > 0)
			return -1;
		return i;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		int i = 0;
		for (i = off; i < off + len; i++) {
			int in = read();
			if (in < 0)
				break;
			b[i] = (byte) in;
		}
		if (i == off && len > 0)
			return -1;
		return i - off;
	}

	public long getLength() {
		return length;
	}

	public String getState() {

		// The current stream must implement ISoundState, or the cast throws ClassCastException.
		return ((ISoundState) is).getState();
	}

	public int getCountVolume() {
		return ((IVolume) is).getCountVolume();

	}

	public double getVolume(int index) {
		return ((IVolume) is).getVolume(index);
	}

	public void setVolume(int index, double volume) {
		((IVolume) is).setVolume(index, volume);
	}

	/**
	 * Calls init() on every element, recomputes length and restarts at the first stream; pos = 0
	 * forces a refill on the next read().
	 */
	public void init() {
		length = 0;
		n = 0;
		isStop = false;
		pos = 0;

		for (int i = 0; i < listBais.size(); i++) {
			try {
				IWaveLength wl = (IWaveLength) listBais.get(i);
				wl.init();
				length += wl.getLength();

			} catch (Exception ex) {
				Log.logger.log(Level.INFO, "i:" + i);
				ex.printStackTrace();
			}
		}

		itBais = listBais.iterator();
		readNextStream();

		lengthInSec = length / (44100 * 2);

	}

	byte b1;

	byte b2;

	public double getStimFrequency(int indexStimChannel) {
		return 0;
	}

	public String toString() {
		String str = new StringBuilder("WaveStream").append(" > is=")
				.append(is).toString();
		return str;

	}

	public void setVolume(double volume) {
		this.setVolume(0, volume);
	}

	/**
	 * With pos at nRead, the next read() resets pos to 0 and, since isStop is set, returns -1.
	 */
	public void stop() {
		Log.logger.log(Level.INFO,"STOP" + "ws");
		isStop = true;

		pos = 0;
		pos = nRead;

		length = 0;
		n = 0;

		if (jl != null)
			jl.setText(Tools.getFormatTime(n / 176400, lengthInSec));
	}
}
