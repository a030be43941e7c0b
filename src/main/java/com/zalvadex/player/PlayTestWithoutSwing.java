/*
 * Plays one stimulus program from the command line without a window. It sets the config home,
 * searches for a Flex device, loads an AVS program file, and builds a light-enabled WaveStream
 * through PlayControl. It then starts a Player2 and acts as that player's listener, logging each
 * state it is given.
 */
package com.zalvadex.player;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.model.DataXY;
import com.zalvadex.common.tools.Log;
import com.zalvadex.flex.FlexManager;
import com.zalvadex.serialcommon.flex.IFlex;
import com.zalvadex.sound.stream.WaveStream;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Level;

public class PlayTestWithoutSwing implements IListenerOfPlayer {

	public void startStim(InputStream is, boolean isLight, double lengthInSec,
		IListenerOfPlayer statusListener, long lenght) {
			Log.logger.log(Level.INFO, "startStim (step 1)");
			// Clearing pst means every call builds a new Player2 with the given listener, whereas
			// PlaySound.startStim reuses its player.
			pst = null;
			if (pst == null) {
				pst = new Player2(statusListener
						);
			}
			
			pst.setInputStream(is, lengthInSec, lenght);
			pst.setPCMM(isLight);
			IFlex flex = FlexManager.getFlex();
			if( flex != null) {
				pst.setFlashTab(flex.getFlashTab());
			}
			
			pst.pStart();
			
	}

	private Player2 pst;

	public static void main(String[] args){
		Config.setHomePath("avseditor");
		
		PlayTestWithoutSwing pt = new PlayTestWithoutSwing();
		
		FlexManager fm = new FlexManager();
		fm.findFlex(null, 2);

		DataXY dataxy = new DataXY();
		File f = new File("./avsdata/avs/program01.avs");
		dataxy.loadFile( f);
		
		
		
		boolean isMix = false;
		PlaySound play = new PlaySound();

		boolean isLight = true;
		WaveStream ws = PlayControl.prepareWaveStream(dataxy, isMix, isLight);

		
		// Passes 120 as lengthInSec and the stream's own length as length, with this same object
		// as the listener.
		pt.startStim(ws, isLight, 120, pt, ws.getLength());

	}
	
	@Override
	public void changeState(int state) {
		Log.logger.log(Level.INFO, "state = " + state);
	}

}
