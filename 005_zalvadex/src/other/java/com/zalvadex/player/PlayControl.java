/*
 * Drives a stimulus player dialog: the dialog's Swing handlers call back into this controller,
 * which reads checkbox and slider values, builds a WaveStream from the DataXY data through
 * PlaySound, and starts, pauses, resumes or stops a Player2. Light intensity and RGB colour go to
 * the device returned by FlexManager.getFlex(), and the polarity radio buttons set the glasses
 * type in Config. startDialog must run before playing: it restores saved settings from
 * Config.config, starts a MyTimer thread that polls the player every half second and refreshes the
 * time label and progress bar on the Swing thread, and then shows the dialog; exit saves the
 * settings back.
 */
package com.zalvadex.player;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.model.AVSModel;
import com.zalvadex.avsstudio.model.DataXY;
import com.zalvadex.avsstudio.view.swing.ListFilesModel;
import com.zalvadex.common.Tools;
import com.zalvadex.common.tools.Log;
import com.zalvadex.flex.FlashTab;
import com.zalvadex.flex.FlexManager;
import com.zalvadex.flex.IFlex;
import com.zalvadex.flex.IFlexControl;
import com.zalvadex.gsrview.control.SimulatorGSR;
import com.zalvadex.gsrview.view.GsrDialog;
import com.zalvadex.model.channel.ChannelModel;
import com.zalvadex.sound.stream.GenerateBuffer4Pcmm;
import com.zalvadex.sound.stream.WaveStream;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

/**
 * 
 * PlayControl jest to klasa kontrolera która pozwala na sprawowanie kontroli nad okinkem foratki i zaarządanie wszyskimi funkcjami 
 * this class can control stimuli window
 */
public class PlayControl implements InterfacePlay, IFlexControl, IListenerOfPlayer {

    
    public static boolean isLight=true;
    private DialogPlay ds;
    private PlaySound ps;
    
    /**
     * Stream built by the last full start in play; null until then, so the volume handlers and the
     * timer do nothing before the first play.
     */
    private WaveStream ws=null;
    private MyTimer timer=null;
    /**
     * Last value sent to the device, so that moving the light slider without changing the computed
     * value sends nothing.
     */
    private int lastPwm=0;
    /**
     * Set whenever a checkbox changes and cleared when play builds a new stream; while it is
     * false, play may resume the existing player from status 5 instead of rebuilding.
     */
    private boolean isChanged=true;
    /**
     * Set by startDialog and cleared by exit, so exit does its work only once per opened dialog.
     */
    private boolean isStarted=false;
	private AVSModel avsModel;
	/**
	 * Stays false until the constructor has set the radio buttons from Config; until then
	 * changePolarity returns early.
	 */
	private boolean isInitDone=false;
	private Player2 pst;
	
	/**
	 * Each slider is usable only while its checkbox is ticked, and any checkbox change marks the
	 * selection as changed for the next play.
	 */
	public void setEnableAll(){
		isChanged=true;
		ds.jSliderLight.setEnabled(ds.jCheckBoxLight.isSelected());
		ds.jSliderMusicVolume.setEnabled(ds.jCheckBoxMusic.isSelected());
		ds.jSliderVolume.setEnabled(ds.jCheckBoxSound.isSelected());
	}

	/* (non-Javadoc)
	 * @see InterfacePlay#changeLightState(javax.swing.event.ChangeEvent)
	 */
	public void changeLightState(ChangeEvent e) {
		setEnableAll();
	}

	/* (non-Javadoc)
	 * @see InterfacePlay#changeMusicState(javax.swing.event.ChangeEvent)
	 */
	public void changeMusicState(ChangeEvent e) {
		setEnableAll();
		
	}

	/* (non-Javadoc)
	 * @see InterfacePlay#changeSoundState(javax.swing.event.ChangeEvent)
	 */
	public void changeSoundState(ChangeEvent e) {
		setEnableAll();
		
	}

	/* (non-Javadoc)
	 * @see InterfacePlay#changeVolumeState(javax.swing.event.ChangeEvent)
	 */
	public void changeVolumeState(ChangeEvent e) {		
		if (this.ws!=null){
			// Volume is the slider value divided by the slider span; with a 0 to 100 slider, a
			// value of 50 gives 0.5 on channel 0.
			ws.setVolume(0, (double)ds.jSliderVolume.getValue()/(ds.jSliderVolume.getMaximum()-ds.jSliderVolume.getMinimum()));
		}
	}

	/* (non-Javadoc)
	 * @see InterfacePlay#changeLightIntensityState(javax.swing.event.ChangeEvent)
	 */
	public void changeLightIntensityState(ChangeEvent e) {
		int max=255;
		IFlex jf=FlexManager.getFlex();			
		if (jf!=null){
			// Maps the slider to a value that grows steeply near the top: slider 40 gives
			// 10000/61-100 = 63 after integer division, slider 0 gives 99-100 = -1, clamped to 0,
			// and slider 100 gives 9900, clamped to 254.
			int pwm=10000/(101-ds.jSliderLight.getValue())-100;
			Log.logger.log(Level.INFO, "PWM2:::"+pwm);
    		if (pwm>=max) pwm=max-1;
    		if (pwm<0) pwm=0;
    		// For CA glasses the value is inverted, so slider 40 sends 255-63 = 192.
    		if (Config.getTypeOfGlasses()==Config.GlassesType.CA){
    			pwm=255-pwm;
    		}
			if (lastPwm!=pwm){
				Log.logger.log(Level.INFO, "PWM1:"+pwm);
				jf.setPwm(pwm);
				lastPwm=pwm;
			}
		} 
	}

	/* (non-Javadoc)
	 * @see InterfacePlay#changeMusicVolumeState(javax.swing.event.ChangeEvent)
	 */
	public void changeMusicVolumeState(ChangeEvent e) {
		if (this.ws!=null){
			// Same ratio as changeVolumeState, applied to channel 1 from the music slider.
			ws.setVolume(1,(double)ds.jSliderMusicVolume.getValue()/(ds.jSliderMusicVolume.getMaximum()-ds.jSliderMusicVolume.getMinimum()));
		}
		
	}

	/* (non-Javadoc)
	 * @see InterfacePlay#exit(java.awt.event.ActionEvent)
	 */
	public void exit(ActionEvent e) {
		if (!isStarted)
			return;
		isStarted=false;
		ds.setVisible(false);
		//stop player
		stopPlay(null);
		if (timer!=null) timer.softStop();
		
		// These keys are the ones startDialog reads back the next time the dialog opens.
		Config.config.put("glassesType",Config.getTypeOfGlasses().name());
		Config.config.put("PlayControl_jCheckBoxLight",""+ds.jCheckBoxLight.isSelected());
		Config.config.put("PlayControl_jCheckBoxLight",""+ds.jCheckBoxLight.isSelected());
		Config.config.put("PlayControl_jCheckBoxMusic",""+ds.jCheckBoxMusic.isSelected());
		Config.config.put("PlayControl_jCheckBoxSound",""+ds.jCheckBoxSound.isSelected());
		Config.config.put("PlayControl_jSliderLight",""+ds.jSliderLight.getValue());
		Config.config.put("PlayControl_jSliderMusicVolume",""+ds.jSliderMusicVolume.getValue());
		Config.config.put("PlayControl_jSliderVolume",""+ds.jSliderVolume.getValue());
		Log.logger.log(Level.INFO, "PlayControl - exit");
	}

	/* (non-Javadoc)
	 * @see InterfacePlay#help(java.awt.event.ActionEvent)
	 */
	public void help(ActionEvent e) {		
	}

	/* (non-Javadoc)
	 * @see InterfacePlay#pause(java.awt.event.ActionEvent)
	 */
	public void pause(ActionEvent e) {
		ds.jButtonPause.setEnabled(false);
		ds.getjButtonStop().setEnabled(true);
		ds.jButtonPlay.setEnabled(true);
		if (this.pst!=null){
			this.pst.pPause();
		}
	}

	/* (non-Javadoc)
	 * @see InterfacePlay#play(java.awt.event.ActionEvent)
	 */
	public void play(ActionEvent evnt) { 
		// Pushes the current light level before anything else, so the device matches the slider
		// even when playback only resumes.
		changeLightIntensityState(null);
		// With no music files listed, background music is switched off instead of starting with
		// nothing to play.
		if (ds.jCheckBoxMusic.isSelected() && Config.listMP3Files.size()<1)
		{
			ds.jCheckBoxMusic.setSelected(false);
		}
		if (!ds.jCheckBoxLight.isSelected() && !ds.jCheckBoxMusic.isSelected() && !ds.jCheckBoxSound.isSelected()){
			Log.logger.log(Level.INFO, "Nothing selected!");
			return;
		}
		
		ds.jButtonPause.setEnabled(true);
		ds.getjButtonStop().setEnabled(true);
		ds.jButtonPlay.setEnabled(false);
		// A player reporting status 4 is resumed with pStart rather than rebuilt.
		if (this.pst!=null && this.pst.getStatus()==4){
			ds.jButtonPause.setEnabled(true);
			if (this.pst!=null){
				this.pst.pStart();
			}
			return;
		}
		// A player at status 5 is also resumed, but only if no checkbox has changed since the last
		// stream was built.
		if (!isChanged && this.pst!=null && this.pst.getStatus()==5){
			ds.jButtonPause.setEnabled(true);
			ds.getjButtonStop().setEnabled(true);
			if (this.pst!=null){
				this.pst.pStart();
			}
			return;
		}
		isChanged=false;
		ds.jButtonPause.setEnabled(true);				
		Log.logger.log(Level.INFO, "START");
		
        int startframe=0;
        int endframe=0;    
        String metas="nic";
        Frame parent=null;
        boolean tone=ds.jCheckBoxSound.isSelected();
        boolean useLight=ds.jCheckBoxLight.isSelected();
        // Checkboxes are locked while this stream plays; stopPlay and changeState unlock them
        // again.
        ds.jCheckBoxSound.setEnabled(false);
        boolean backgroundSound=ds.jCheckBoxMusic.isSelected();
        ds.jCheckBoxMusic.setEnabled(false);
        ds.jCheckBoxLight.setEnabled(false);
		Log.logger.log(Level.INFO, "START2");
        if (!ds.jCheckBoxSound.isSelected())
        	ds.jSliderVolume.setValue(0);
        this.ds.jSliderVolume.setEnabled(ds.jCheckBoxSound.isSelected());
        boolean t=true;
		Log.logger.log(Level.INFO, "START3");
		// Builds a fresh stream over the whole data, with the tone, background music and light
		// flags taken from the checkboxes.
		ws= this.dataxy.prepareWaveStream(ps,null,startframe, endframe, metas, parent,tone,backgroundSound,t,null,useLight);
		ds.jProgressBar.setMinimum(0);
		// The stream length divided by 88200 becomes the bar maximum, the same unit the timer
		// later feeds in from getCurrentTimeSec.
		ds.jProgressBar.setMaximum((int)(ws.getLength()/88200L));
			
		Log.logger.log(Level.INFO, "START4");
		// Volumes are reapplied here because they act on ws, which was only just replaced.
		changeLightIntensityState(null);
		changeMusicVolumeState(null);
		changeVolumeState(null);
		Log.logger.log(Level.INFO, "START5");
        // A new player is started only when none exists or its sound state is 5, 4, 0 or 7; in any
        // other state the new stream is built but only logged.
        if (  this.pst!=null && ( this.pst.getSoundState()!=5 
        		&&  this.pst.getSoundState()!=4
        		&&  this.pst.getSoundState()!=0
        		&&  this.pst.getSoundState()!=7
        		)
        		){        
        	Log.logger.log(Level.INFO, "NOPLAY state = "+this.pst.getSoundState());
        } 
        else {
        	Log.logger.log(Level.INFO, "PlayControl startStim");
        	//samplingRate 44100
        	 this.pst = ps.startStim(ws,ds.jCheckBoxLight.isSelected(),
        			ws.getLength()/88200L,
        			this,ws.getLength());
        } 

	}

	

	/* (non-Javadoc)
	 * @see InterfacePlay#stopPlay(java.awt.event.ActionEvent)
	 */
	public void stopPlay(ActionEvent e) { 
		if (this.pst!=null){
			this.pst.pStop();
		}
		this.ds.jButtonPlay.setEnabled(true);
		this.ds.jButtonPause.setEnabled(false);
		this.ds.getjButtonStop().setEnabled(false);
		this.ds.jCheckBoxSound.setEnabled(true);
		this.ds.jCheckBoxMusic.setEnabled(true);
		// Light controls are enabled again only if a device is still present.
		this.changePCMMState(FlexManager.getFlex()!=null);
		Log.logger.log(Level.INFO, "STOP - interrupt - "+Tools.getFormatTime(0, this.dataxy.getTime()));

	}

	/* (non-Javadoc)
	 * @see InterfacePlay#testLight(java.awt.event.ActionEvent)
	 */
	public void testLight(ActionEvent e) {
		FlexManager.getInstance().findFlexInThread(this,Config.flexVersion);
	}

	private DataXY dataxy;
    public PlayControl(DataXY dataxy) {    
    	// The dataxy field is set first because later calls in the constructor and in stopPlay
    	// read it.
    	this.dataxy=dataxy;
    	Log.logger.log(Level.INFO, "PlayControl - polarity:"+Config.config.getProperty("glassesType"));
		this.ps=new PlaySound();
    	this.ds=new DialogPlay(null, true,this);
		// Runs before isInitDone is set, so the changePolarity it calls returns early and cannot
		// overwrite the saved glasses type from unset radio buttons.
		this.changePCMMState(false);
		// Makes this dialog the parent frame held in Config.
		Config.parentFrame=ds;
    	ds.getjButtonStop().setEnabled(false);
    	ds.jButtonPause.setEnabled(false);
    	ds.jRadioButtonPolarityCA.setSelected(Config.isTypeOfGlasses(Config.GlassesType.CA));
    	ds.jRadioButtonPolarityCC.setSelected(Config.isTypeOfGlasses(Config.GlassesType.CC));
    	ds.jRadioButtonRGB.setSelected(Config.isTypeOfGlasses(Config.GlassesType.RGB));
    	
    	ds.jLabelAVSName.setText(dataxy.getName());
    	ds.jLabelInfoGlasses.setText(Config.getSrb().getString("GlassesNotConnected"));
    	ds.jLabelRGB.setText(Config.getSrb().getString("RGBSettings"));
    	ds.jLabelDescribeGlasses.setText("");
    	ds.jLabelLight.setText(Config.getSrb().getString("Light"));
    	ds.jLabelVolume.setText(Config.getSrb().getString("Volume"));
    	ds.jCheckBoxLight.setText(Config.getSrb().getString("Light"));
    	ds.jCheckBoxLight.setEnabled(false);
    	ds.jCheckBoxLight.setSelected(false);
    	ds.jCheckBoxSound.setText(Config.getSrb().getString("Sound"));
    	ds.jCheckBoxMusic.setText(Config.getSrb().getString("Background"));
    	ds.jLabelMusic.setText(Config.getSrb().getString("Music"));
    	ds.getjButtonStop().setToolTipText("Stop");
    	ds.jRadioButtonRGB.setText(Config.getSrb().getString("RGBGlasses"));
		isInitDone=true;
		Log.logger.log(Level.INFO, "before test");
    	// Starts looking for the device in the background; the result reaches this object through
    	// its IFlexControl methods.
    	FlexManager.getInstance().findFlexInThread(this,Config.flexVersion);
		Log.logger.log(Level.INFO, "after test");
    }
    
    
    
    public static void main( String args[])
    {

    	File f=new File("C:\\Documents and Settings\\user\\Dokumenty\\test.avs");
    	
    	DataXY dataxy=new DataXY();
    	dataxy.createDataset(10,10);
    	dataxy.open(f);
		
    	PlayControl pc=new PlayControl(new DataXY());
    	AVSModel avsModel=new AVSModel();
    	avsModel.setDataXY(dataxy);
    	pc.startDialog(avsModel,null);

    }


    
    public void startDialog(AVSModel model,ChannelModel cm) {
    	isStarted=true;
    	avsModel=model;
		// Later calls in this method read the dataxy field, so it is replaced from the model
		// first.
		dataxy=model.getDataxy();
		this.ds.jLabelTime.setText(Tools.getFormatTime(0, dataxy.getTime()));
		// One MyTimer thread is kept for the controller's life; on reopening it is only unpaused,
		// since exit pauses it with softStop.
		if (timer==null){
			timer=new MyTimer();			
		}
		if (!timer.isRunning()){
			timer.start();
		}
		if (timer.isPause())
			timer.setPause(false);
		Log.logger.log(Level.INFO, "START PLAY DIALOG");
		ds.jTextAreaInfo.setText("");
		ds.jTextAreaInfo.setAutoscrolls(false);
		// The light box starts cleared and is restored from the saved settings only while a device
		// is connected.
		ds.jCheckBoxLight.setSelected(false);
		ds.jSliderLight.setValue(40);
		boolean flag=true;
		if (Config.config.containsKey("PlayControl_jCheckBoxLight")){
			flag= Boolean.valueOf((String) Config.config.get("PlayControl_jCheckBoxLight")).booleanValue();
			Log.logger.log(Level.INFO, "PlayControl_jCheckBoxLight:"+flag);
			if (FlexManager.getFlex()!=null)
				ds.jCheckBoxLight.setSelected(flag);
		} 
		if (Config.config.containsKey("PlayControl_jCheckBoxMusic")){
			flag= Boolean.valueOf((String) Config.config.get("PlayControl_jCheckBoxMusic")).booleanValue();
			ds.jCheckBoxMusic.setSelected(flag);
		} 
		if (Config.config.containsKey("PlayControl_jCheckBoxSound")){
			flag= Boolean.valueOf((String) Config.config.get("PlayControl_jCheckBoxSound")).booleanValue();
			ds.jCheckBoxSound.setSelected(flag);
		} 
		if (Config.config.containsKey("PlayControl_jSliderLight")){
			 int v=  Integer.valueOf((String) Config.config.get("PlayControl_jSliderLight")).intValue();
			ds.jSliderLight.setValue(v);
		} 
		if (Config.config.containsKey("PlayControl_jSliderMusicVolume")){
			 int v=  Integer.valueOf((String) Config.config.get("PlayControl_jSliderMusicVolume")).intValue();
			ds.jSliderMusicVolume.setValue(v);
		} 
		if (Config.config.containsKey("PlayControl_jSliderVolume")){
			 int v=  Integer.valueOf((String) Config.config.get("PlayControl_jSliderVolume")).intValue();
			ds.jSliderVolume.setValue(v);
		} 
		// A channel with a background sound overrides the saved tone and music volumes.
		if (cm!=null && cm.getBackgroundId()!=null){
			ds.jSliderVolume.setValue(cm.getVolumeTone());
			ds.jSliderMusicVolume.setValue(cm.getVolumeBackground());
		}
		
    	ds.jLabelAVSName.setText(dataxy.getName());	
		changeLightIntensityState(null);
		changeMusicVolumeState(null);
		changeVolumeState(null);	
		this.changePolarity(null);
		// With a channel model, the MP3 list is replaced by that channel's background file alone,
		// or left empty when the channel has none.
		if (cm!=null){
			Config.listMP3Files.clear();
			if (cm.getBackgroundId()!=null){			
				File f=this.avsModel.getLsbm().getFile(cm.getBackgroundId());
				Log.logger.log(Level.INFO, "background id = "+cm.getBackgroundId());
				Config.listMP3Files.add(f);
				ds.jCheckBoxMusic.setSelected(true);
			}	
		} 
		ListFilesModel lfm=new ListFilesModel(Config.listMP3Files, true);
		ds.jListFiles.setModel(lfm);
		
		
    	Log.logger.log(Level.INFO, "Show player dialog name = " +dataxy.getName());
		ds.setVisible(true);
	}



	public Dialog getPlayDialog() {
		return ds;
	}



	public void close() {
		Log.logger.log(Level.INFO, "close");
		IFlex flex=FlexManager.getFlex();
		if (flex!=null) {
			flex.reset();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void changePolarity(final ChangeEvent e) { 
		if (!isInitDone)
			return;
		if (ds.jRadioButtonPolarityCA.isSelected()){
			Config.setTypeOfGlasses(Config.GlassesType.CA);	
			this.ds.jPanelRGB.setVisible(false);
		} else if (ds.jRadioButtonPolarityCC.isSelected()){
			Config.setTypeOfGlasses(Config.GlassesType.CC);	
			this.ds.jPanelRGB.setVisible(false);
		} else if (ds.jRadioButtonRGB.isSelected()){
			Config.setTypeOfGlasses(Config.GlassesType.RGB);
			if (this.ds.jRadioButtonRGB.isVisible()){
				this.ds.jPanelRGB.setVisible(true);
			} else {
				this.ds.jPanelRGB.setVisible(false);
			}
			
		}
		
		
	}

	/* (non-Javadoc)
	 * @see InterfacePlay#searchGlasses(java.awt.event.ActionEvent)
	 */
	public void searchGlasses(ActionEvent r) {
		FlexManager.getInstance().findFlexInThread(this,Config.flexVersion);
	}

	/**
	 * Converts the click height into a percentage measured from the bottom: with a bar height of
	 * 200, y = 50 gives 100-5000/200 = 75, and values above 93 or below 8 snap to 100 or 0.
	 */
	void setPosition(int y,JProgressBar jProgressBar){
		int w1=jProgressBar.getHeight();
		int v=100-100*y/w1;
		
		if (v>93) v=100;
		if (v<8) v=0;
		jProgressBar.setValue(v);
		// All three bars are read after the update, so the clicked bar's new value is included in
		// the colour sent to the device.
		int r1= ds.jProgressBarRed.getValue();
		int r2= ds.jProgressBarGreen.getValue();
		int r3= ds.jProgressBarBlue2.getValue();
       	IFlex jf=FlexManager.getFlex();
    	if (jf!=null)
    		jf.setRgb(r1, r2, r3);
	}

	/* (non-Javadoc)
	 * @see InterfacePlay#redBarProgressClick(java.awt.event.MouseEvent)
	 */
	public void redBarProgressClick(final MouseEvent e) {
		Log.logger.log(Level.INFO, "mouse position:"+e.getX());
		Log.logger.log(Level.INFO, "bar size:"+ds.jProgressBarRed.getWidth());
		setPosition(e.getY(),ds.jProgressBarRed);
	}

	


	/* (non-Javadoc)
	 * @see InterfacePlay#blueBarProgressClick(java.awt.event.MouseEvent)
	 */
	public void blueBarProgressClick(final MouseEvent e) {
		setPosition(e.getY(),ds.jProgressBarBlue2);
	}


	/* (non-Javadoc)
	 * @see InterfacePlay#greenBarProgressClick(java.awt.event.MouseEvent)
	 */
	public void greenBarProgressClick(final MouseEvent e) {
		setPosition(e.getY(),ds.jProgressBarGreen);		
	}



	public void startDialog(final DataXY dataxy) {
		avsModel=new AVSModel();
		// Uses the dataxy parameter rather than the stored field of the same name.
		avsModel.setDataXY(dataxy);
    	startDialog(avsModel,null);		
	}



	/**
	 * True means a device is available: the light box and polarity panel are shown and search is
	 * disabled; false hides them and enables search.
	 */
	public void changePCMMState(boolean b) {
		if (b){
			ds.jCheckBoxLight.setEnabled(true);
			ds.jPanelPolarity.setVisible(true);
			ds.jLabelInfoGlasses.setText(Config.getSrb().getString("GlassesConnected"));
			ds.jButtonSearch.setEnabled(false);
			this.changePolarity(null);
		} else {
			this.ds.jPanelRGB.setVisible(false);
			ds.jCheckBoxLight.setEnabled(false);
			ds.jPanelPolarity.setVisible(false);
			ds.jLabelInfoGlasses.setText(Config.getSrb().getString("GlassesNotConnected"));
			ds.jButtonSearch.setEnabled(true);
			this.changePolarity(null);
		}
		
	}



	public void setText(String text) {
		ds.jLabelInfoGlasses.setText(text);		
	}



	

	public void showGsr(int timeout){
    	GsrDialog gsrView = new GsrDialog();                	
    	SimulatorGSR gsrSim = new SimulatorGSR(gsrView.getGsrHandler());
		gsrView.start(gsrSim, Config.flexVersion);
	}



	/**
	 * Mirrors player states in the buttons: 2 leaves only pause and stop usable, 4 allows play and
	 * stop, 5 allows play and unlocks the sound and music boxes, and any other state leaves the
	 * dialog as it is.
	 */
	public void changeState(int state) { 
		
		switch (state){
			case 2:{
				ds.jButtonPlay.setEnabled(false);
				ds.jButtonPause.setEnabled(true);
				ds.getjButtonStop().setEnabled(true);
				ds.jCheckBoxSound.setEnabled(false);
				ds.jCheckBoxMusic.setEnabled(false);
				break;
			}
			case 4:{
				ds.jButtonPlay.setEnabled(true);
				ds.jButtonPause.setEnabled(false);
				ds.getjButtonStop().setEnabled(true);
				ds.jCheckBoxSound.setEnabled(false);
				ds.jCheckBoxMusic.setEnabled(false);
				break;
			}
			case 5:{
				ds.jButtonPlay.setEnabled(true);
				ds.jButtonPause.setEnabled(false);
				ds.getjButtonStop().setEnabled(false);
				ds.jCheckBoxSound.setEnabled(true);
				ds.jCheckBoxMusic.setEnabled(true);
				break;
			}
			
		}

	}

	
	/**
	 * Background poller that runs on its own thread and reads the controller's ws, pst and dialog
	 * fields directly; its flags are guarded by the timer's monitor because the Swing thread sets
	 * them.
	 */
	class MyTimer extends Thread{
		private boolean running2=false;			
		private boolean isPause2=false;
		private int o=0;
		public synchronized boolean isRunning() {
			return running2;
		}
	
		public synchronized void setRunning(boolean running2) {
			this.running2 = running2;
		}
	
		public synchronized boolean isPause() {
			return isPause2;
		}
	
		public synchronized void setPause(boolean isPause2) {
			this.isPause2 = isPause2;
		}


		/**
		 * Runs on the Swing thread and shows the text last collected in out, together with the
		 * player's elapsed and total seconds.
		 */
		final Runnable pennyStockPicker = new Runnable() {
			public void run() {
				ds.jTextAreaInfo.setText(MyTimer.this.out);
				ds.jLabelTime.setText(Tools.getFormatTime((int)pst.getCurrentTimeSec(),(int) pst.getLengthSec()));
				ds.jProgressBar.setValue((int)pst.getCurrentTimeSec());
				ds.jProgressBar.repaint();
			}
		};

		/**
		 * Written by the polling thread and read by pennyStockPicker; invokeAndWait makes the
		 * Swing update finish before the next poll overwrites it.
		 */
		private String out;
		
		public void run() {

			this.setRunning(true);
			while (this.isRunning()){
				// While paused the thread keeps sleeping in half-second steps and skips polling
				// entirely.
				while (this.isPause()){					
					try {
						sleep(500);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
				
				try {
					sleep(500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				// Nothing is shown until play has built a stream; until then the loop keeps
				// waiting.
				if (ds==null || ws==null){
					continue;
				}
				{
						
					out=ws.getState();
					IFlex flex=FlexManager.getFlex();
					if (pst==null){
						continue;
					}
					// With a device connected, the player, device, sound and buffer states plus
					// buffer counts are sent to it by name, and its GSR reading is appended to the
					// text shown in the dialog.
					if (flex!=null){
						flex.showValue("player", ""+Status.stateName(pst.getStatus()));
						flex.showValue("flex", ""+Status.stateName(pst.getPCMMState()));
						flex.showValue("sound", ""+Status.stateName(pst.getSoundState()));
						flex.showValue("buffer", ""+Status.stateName(pst.getBufferStatus()));
						GenerateBuffer4Pcmm gen=GenerateBuffer4Pcmm.getInstance();
						try {
							flex.showValue("buffer.available", ""+gen.available());
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (gen!=null){
							flex.showValue("buffer.buffavailable", ""+gen.getBufferAvailable());
							FlashTab flashTab = FlexManager.getFlex().getFlashTab();
							flex.showValue("flashTab.ndata", ""+flashTab.getPcmmNData());
							flex.showValue("flashTab.currtime", ""+flashTab.getCurrentFlexTime());
						}
						if (flex!=null){
							out+=flex.getGSR();
						}
					}
	                
				    try {
				         // invokeAndWait blocks this thread until the dialog has been updated, so
				         // updates never pile up faster than they are shown.
				         SwingUtilities.invokeAndWait(pennyStockPicker);
				       }
				       catch (InterruptedException ex) {
				         ex.printStackTrace();
				      }
				      catch (InvocationTargetException ex) {
				         ex.printStackTrace();
				       }						
				}
			}
			timer=null;
		}
		/**
		 * Only pauses the loop; startDialog resumes it with setPause(false).
		 */
		public synchronized void softStop(){
			this.isPause2=true;
		}
	}









	public void upgradeFw() {
		
	}

}
