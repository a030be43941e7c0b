/*
 * Describes one stimulation sound and packs it into a single int code and back. The layout is:
 * bits 0-3 tone, 4-7 toneMul, 8 isSync, 9-12 depth, 13-14 typeModulation, 15-16 typeStimulation,
 * 17-20 typeSound and from bit 21 music. setCode(int) unpacks a code into the fields, getCode
 * repacks the current fields, and the static getText turns a code into a comma-separated label
 * using the shared static name tables. sinm and sq return a modulation envelope whose swing is
 * chosen by depth through depthTab.
 */
package com.zalvadex.avsstudio.controler;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.view.swing.ListFilesModel;
import com.zalvadex.common.tools.Log;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.logging.Level;

/*
 *     Řídí generování zvuků dle daného kódu.
 */
public class QSound{
    /**
     * Indexed by the tone field, so tone must stay in 0-11 even though its four bits could hold up
     * to 15.
     */
    static public String[] toneName = {"c","cis","d","dis","e","f","fis","g","gis","a","ais","h"};
    static public final int N_OCTAVE = 5;
    static public String[] octave = {"1","2","3","4","5"};
    static public final int MAX_TONE_MUL = 5;
    /**
     * Stays null until the first QSound is constructed, when init fills it.
     */
    static public double[] toneTab1; //basic tone frequencies
    static public final int SOUND_TONE = 1;
    static public final int SOUND_MUSIC = 2;
    static public final int SOUND_NOISE = 3;
    static public final int SOUND_SILENT = 0;
    /**
     * Read from the resource bundle once, at class load. Entries are in the order SOUND_SILENT,
     * SOUND_TONE, SOUND_MUSIC and are indexed by typeSound. setTypeSoundTab replaces the whole
     * array.
     */
    static public String[] typeSoundTab = { Config.getSrb().getString("Silent"), Config.getSrb().getString("Tone"), Config.getSrb().getString("music") };
    static public final int ALL = -1;
    static public String[] typeModulationTab = {"AM"};
    static public String[] listStimSounds = new ListFilesModel(Config.listStimSoundsFiles,false).getStringList();
    /**
     * depth is an index into this table, not a fraction, so it must stay in 0-5. strDepthTab holds
     * the same values as labels, in the same order.
     */
    static public double[] depthTab = { 0.,0.2,0.4,0.6,0.8, 1};
    static public String[] strDepthTab = {"0", "0.2", "0.4", "0.6", "0.8", "1"};
    static public final int STIM_MODULATION = 0;
    static public final int STIM_BINAURAL = 1;
    static public final int STIM_NOTHING = 2;
    static public String[] typeStimulationTab = {"Modulation", "Binaural", "Nothing"};
    static public  String[] typeNoiseStr = {"Noise"};
    private int code = 0;
    private int toneMul = 0, tone = 0, typeSound = 0, typeModulation = 0, typeStimulation = 0, depth = 0, isSync = 0, typeNoise = 0, music = 0;
    static public void setTypeSoundTab(String... code){
	typeSoundTab = new String[code.length]; int i = 0;
	for(String keySet:code)
	    typeSoundTab[i++] = keySet;
    }
    public QSound(int code){ 
	init();
	setCode(code);
    }
    public QSound(int toneMul, int tone, int typeSound, int typeModulation, int depth, int isSync, int music){ 
	init();
	this.toneMul = toneMul; this.tone = tone; this.typeSound = typeSound;
	this.typeModulation = typeModulation;
	this.depth = depth;  this.isSync = isSync; this.music = music;
    }
    private static void init(){
	if(toneTab1 == null){
	    toneTab1 = new double[12];
	    // Each slot is 440 * 2^((i - 33) / 12). For example, i = 9 gives 440 * 2^-2 = 110, and i =
	    // 0 gives about 65.4.
	    for(int i = 0;i<toneTab1.length;i++){
		double x = (33 - i) * (-1);
		toneTab1[i] = 440d * Math.pow(2d,x / 12d );
	    }
	}
    }
    private void jButton1ActionPerformed(ActionEvent evt) {
    }
    /**
     * Maps the phase d to a level between 1 - depthTab[depth] and 1. With depth 3 (0.6), sin = 1
     * gives 0.4 and sin = -1 gives 1. A negative d is only logged and is still used.
     */
    public double sinm(double d){
	if(d < 0) Log.logger.log(Level.INFO, "Zapornej cas:"+d);
	return (1 - depthTab[depth] * (Math.sin(d)/2 + 0.5));
    }
    /**
     * Square version of sinm: 1 while sin(d) is negative, and 1 - depthTab[depth] otherwise.
     */
    public double sq(double d){
	if(d < 0) Log.logger.log(Level.INFO, "Zapornej cas:"+d);
	return  1-depthTab[depth] * (Math.sin(d) < 0 ? 0 : 1);
    }
    public double sint(double d){
	return  Math.sin(d);
    }
    public static void main(String[] args) {
        new QSound(1);
	Log.logger.log(Level.INFO, "mnoo 48");
    }
    public int getCode() {
	// Rebuilt from the fields on every call, so setter changes show up here. Values are shifted
	// without masks, so each field must fit its bit width or it spills into the next field.
	// Example: typeSound 1, depth 2, toneMul 3, tone 9 gives 131072 + 1024 + 48 + 9 = 132153.
	code = (music << 21) + (typeSound << 17) + (typeStimulation << 15) + (typeModulation << 13) + (depth << 9) + (isSync << 8) + (toneMul << 4) + tone;
	return code;
    }
    public void setCode(int typeSound,int typeStimulation, int typeModulation, int depth, int isSync, int toneMul, int tone) {
	// The parameters shadow the fields, so each one is copied into its field and the arguments are
	// packed together with the current music.
	this.typeSound = typeSound; this.typeStimulation = typeStimulation; this.typeModulation = typeModulation;
	this.depth = depth; this.isSync = isSync; this.toneMul = toneMul; this.tone = tone;
	this.code = (music << 21) + (typeSound << 17) + (typeStimulation << 15) + (typeModulation << 13) + (depth << 9) + (isSync << 8) + (toneMul << 4) + tone;
	this.code = code;
    }
    public void setCode(int code) {
	// Masks each field back out of the packed value. Decoding 132153 gives typeSound 1, depth 2,
	// toneMul 3 and tone 9, with the rest 0. typeNoise is not part of the code and is left
	// unchanged.
	this.music = ((code>>21) &0xff);
	this.typeSound = ((code>>17) & 0xf);
	this.typeStimulation = ((code>>15) & 0x3);
	this.typeModulation = ((code>>13) & 0x3);
	this.depth = ((code>>9) & 0xf);
	this.isSync = ((code>>8) & 0x1);
	this.toneMul = ((code>>4) & 0xf);
	this.tone = ((code) & 0xf);
	this.code = code;
    }
    
//--------------------------------------------------------------------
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
    
    static public String getText(int code) {
	String str = "";
	// Decodes with the same shifts as setCode, but typeSound here keeps only three bits (mask
	// 0x7).
	int music = ((code>>21) &0xff),
	typeSoundr = ((code>>20) & 0x7),
	typeSound = ((code>>17) & 0x7),
	typeStimulation = ((code>>15) & 0x3);
	int	typeModulation = ((code>>13) & 0x3);
	int depth = ((code>>9) & 0xf),
	isSync = ((code>>8) & 0x1),
	toneMul = ((code>>4) & 0xf),
	tone = ((code) & 0xf);
	
	    List list = Config.listStimSoundsFiles;		
	    // Rebuilt from Config on every call, so files added after class load can still be named
	    // for music codes.
	    listStimSounds = new ListFilesModel(Config.listStimSoundsFiles,false).getStringList();
	    Log.logger.log(Level.INFO, "list:"+Config.listStimSoundsFiles);
	
	str = typeSoundTab[typeSound];
	if(typeSound == SOUND_NOISE || typeSound == SOUND_TONE) {
	    if( typeSound == SOUND_TONE ){
		// Tone name followed by the multiplier. For example, tone 9 with toneMul 3 gives "a3".
		str += ", "+toneName[tone] + toneMul;
	    }
	    str += ", " + typeStimulationTab[typeStimulation];
	    if(typeStimulation == STIM_MODULATION){
		str += ", " + typeModulationTab[typeModulation];
		str +=  ", " + strDepthTab[depth];
	    }
	}
	else if(typeSound == SOUND_MUSIC && listStimSounds.length > music){
	    // The music value indexes the stimulus file list. It is used only when it is inside the
	    // list; otherwise the label stays just the sound type.
	    str += ", " +listStimSounds[music];
	}
	return str;
    }
    public String getText(){
	// Shorter label than the static getText. It puts the modulation name before the tone and never
	// shows the stimulation type or depth.
	String str = typeSoundTab[typeSound];
	if(typeSound == SOUND_NOISE || typeSound == SOUND_TONE) {
	    str += ", " + typeModulationTab[typeModulation];
	    if(typeSound == SOUND_TONE){
		str += ", "+toneName[tone] + toneMul;
	    }
	}
	return str;
	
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
