/*
 * Wraps one MarketFile as an entry for the market list and works out its title, duration, price
 * and local file path. The constructor caches the item's icon under Config.getIconsPath(). It
 * downloads the icon through URLTools only when no local copy exists, then builds a normal icon
 * and a second copy passed through a shared image filter. Title and time string are fixed at
 * construction, while the other getters read the current MarketFile, which setMarketFile can
 * replace.
 */
package com.zalvadex.market2;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.common.tools.Log;
import com.zalvadex.model.schema.LocalizedName;
import com.zalvadex.model.schema.MarketFile;
import com.zalvadex.urltools.URLTools;

import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.logging.Level;

import javax.swing.ImageIcon;

public class NodeListElement {
	/**
	 * Static, so every element reuses the same filter instance when building its sicon.
	 */
	private static final ImageFilter filter = new SelectedImageFilter();
	public final ImageIcon nicon;

	public final ImageIcon sicon;
	public final String title;
	public final String title2;
	private MarketFile marketFile;

	public MarketFile getMarketFile() {
		return marketFile;
	}

	public void setMarketFile(MarketFile marketFile) {
		this.marketFile = marketFile;
	}

	/**
	 * Streams in 1024-byte chunks until read returns zero or less, then closes both streams, so
	 * the caller hands over ownership of in.
	 */
	void copy(InputStream in, File dst) throws IOException {
		OutputStream out = new FileOutputStream(dst);

		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}

		in.close();
		out.close();
	}

	public NodeListElement(MarketFile marketFile) {
		this.marketFile = marketFile;
		String iconfile = marketFile.getIcon();
		if (iconfile != null) {
			// Keeps only the text after the last '/', so "icons/a.png" becomes "a.png"; a name
			// without '/' is kept whole.
			String fileName = iconfile.substring(iconfile.lastIndexOf('/') + 1);
			File file = new File(Config.getIconsPath() + fileName);
			URLTools urlTools = URLTools.createSession();
			// The download is skipped when the name has a ".." segment or when the icon is already
			// cached locally.
			if (urlTools.fileExists(iconfile) && !hasParentSegment(fileName)) {
				if (!file.exists()) {
					try {
						copy(urlTools.getInputStream(iconfile), file);
						file = new File(Config.getIconsPath() + fileName);
					} catch (IOException e) {
						Log.logger.log(Level.WARNING, "Cache icons not possible to copy = " + iconfile);
					}
				}
			}

			// Both icons stay null when no cached file exists, so callers must handle an element
			// without an icon.
			if (file.exists()) {

				nicon = new ImageIcon(Config.getIconsPath() + fileName);
				ImageProducer ip = new FilteredImageSource(nicon.getImage().getSource(), filter);
				sicon = new ImageIcon(Toolkit.getDefaultToolkit().createImage(ip));
			} else {
				nicon = null;
				sicon = null;
			}
		} else {
			sicon = null;
			nicon = null;
		}

		title = getLocalizedName();

		title2 = marketFile.getFile().getTime();
	}

	public boolean isBought() {
		if (marketFile != null) {
			// A null flag is written back as false on the MarketFile itself, so later calls take
			// the first branch.
			if (marketFile.isBought() != null) {
				return marketFile.isBought();
			} else {
				marketFile.setBought(false);
				Log.logger.log(Level.INFO, "marketFile.isBought is null");
			}
		} else {
			Log.logger.log(Level.INFO, "marketFile is null");
		}

		return false;
	}

	public List<String> getDependSongId() {
		if (marketFile != null) {
			return marketFile.getDepend();
		} else {
			Log.logger.log(Level.INFO, "marketFile is null");
		}
		return null;
	}

	public String getName() {
		if (marketFile == null) {
			Log.logger.log(Level.INFO, "marketFile is null");
			return null;
		}
		String result = "";

		String postString = "";

		String name = getLocalizedName();

		result = name + postString;

		return result;
	}

	/**
	 * Returns the name whose language equals Config.locale; with no match it falls back to the
	 * last entry's name, and an empty list gives null. It needs a non-null marketFile.
	 */
	public String getLocalizedName() {
		List<LocalizedName> localizedNames = marketFile.getName();
		String name = null;
		for (int i = 0; i < localizedNames.size(); i++) {
			LocalizedName localizedName = localizedNames.get(i);
			name = localizedName.getName();
			if (localizedName.getLang().equals(Config.locale)) {
				break;
			}
		}
		return name;
	}

	public String getMin() {
		if (marketFile == null) {
			Log.logger.log(Level.INFO, "marketFile is null");
			return null;
		}
		// Formats the seconds as minutes and zero-padded seconds, e.g. 125 becomes "2:05".
		return getTimeInSec() / 60 + ":" + (getTimeInSec() % 60 < 10 ? "0" : "") + getTimeInSec() % 60;
	}

	/**
	 * Accepts "m:s" or plain seconds: "3:07" gives 187 and "95" gives 95; parts after a second
	 * colon are ignored, and a parse error is logged and yields 0.
	 */
	public int getTimeInSec() {
		String strTime = marketFile.getFile().getTime();
		String[] minsec = strTime.split(":");
		int lengthInSec = 0;

		try{
			if (minsec.length > 1) {
				int min = Integer.parseInt(minsec[0]);
				int sec = Integer.parseInt(minsec[1]);
				lengthInSec = 60 * min + sec;
			} else {
				lengthInSec = Integer.parseInt(minsec[0]);
			}
		}catch(Exception e){
			Log.logger.log(Level.WARNING, "Parsing error:" + e.getMessage());
		}
		
		return lengthInSec;
	}

	public String getPrice() {
		if (marketFile == null) {
			Log.logger.log(Level.INFO, "marketFile is null");
			return null;
		}
		// A missing price is reported as "0.0", otherwise the value's string form.
		if (marketFile.getPrice() == null) {
			return "0.0";
		} else {
			return marketFile.getPrice().getValue() + "";
		}

	}

	public File getFile() {

		File file = new File(getFileName());

		return file;
	}

	public long getSize() {
		return marketFile.getFile().getSize().intValue();
	}

	public String getDir() {
		return marketFile.getFile().getDir();
	}

	/**
	 * With a directory set, the path is Config.getAvsPath() + dir + separator + name, and a ".."
	 * segment in either part raises IllegalArgumentException; without a directory the stored full
	 * path is returned as is.
	 */
	public String getFileName() {
		String fname = null;
		if (marketFile.getFile().getDir() != null) {
			if (hasParentSegment(marketFile.getFile().getDir()) || hasParentSegment(marketFile.getFile().getName())) {
				throw new IllegalArgumentException("Invalid file location: " + marketFile.getFile().getDir()
						+ Config.getBackslash() + marketFile.getFile().getName());
			}
			fname = Config.getAvsPath() + marketFile.getFile().getDir() + Config.getBackslash()
					+ marketFile.getFile().getName();
		} else {
			fname = marketFile.getFile().getFullpath();
		}
		Log.logger.log(Level.INFO, "fname = " + fname);
		return fname;
	}

	/**
	 * Splits on both '/' and '\' and matches whole segments only: "a/../b" is true, "a..b" is
	 * false, null is false.
	 */
	private static boolean hasParentSegment(String path) {
		if (path == null) {
			return false;
		}
		for (String part : path.split("[/\\\\]")) {
			if (part.equals("..")) {
				return true;
			}
		}
		return false;
	}

	public String getId() {
		return marketFile.getId();
	}

	public String getElementType() {
		return marketFile.getType();
	}

	public MarketFile getElement() {
		return marketFile;
	}

}
