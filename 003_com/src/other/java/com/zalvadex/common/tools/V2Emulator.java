/*
 * Interprets a program of opcode and operand values that GenerateDataSession builds from a DataXY
 * graph, simulating a tick counter. setProgmode consumes one opcode's operands at iPos and updates
 * frequency, ramp and wait state. oneCycle advances time until the frequency fa changes or the
 * program ends. next, getFr and getNextTime expose this to callers. mainProgCycle instead runs the
 * whole program in fixed steps, printing each second. All methods share iPos, progMode and the
 * timer fields, so cycles continue from wherever the previous call left off.
 */
package com.zalvadex.common.tools;

import com.zalvadex.avsstudio.model.DataXY;
import com.zalvadex.sound.stream.GenerateDataSession;
import com.zalvadex.sound.stream.GenerateSound3;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

public class V2Emulator {

	public static final int PRG_STOPPED = 0;

	private static final int PRG_SETFR = 1;
	public static final int PRG_SETPLUSKF = 2;
	public static final int PRG_SETMINUSKF = 3;
	public static final int PRG_SETPLUSKL = 5;
	public static final int PRG_SETMINUSKL = 6;
	public static final int PRG_SETL = 7;
	public static final int PRG_STOP = 15;
	public static final int PRG_SYNC = 20;
	public static final int PRG_ASYNC = 21;
	public static final int PRG_WAIT16 = 200;
	public static final int PRG_WAIT8 = 202;
	public static final int PRG_ISEND = 211;
	public static final int PRG_ISWAIT = 212;
	public static final int PRG_NEXT = 213;

	public static final int PRG_MP3_NO_OFF = 223;

	public static final int PRG_SETRGB = 30;
	public static final int PRG_SETR = 31;
	public static final int PRG_SETG = 32;
	public static final int PRG_SETB = 33;
	public static final int PRG_SPEED_OF_RGB_CHANGE = 34;

	public static final int PRG_START = 255;

	/**
	 * The constructor already runs oneCycle once, and mainProgCycle resets timeCounter but not
	 * iPos, so the full run continues after the opcodes the constructor consumed.
	 */
	public static void main(String[] args) {

		DataXY graph = new DataXY();
		File f = new File("./avsdata/avs/program01.avs");
		graph.open(f);
		GenerateDataSession dataS = new GenerateDataSession(graph);
		V2Emulator test = new V2Emulator(graph);
		test.gs3.getStimFrequency(0);
		test.data = dataS.sdata;
		for (int i = 0; i < test.data.length; i++) {
			System.out.print("" + test.data[i] + ",");

		}
		test.mainProgCycle();
	}

	int[] data = new int[10000];
	int fa = 0;
	int lastFa = 0;
	int f10;

	int ifr;

	int iPos;
	int timeCounter;
	int timeCount = 0;
	int sec;
	int nextCorrectSec;

	public static final int KF = 781250;
	int kf;
	int kl;
	int time0CountDK = 0;
	int time0CountL = 0;
	int time0CountRGB = 0;

	boolean isFPlus;
	boolean isLPlus;
	boolean isKF = false;
	boolean isKL = false;
	boolean isMp3Off = true;

	private int t;
	int tsec = 0;
	int tsecShutdown;
	int tC;
	int dSecK;
	int sSecL;
	int dSecRGB;
	int lastDSec;
	private int lastSec;
	int nextLDSec;
	int nextRGBDSec;

	double a0, a1;

	int progMode = PRG_STOPPED;
	static int progAct = 212;
	static int waitSec;
	private boolean isCommand;
	private int lastFr10;
	private int fr10;
	private int countT2;
	private int newCountDivT2;
	private int newModT2;
	private int newCountActT2;
	private boolean isChangedFreq;

	public int DIV_SEC = 78125;
	public int DIV_DSEC = 7813;
	public int DIV_SSEC = 781;
	public int DIVT2_INIT = 200;
	public int MIN_MODT2 = 50;
	public int FRTIMER210 = 25000000;

	public static int KKF = 10;

	private GenerateSound3 gs3;
	private double freq;

	/**
	 * Replaces the default data array with the generated program and runs one cycle, so a new
	 * instance already sits at its first frequency change.
	 */
	public V2Emulator(DataXY graph) {
		gs3 = new GenerateSound3(graph);
		GenerateDataSession dataS = new GenerateDataSession(graph);
		data = dataS.sdata;
		timeCounter = 0;
		progMode = PRG_START;
		oneCycle();
	}

	private int dsec;

	/**
	 * Moves fa away from the ramp's start value f10 by dSecK*KKF/kf. For example, f10=100,
	 * dSecK=5, KKF=10 and kf=25 give a0=2, so fa=102, which getFr reports as 10.2.
	 */
	void setKF() {
		a0 = dSecK * KKF;
		a0 /= kf;
		a1 = f10;
		if (isFPlus)
			fa = (int) (a1 + a0);
		else
			fa = (int) (a1 - a0);
		double time = (double) timeCounter / DIV_SEC;
	}

	private double iTime;

	/**
	 * iTime persists between calls, so each call reads only the stream positions beyond the
	 * previous target; a smaller time reads nothing before the frequency is queried.
	 */
	private double getMp3Fr(double time) {
		int newTime = (int) (44100 * 4 * time);
		while (iTime < newTime) {
			iTime++;
			try {
				gs3.read();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return gs3.getStimFrequency(0);
	}

	/**
	 * Multi-byte operands are stored high byte first. For example, operands 1 and 44 give f10 =
	 * (1<<8)|44 = 300.
	 */
	void setProgmode() {
		switch (progMode) {
		case PRG_SETFR:
			f10 = data[iPos] << 8;
			iPos++;
			f10 |= data[iPos];
			com.zalvadex.common.logging.Log.logger.log(Level.INFO, "PRG_SETFR: "+f10);
			iPos++;
			// Setting fa here is what makes oneCycle see a change and return true.
			fa = f10;
			nextTime = timeCounter / DIV_SEC;
			setTimer2(f10);
			progAct = PRG_SETFR;
			break;

		case PRG_SETPLUSKF:
		case PRG_SETMINUSKF:
			if (progMode == PRG_SETPLUSKF)
				isFPlus = true;
			else
				isFPlus = false;
			isKF = true;
			kf = data[iPos++] << 8;
			kf += data[iPos++];
			System.out.println("PRG_SETKF: " + kf);
			// The ramp starts from the current fa, and time0CountDK records its start in tenths
			// (ten per second plus the tenths within the second).
			f10 = fa;
			lastDSec = 0;
			time0CountDK = 10 * sec + tC / DIV_DSEC;
			break;

		case PRG_SETPLUSKL:
		case PRG_SETMINUSKL:
			if (progMode == 5)
				isLPlus = false;
			else
				isLPlus = true;
			isKL = true;
			kl = data[iPos++] << 8;
			kl += data[iPos++];
			nextLDSec = kl;
			// time0CountL holds the ramp start in hundredths, matching the tenths used for the
			// frequency ramp.
			time0CountL = 100 * sec + tC / DIV_SSEC;
			break;

		case PRG_SETL:
			t = data[iPos++];
			break;

		case PRG_SYNC:
			break;
		case PRG_ASYNC:
			break;
		case PRG_SETRGB:
			t = data[iPos++]; // R;
			t = data[iPos++]; // G;
			t = data[iPos++]; // B;
			break;
		case PRG_SETR:
			t = data[iPos++];
			break;
		case PRG_SETG:
			t = data[iPos++];
			break;
		case PRG_SETB:
			t = data[iPos++];
			break;

		case PRG_SPEED_OF_RGB_CHANGE:
			t = data[iPos++];
			break;

		case PRG_WAIT16:
			// PRG_ISWAIT stops the dispatch loop in the cycle methods. A zero count switches to
			// PRG_NEXT instead, which lets the loop read the next opcode at once.
			progMode = PRG_ISWAIT;
			waitSec = data[iPos] << 8;
			iPos++;
			waitSec |= data[iPos];
			iPos++;
			if (waitSec < 1)
				progMode = PRG_NEXT;
			break;

		case PRG_WAIT8:
			progMode = PRG_ISWAIT;
			waitSec = data[iPos];
			iPos++;
			if (waitSec < 1)
				progMode = PRG_NEXT;

			break;
		case PRG_STOP:
			break;
		case PRG_MP3_NO_OFF:
			isMp3Off = false;
			break;
		default:
			// Any unrecognised opcode sets progMode to PRG_STOPPED, which ends both cycle methods.
			System.out.println("progMode = " + progMode);
			progMode = 0;
			break;
		}
	}

	/**
	 * Recomputes the divider values only when the frequency differs from the last one. For
	 * example, fr=100 gives fr10=1600, countT2=15625, newCountDivT2=62, and a remainder of 9
	 * turned into newModT2=247.
	 */
	private void setTimer2(int fr) {
		fr10 = fr;
		if (lastFr10 != fr10) {
			lastFr10 = fr10;
			fr10 *= 16;
			countT2 = FRTIMER210 / fr10;
			newCountDivT2 = 1 + (countT2 / 256);
			newModT2 = countT2 % 256;
			newModT2 = 255 - newModT2;
			if (newModT2 < 255)
				newModT2++;
			newCountActT2 = newCountDivT2;
			isChangedFreq = true;
		}
	}
	
	private double nextTime;
	boolean oneCycle() {

		while (true) {
			// Returns true as soon as an opcode or ramp step changed fa; lastFa records it so the
			// next call runs on.
			if (fa != lastFa) {
				lastFa = fa;
				break;
			}

			if (isKF) {
				dSecK = 10 * sec + tC / DIV_DSEC - time0CountDK;
				if (lastDSec < dSecK) {
					lastDSec = dSecK;
					// Computes the next multiple of 1/fa after the current time using the old fa.
					// For example, fa=100 at 0.505 s gives 0.50+0.01=0.51.
					nextTime = 1.0/(double) fa+(double)(Math.floor((double)fa*(double)timeCounter/DIV_SEC))/(double)fa;
					setKF();
				}
				// While ramping, time jumps to the start of the next tenth; otherwise it jumps
				// straight to the next whole second.
				timeCounter = 
						 DIV_DSEC * (dSecK + 1 + time0CountDK);
			} else
				timeCounter = nextCorrectSec * DIV_SEC;

			// set time
			timeCount = timeCounter % DIV_SEC;
			tsec = timeCounter / DIV_SEC;
			dsec = timeCounter / DIV_DSEC;
			tC = timeCount;
			sec = tsec;

			// Wait counts drop once per whole second; reaching zero also ends any frequency or
			// level ramp.
			if (nextCorrectSec <= sec) {
				nextCorrectSec++;
				if (progMode == PRG_ISWAIT) {
					waitSec--;
					if (waitSec == 0) {
						progMode = PRG_NEXT;
						isKF = false;
						isKL = false;
					}
				}
			}

			while (!(progMode == PRG_ISWAIT || progMode == PRG_ISEND
					|| progMode == PRG_STOPPED)) {
				if (iPos >= data.length) {
					// Integer division makes the reported end time a whole number of seconds.
					nextTime = timeCounter / DIV_SEC;
					return false;
				}
				progMode = data[iPos];
				iPos++;
				setProgmode();
			}

			if (progMode == PRG_STOPPED) {
				nextTime = timeCounter / DIV_SEC;
				return false;
			}

		}

		return true;
	}

	void mainProgCycle() {
		timeCounter = 0;
		progMode = PRG_START;
		while (true) {
			// Steps by 781 ticks, the same count as DIV_SSEC, so every hundredth is visited.
			timeCounter += 781;
			timeCount = timeCounter % DIV_SEC;
			tsec = timeCounter / DIV_SEC;
			dsec = timeCounter / DIV_DSEC;

			tC = timeCount;
			sec = tsec;
			if (lastSec != sec) {
				lastSec = sec;
				System.out.println("sec = " + sec);
			}

			if (isKF) {
				dSecK = 10 * sec + tC / DIV_DSEC - time0CountDK;
				if (lastDSec < dSecK) {
					lastDSec = dSecK;
					setKF();
				}
			}

			if (nextCorrectSec <= sec) {
				nextCorrectSec++;
				if (progMode == PRG_ISWAIT) {
					waitSec--;
					if (waitSec == 0) {
						progMode = PRG_NEXT;
						isKF = false;
						isKL = false;
					}
				}
			}

			while (!(progMode == PRG_ISWAIT || progMode == PRG_ISEND
					|| progMode == PRG_STOPPED)) {
				// When the data runs out, the method returns without printing iPos; only
				// PRG_STOPPED reaches the final print.
				if (iPos >= data.length)
					return;
				progMode = data[iPos];
				iPos++;
				setProgmode();
			}

			if (progMode == PRG_STOPPED)
				break;
		}

		System.out.println("iPos = " + iPos);
		return;
	}

	public boolean next() {
		return oneCycle();
	}

	public double getFr() {
		// fa holds ten times the returned value.
		return (double) fa / 10.0;
	}

	public double getNextTime() {
		return nextTime;
	}

}
