/*
 * Describes one sound stimulus (sound type, tone and octave, stimulation and modulation type,
 * depth index, sync flag, music index) and packs it into a single int code with bit shifts.
 * setCode(int) unpacks a code into the fields, and getCode repacks the current fields. The static
 * getText(int) turns a code into a display label using the shared name tables. sinm and sq give
 * amplitude envelopes scaled by depthTab[depth].
 */
package com.zalvadex.avsstudio.controler;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.view.swing.ListFilesModel;
import com.zalvadex.common.logging.Log;

import java.util.logging.Level;

/*
 * Contain comon type of sound
 * Composite model control sound type, modulation
 */
public class QSound {

	/*
	 * get 12 tone in scale of first octave
	 */
	public static double[] toneTab1 = null;	
	static{ // static block start when class is load in memory
		
		// Frequency is 440·2^((i−33)/12). For example, i=0 gives about 65.4 Hz and i=9 gives 110
		// Hz, one tone per semitone index.
		if(toneTab1 == null){

			toneTab1 = new double[12];
			for(int i=0;i<toneTab1.length;i++)
				toneTab1[i] = 440*Math.pow(2,(-33+i)/12.);
		}
	}
	/**
	 * Indexed by the tone field (0..11); toneTab1 uses the same order.
	 */
	public static final String[] toneName = { "c", "cis", "d", "dis", "e", "f", "fis", "g", "gis", "a", "ais", "h" };
	
	public static final int N_OCTAVE = 5;
	public static final String[] octave = { "1", "2", "3", "4", "5" };
	
	public static final int MAX_TONE_MUL = 5;
	/*
	 * code for each of type sound
	 */
	public static final int SOUND_TONE = 1;
	public static final int SOUND_MUSIC = 2;
	public static final int SOUND_NOISE = 3;
	public static final int SOUND_SILENT = 0;
	

	/*
	 * string to show type of sound
	 */
	public static String[] typeSoundTab =  { Config.getSrb().getString("Silent"), Config.getSrb().getString("Tone"), Config.getSrb().getString("music") };
	
	
	/**
	 * Replaces the table with a new array holding the given labels in order.
	 */
	public static void setTypeSoundTab(String ...o){
		typeSoundTab = new String[o.length];
		for(int i=0;i<o.length;i++){
			typeSoundTab[i] = o[i];
		}
	}
	
	
	/*
	 * sting to show type of sound modulation
	 */
	public static String[] typeModulationTab = { "AM" };
	
	/**
	 * Filled when the class loads; getText(int) reloads it on each call.
	 */
	public static String[] listStimSounds = new ListFilesModel(Config.listStimSoundsFiles, false).getStringList();
	
	
	/*
	 * code of -1 point out All depth
	 */
	public static final int ALL = -1;
	
	/*
	 * depth for typeSound tone
	 */
	
	public static final double[] depthTab = { 0.0, 0.2, 0.4, 0.6, 0.8, 1 };
	/**
	 * Parallel to depthTab, giving the text for each depth index.
	 */
	public static final String[] strDepthTab = { "0", "0.2", "0.4", "0.6", "0.8", "1" };
	
	/**
	 * These values index typeStimulationTab.
	 */
	public static final int STIM_MODULATION = 0;
	public static final int STIM_BINAURAL = 1;
	public static final int STIM_NOTHING = 2;
	
	public static final String[] typeStimulationTab = { "Modulation", "Binaural", "Nothing" };
	
	public static final String[] typeNoiseStr = { "Noise" };
	
	/*
	 * Composite variable
	 * toneMul octave
	 * tone tone in scale
	 * typeSound type of sound
	 * typeModulation type of modulation
	 * depth depth of modulation (index into depthTab)
	 * isSync synchronized stimulation with rhythm
	 */
	private int isSync;
	private int depth;
	private int typeModulation;
	private int typeSound;
	private int tone;
	private int toneMul;
	private int code;
	private int typeNoise;
	private int typeStimulation;
	private int music;
	
	/**
	 * Envelope between 1−d and 1, where d = depthTab[depth]. For example, depth index 3 (0.6)
	 * varies from 0.4 at sin=1 to 1 at sin=−1.
	 */
	public double sinm(double t){
		double ret = 0;
			ret = 1 - depthTab[depth] * (Math.sin(t)/2 + 0.5);

		return ret;
	}
	/**
	 * Square envelope: 1 while sin(t) is negative, otherwise 1−d, including at t=0.
	 */
	public double sq(double t){
		double ret = 0;
		
			ret = 1 -  depthTab[depth] *( (Math.sin(t)<0)?(0):(1) );

		return ret;
	}
	
	public double sint(double t){
		return Math.sin(t);
	}

	
	/*
	 * Constructor
	 */
	public QSound(int code)
	{
		setCode(code);

		
	}
	/**
	 * typeStimulation and code are left at 0 until set or until getCode is called.
	 */
	public QSound(int toneMul, int tone, int typeSound, int  typeModulation, int depth, int isSync, int music)
	{
		this.toneMul = toneMul;
		this.tone = tone;
		this.typeSound = typeSound;
		this.typeModulation = typeModulation;
		this.depth = depth;
		this.isSync = isSync;
		this.music = music;
	}
	public static void main(String[] args) {
		QSound qs = new QSound(1);
		
		Log.logger.log(Level.INFO,"text "+qs.getText());

	}
	
	
	public int getCode() {
		// Fields are shifted without masking, so a value too wide for its slot spills into the
		// next one. For example, typeSound=1, depth=2, toneMul=3, tone=9 gives
		// 131072+1024+48+9=132153.
		code = (music<<21) + ( typeSound<<17 ) + ( typeStimulation<<15) + ( typeModulation<<13 ) + (depth << 9) + (isSync << 8) + ( toneMul<<4 ) + tone;
		return code;
	}
	
	/*
	 * bit layout: music from 21, typeSound from 17, typeStimulation 15..16, typeModulation 13..14,
	 * depth 9..12, isSync 8, toneMul 4..7, tone 0..3
	 */
	public void setCode(int typeSound, int typeStimulation, int typeModulation, int depth, int isSync, int toneMul, int tone)
	{
		// Uses the current music field, which this overload does not take as a parameter, and
		// sets the fields from the resulting code.
		setCode((music<<21) + ( typeSound<<17 ) + ( typeStimulation<<15 ) + (typeModulation<<13) + (depth << 9) + (isSync << 8) + (toneMul<<4) + tone);
	}
	/**
	 * Each field is masked to its bit width, so values outside a field's range are cut; music
	 * takes 8 bits from bit 21.
	 */
	public void setCode(int code)
	{

		music = (code>>21) & 0xFF;
		typeSound = (code>>17) & 0xF ;
		typeStimulation = (code>>15) & 0x3 ;
		typeModulation = (code>>13) & 0x3 ;
		depth = (code>>9) & 0xF ;
		isSync = (code>>8) & 0x1 ;
		toneMul = (code>>4) & 0xF ;
		tone = code & 0xF ;
	
		this.code = code;
		
	}
	public int getDepth() {
		return depth;
	}
	public void setDepth(int depth) {
		this.depth = depth;
	}
	public int getIsSync() {
		return isSync;
	}
	public void setIsSync(int isSync) {
		this.isSync = isSync;
	}
	public int getTone() {
		return tone;
	}
	public void setTone(int tone) {
		this.tone = tone;
	}
	public int getToneMul() {
		return toneMul;
	}
	public void setToneMul(int toneMul) {
		this.toneMul = toneMul;
	}
	
	public int getTypeModulation() {
		return typeModulation;
	}
	public void setTypeModulation(int typeModulation) {
		this.typeModulation = typeModulation;
	}
	public int getTypeSound() {
		return typeSound;
	}
	public void setTypeSound(int typeSound) {
		this.typeSound = typeSound;
	}
	/*
	 * returns code as text
	 */
	public static String getText(int code){
		
		Log.logger.log(Level.INFO,"3");
		
		int music = (code>>21) & 0xFF;
		int typeNoise = (code>>20) & 0x7;
		int typeSound = (code>>17) & 0x7 ;
		int typeStimulation = (code>>15) & 0x3 ;
		int typeModulation = (code>>13) & 0x3 ;
		int depth = (code>>9) & 0xF ;
		int isSync = (code>>8) & 0x1 ;
		int toneMul = (code>>4) & 0xF ;
		int tone = (code)	& 0xF ;
		
		// Reloaded here so music labels follow the current Config.listStimSoundsFiles.
		listStimSounds = new ListFilesModel(Config.listStimSoundsFiles, false).getStringList();
		
		Log.logger.log(Level.INFO,"list:"+Config.listStimSoundsFiles);
		
		String text = typeSoundTab[typeSound];
		
		// For code 132153, this produces typeSoundTab[1] + ", a3, Modulation, AM, 0.4".
		if(typeSound == SOUND_TONE || typeSound == SOUND_NOISE)
		{
			if(typeSound == SOUND_TONE)
				text += ", "+toneName[tone]+toneMul;
			
			text += ", "+typeStimulationTab[typeStimulation];
			// Modulation type and depth are added only for STIM_MODULATION.
			if (typeStimulation == 0) {
				text += ", "+typeModulationTab[typeModulation];
				text += ", "+strDepthTab[depth];
			} 
		} else
			if(typeSound == SOUND_MUSIC ){
				// A music index past the end of the list adds nothing to the label.
				if(listStimSounds.length>music)
					text +=  ", "+listStimSounds[music];
			}
		
		return text;
	}
	/**
	 * Unlike getText(int), this gives the modulation before the tone and leaves out stimulation
	 * type and depth.
	 */
	public String getText(){
		
		String text = typeSoundTab[typeSound];
		
		if(typeSound == SOUND_NOISE || typeSound == SOUND_TONE)
		{
			text += ", "+typeModulationTab[typeModulation];
			if(typeSound == SOUND_TONE)
				text += ", "+toneName[tone]+toneMul;
			
		}
		return text;
	}

	public int getTypeNoise() {
		return typeNoise;
	}
	public void setTypeNoise(int typeNoise) {
		this.typeNoise = typeNoise;
	}
	public int getTypeStimulation() {
		return typeStimulation;
	}
	public void setTypeStimulation(int typeStimulation) {
		this.typeStimulation = typeStimulation;
	}
	public int getMusic() {
		return music;
	}
	public void setMusic(int music) {
		this.music = music;
	}
}
