/*
 * Exports 52 sessions named by the channels in channels82.xml. For each channel number, the
 * session is resolved by id and its data file is loaded into a new DataXY. That data is saved in
 * BfDataXY form as a .ses file, and one line is appended to list.ses. Any IOException stops the
 * run and is printed.
 */
package com.zalvadex.common.tools;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.model.DataXY;
import com.zalvadex.bfonline.model.BfDataXY;
import com.zalvadex.model.channel.ChannelManager;
import com.zalvadex.model.channel.ChannelModel;
import com.zalvadex.model.session.ModelSession;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class GenerateBfSession {

	public static void main(String[] args) {
		generateFromChannels();

	}

	private static void generateFromChannels() {
		ChannelManager chm = new ChannelManager("channels82.xml");
		try {

			BufferedWriter bw = new BufferedWriter(new FileWriter("list.ses"));
			// An exception at any channel skips close(), so lines still buffered in bw are not
			// flushed to list.ses.
			for(int i=1;i<=52;i++) {
				String sesname;
				ChannelModel channel = chm.getChannel(i);
				String sessionId = channel.getSessionId();
				ModelSession session = chm.getLam().getSession(sessionId);
				File f  = new File(session.getFileName());
				DataXY dataxy = new DataXY();
				dataxy.loadFile(f);
				session.setDataxy(dataxy);
				// The name is read once under "en" and once under "cs", so the list line can carry
				// both. After the loop, Config.locale is left at "cs".
				Config.locale="en";
				String nameEn = session.getName();
				Config.locale="cs";
				String nameCz = session.getName();
				System.out.println("chm ses = "+nameEn);
				BfDataXY bfData = new BfDataXY(session.getDataxy());
				// For example, i = 7 gives "s0001007" and i = 12 gives "s0001012".
				sesname = "s00010" + (i<10 ? "0"+i : i);
				bfData.save(sesname+".ses");
				bw.write(sesname+";en="+nameEn+";cs="+nameCz);
				bw.newLine();
			}
			bw.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
