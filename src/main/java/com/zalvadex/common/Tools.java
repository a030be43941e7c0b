package com.zalvadex.common;

import com.zalvadex.common.tools.Log;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

import javax.swing.JComponent;

public class Tools {

	/**
	 * If the given frame is null, centers the given dialog on the
	 * screen.<p/>
	 * If the frame is not null, centers the dialog above the frame
	 * 
	 * @param setForFrame
	 * @param dialog
	 */
	public static void centerDialog(Dialog dialog, Frame setForFrame) {

		Dimension thisFrameDim;
		Point thisFramePoint;
		if (setForFrame == null) {

			Toolkit tk = Toolkit.getDefaultToolkit();
			thisFrameDim = tk.getScreenSize();
			thisFramePoint = new Point(0, 0);

		} else {

			thisFrameDim = setForFrame.getSize();
			thisFramePoint = setForFrame.getLocation();
		}

		int fw = dialog.getWidth();
		int fh = dialog.getHeight();
		// The offset is half the leftover space, so a dialog larger than the reference area gets a
		// negative offset and starts left of or above it; e.g. width 800 over a 600 frame at x=100
		// gives 100 + (600-800)/2 = 0.
		int lx = thisFramePoint.x + (thisFrameDim.width - fw) / 2;
		int ly = thisFramePoint.y + (thisFrameDim.height - fh) / 2;
		dialog.setLocation(lx, ly);

	}

	/**
	 * Centers the given frame on the screen.
	 * 
	 * @param frame
	 */
	public static void centerFrame(Frame frame) {

		Dimension thisFrameDim;
		Point thisFramePoint;

		Toolkit tk = Toolkit.getDefaultToolkit();
		thisFrameDim = tk.getScreenSize();
		thisFramePoint = new Point(0, 0);

		int fw = frame.getWidth();
		int fh = frame.getHeight();
		int lx = thisFramePoint.x + (thisFrameDim.width - fw) / 2;
		int ly = thisFramePoint.y + (thisFrameDim.height - fh) / 2;
		frame.setLocation(lx, ly);

	}

	public static void command(Runtime runtime, String[] commands) {
		try {
			// Logs only the third element, so commands must hold at least three entries or an
			// ArrayIndexOutOfBoundsException is thrown before exec runs.
			Log.logger.log(Level.INFO, commands[2]);
			final Process out = runtime.exec(commands);
			final InputStream os = out.getInputStream();
			// Standard output is drained on its own thread, so a process that writes much to it
			// does not block on a full pipe.
			new Thread() {
				public void run() {
					byte[] b = new byte[4096];
					try {
						while (os.read(b) != -1) ;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}.start();

			// The error stream is read, to its end, and logged as one message; each byte is
			// cast to a char on its own, so only single-byte text comes out readable.
			final InputStream is = out.getErrorStream();
			StringBuffer msg = new StringBuffer("");
			while (true) {
				final int c = is.read();
				if (c == -1) {
					Log.logger.log(Level.INFO, msg.toString());
					break;
				}
				msg.append((char) c);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * If the given component is null, centers the given component on the
	 * screen.<p/>
	 * If it is not null, centers the component above it
	 * 
	 * @param setForFrame
	 * @param dialog
	 */
	public static void centerDialog(JComponent dialog, JComponent setForFrame) {

		Dimension thisFrameDim;
		Point thisFramePoint;
		if (setForFrame == null) {

			Toolkit tk = Toolkit.getDefaultToolkit();
			thisFrameDim = tk.getScreenSize();
			thisFramePoint = new Point(0, 0);

		} else {

			// getLocation is relative to the parent container, so the result is in the same
			// coordinates only when both components share a parent.
			thisFrameDim = setForFrame.getSize();
			thisFramePoint = setForFrame.getLocation();
		}

		int fw = dialog.getWidth();
		int fh = dialog.getHeight();
		int lx = thisFramePoint.x + (thisFrameDim.width - fw) / 2;
		int ly = thisFramePoint.y + (thisFrameDim.height - fh) / 2;
		dialog.setLocation(lx, ly);

	}
	
	/**
	 * Formats times in seconds as mm:ss min. / mm:ss min.
	 * 
	 * @param position
	 * @param length
	 * @return
	 */
	public static String getFormatTime(int position, int length) {
		// Minutes are not capped at 59 and %2d pads with a space, so 125 s and 3600 s give " 2:05
		// min. /  60:00 min.".
		String str = String.format("%2d:%02d min. / %2d:%02d min.", //
				(position / 60), position % 60, length / 60, length % 60);
		return str;
	}

	/**
	 * Formats time as e.g. 20:04
	 * 
	 * @param lenSec
	 * @return
	 */
	public static String getFormatTime(long lenSec) {

		// Pads seconds below 10 with a zero, e.g. 1204 gives "20:04" and 65 gives "1:05"; minutes
		// are never padded or wrapped into hours.
		String sec = lenSec % 60 > 9 ? "" + (lenSec % 60) : "0" + (lenSec % 60);
		String out = (lenSec / 60) + ":" + sec;
		return out;
	}
		
}
