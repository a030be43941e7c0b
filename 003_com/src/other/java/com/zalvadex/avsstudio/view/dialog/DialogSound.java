/*
 * Lets the user build a sound setting by walking a chain of lists, and optionally preview it. Each
 * list appears only when the selection in the list before it leads there. The constructor fills
 * the static allTabItem with each list's item keys from QSound, builds one titled JList per tab,
 * then replays the stored QSound values through setLists. Each click writes the enabled lists into
 * qsound and asks setClickList which list comes next, using the actionTab rules that getNext
 * reads. OK marks the configuration unsaved and sets isOK for the caller to read.
 */
package com.zalvadex.avsstudio.view.dialog;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.controler.QSound;
import com.zalvadex.avsstudio.view.swing.ListFilesModel;
import com.zalvadex.common.logging.Log;
import com.zalvadex.player.PlaySound;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;

import javax.sound.sampled.LineUnavailableException;
import javax.swing.JDialog;
import javax.swing.JFrame;

@SuppressWarnings({ "rawtypes", "unchecked" })
/** Selezione del suono, con possibilita' di poterlo ascoltare. */
public class DialogSound extends JDialog implements ActionListener {

    private static final long serialVersionUID = -4174966711496926710L;

    /**
     * Sovrascritto per azzerare lo stato di riproduzione anche in caso di chiusura con la X
     */
    @Override
    public void setVisible(boolean b) {
        // Clears the playing flag whenever the dialog is hidden, including through the window's
        // close box, so a Play press after reopening takes the start branch rather than the stop
        // branch.
        if (isPlaying && !b) { isPlaying = false; }
        super.setVisible(b);
    }

    // The sound being edited. The constructor creates it from the given code, clicks and OK
    // overwrite its fields from the enabled lists, and setLists reads it back to preselect items.
    public QSound qsound = null;
    /** Codice di errore */
    private static final int ERROR=-1;
    /** Tipo suono */
    private static final int Z=0;
    /** Octave */
    private static final int O=1;
    /** Tono */
    private static final int T=2;
    /** Rumore */
    private static final int D=3;
    /** Musica */
    private static final int C=4;
    /** Stimulation */
    private static final int S=5;
    /** Modulazione */
    private static final int M=6;
    /** profondita' */
    private static final int H=7;
    /** ok */
    private static final int U=8;
    
    /** Array con le stringhe degli item di ogni lista. */
    private static String[][] allTabItem;
    
    /** Key relative alle liste. <br/> Attenzione all'ordine delle keys, deve essere coerente (vedi public int getNext(int item)) */
    private static final String[] listDesc={
        "Sound","Octave", "Tone","Noise","SMusic","Stimulation","Modulation","Depth_Mod",
        "ok"};
    public int iList=0;
    /** Tab corrente */
    public int currentTab=0;

    // Set only by OK. It stays false after Cancel or the close box, even though clicks may already
    // have written into qsound.
    public boolean isOK=false;

    /** Lista di azioni per cambiare il tab corrente in funzione dell'item della lista precedente */
    private static final int[][] actionTab={
        {Z,U,Z},{Z,O,O},{Z,D,D},{Z,C,T},
        {O,T,-1},
        {T,S,-1},
        {D,S,-1},
        {S,M,Z},
        {S,U,1},{S,U,2},
        {M,H,-1},
        {H,U,-1},
        {C,S,-1}};
    /** Numero di tab */
    private static final int N_LIST=8;
    private static final int N_ITEM_MAX=20;

    /** In funzione del tab e dell'item selezionati restituisce il tab successivo.
     * @param item
     * @return -1 se non esiste un tab successivo */
    public int getNext(int item){
        // Each actionTab row is {current tab, next tab, required item}, where -1 in the third slot
        // matches any item; rows are scanned in order and the first match wins. With currentTab Z,
        // item 0 gives U, 1 gives O, 2 gives C and 3 gives D; with currentTab S, item 0 gives M,
        // items 1 and 2 give U, and any other item matches no row and leaves -1.
        int next=-1;
        for (int i=0;i<actionTab.length;i++){
            if (currentTab==actionTab[i][0]){
                if (actionTab[i][2]==item || actionTab[i][2]==-1) {
                    next=actionTab[i][1];
                    break;
                }
            }
        }
        return next;
    }

    // Returns a new array of the same length holding each key's text from Config.getSrb(); an
    // empty array gives an empty result.
    public String[] translatedString(String[] arraySrc){
        String[] ret=new String[arraySrc.length];
        for (int i=0;i<arraySrc.length;i++) {
            ret[i]=Config.getSrb().getString(arraySrc[i], false);
        }
        return ret;
    }

    public DialogSound(JFrame frame,int n_sound) {
        super(frame);
        qsound=new QSound(n_sound);
        // The stim sound list is stored in the static QSound field before allTabItem reads it. The
        // music label is passed to setTypeSoundTab only when at least one stim sound file is
        // configured.
        QSound.listStimSounds=new ListFilesModel(Config.listStimSoundsFiles,false).getStringList();
        if (Config.listStimSoundsFiles.size()>0){
            QSound.setTypeSoundTab(Config.getSrb().getString("Silent"),Config.getSrb().getString("Tone"),Config.getSrb().getString("music"));
        }else{
            QSound.setTypeSoundTab(Config.getSrb().getString("Silent"),Config.getSrb().getString("Tone"));
        }

        // allTabItem is static, so each new dialog replaces the lists of any earlier one. The loop
        // covers tabs 0 to 7 only, so the U case is never reached and U serves as the end-of-chain
        // marker rather than a list.
        allTabItem=new String[N_LIST][];
        for (int indexItem=0;indexItem<allTabItem.length;indexItem++){
            switch(indexItem){
                case Z:
                    allTabItem[indexItem]=QSound.typeSoundTab;
                    break;
                case O:
                    allTabItem[indexItem]=QSound.octave;
                    break;
                case T:
                    allTabItem[indexItem]=QSound.toneName;
                    break;
                case D:
                    allTabItem[indexItem]=QSound.typeNoiseStr;
                    break;
                case C:
                    allTabItem[indexItem]=QSound.listStimSounds;
                    break;
                case S:
                    allTabItem[indexItem]=QSound.typeStimulationTab;
                    break;
                case M:
                    allTabItem[indexItem]=QSound.typeModulationTab;
                    break;
                case H:
                    allTabItem[indexItem]=QSound.strDepthTab;
                    break;
                case U:
                    break;
            }
        }

        // initComponents must run after allTabItem is filled, because each list model copies its
        // items when it is created, and setLists needs the lists to exist. The setBounds call
        // after pack fixes the size at 500 by 350.
        initComponents();
        setLists();
        pack();
        setBounds(100, 100, 500, 350);
    }
    
    private boolean isPlaying=false;
    private javax.swing.JButton jButtonPlay;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JLabel[] jLabelList;
    private javax.swing.JList[] jList;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel[] jPanelList;
    private javax.swing.JScrollPane[] jScrollPane1;

    // A field rather than a local loop variable because the anonymous list models read
    // allTabItem[idx] in a field initializer. That initializer runs as each model is built, so
    // each model takes the index current at that moment.
    int idx;

    @Override
    public void actionPerformed(ActionEvent e) {
        
    }

    private void initComponents() {
        this.setTitle("Select sound");
        jPanel1 = new javax.swing.JPanel();
        jButtonPlay = new javax.swing.JButton();
        jButtonOK = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();
        jPanel2 = new javax.swing.JPanel();
        jPanelList=new javax.swing.JPanel[N_LIST];
        jLabelList=new javax.swing.JLabel[N_LIST];
        jScrollPane1=new javax.swing.JScrollPane[N_LIST];
        jList=new javax.swing.JList[N_LIST];

        jPanel2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 8, 1));
        // Only list 0, the sound type, starts enabled and visible; setClickList reveals the others
        // as the chain advances.
        for (idx=0;idx<jPanelList.length;idx++) {
            jPanelList[idx] = new javax.swing.JPanel();
            jLabelList[idx] = new javax.swing.JLabel();
            jScrollPane1[idx] = new javax.swing.JScrollPane();
            jScrollPane1[idx].setName("scrollPanel"+idx);
            jList[idx] = new javax.swing.JList();
            jList[idx].setName("list"+idx);
            jPanelList[idx].setLayout(new java.awt.BorderLayout());
            jLabelList[idx].setText(Config.getSrb().getString(listDesc[idx]));
            jPanelList[idx].add(jLabelList[idx], java.awt.BorderLayout.NORTH);
            jList[idx].setModel(new javax.swing.AbstractListModel() {
                String[] strings = translatedString(allTabItem[idx]);
                public int getSize() { return strings.length; }
                public Object getElementAt(int i) { return strings[i]; }
            });
            // All lists share one handler, which works out for itself which list was clicked.
            jList[idx].addMouseListener(new java.awt.event.MouseAdapter() {
                public void mouseClicked(java.awt.event.MouseEvent evt) {
                    jListMouseClicked(evt);
                }
            });
            jScrollPane1[idx].setViewportView(jList[idx]);
            jScrollPane1[idx].getViewport().setName("viewPort"+idx);
            // After setViewportView the list's parent is the viewport named just above, so this
            // logs viewPort0 to viewPort7.
            Log.logger.log(Level.INFO, "JLIST:"+jList[idx].getParent().getName());
            jPanelList[idx].add(jScrollPane1[idx], java.awt.BorderLayout.CENTER);
            if (idx>0) {
                jList[idx].setEnabled(false);
                jPanelList[idx].setVisible(false);
            }
            jPanel2.add(jPanelList[idx]);
        }
            
        setLayout(new java.awt.BorderLayout());

        setName("Select sound");

        jButtonPlay.setText(Config.getSrb().getString("Play"));
        jButtonPlay.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonPlayActionPerformed(evt);
            }
        });
        jPanel1.add(jButtonPlay);

        jButtonOK.setText(Config.getSrb().getString("OK"));
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });
        jPanel1.add(jButtonOK);

        jButtonCancel.setText(Config.getSrb().getString("Cancel"));
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });
        jPanel1.add(jButtonCancel);

        add(jPanel1, java.awt.BorderLayout.SOUTH);

        add(jPanel2, java.awt.BorderLayout.CENTER);

    }
    
    private void setLists(){
        for (int i=0;i<allTabItem.length;i++){
            switch (i){
                // The stored values set the selection in each list. O is saved with +1 in
                // updateQSound, and that offset is taken back out here.
                case Z: jList[i].setSelectedIndex(qsound.getTypeSound()); break;
                case O: jList[i].setSelectedIndex(qsound.getToneMul()-1); break;
                case T: jList[i].setSelectedIndex(qsound.getTone()); break;
                case D: jList[i].setSelectedIndex(qsound.getTypeNoise()); break;
                case C: jList[i].setSelectedIndex(qsound.getMusic()); break;
                case S: jList[i].setSelectedIndex(qsound.getTypeStimulation()); break;
                case M: jList[i].setSelectedIndex(qsound.getTypeModulation()); break;
                case H: jList[i].setSelectedIndex(qsound.getDepth()); break;
                default: break;
            }
        }
        // Replays the chain from the sound type list: each true result means one more list was
        // revealed and became currentTab. The loop stops once getNext gives -1 or U. For a stored
        // type 1 this reveals O, T and S, then M and H only if the stimulation item is 0.
        currentTab=0;
        while(setClickList(currentTab));
    }

    // isOK is what the caller reads to tell OK from Cancel; the configuration is marked unsaved
    // before the lists are copied.
    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {
        isOK=true;
        Config.setSaved(false);
        updateQSound();
        setVisible(false);
    }

    // Only enabled lists are written, so fields on hidden branches keep what qsound already held.
    // O is stored as the selected index plus one, and a list with no selection gives -1, which
    // becomes 0 for O.
    private void updateQSound(){
        if (jList[Z].isEnabled()) qsound.setTypeSound(jList[Z].getSelectedIndex());
        if (jList[O].isEnabled()) qsound.setToneMul(jList[O].getSelectedIndex()+1);
        if (jList[T].isEnabled()) qsound.setTone(jList[T].getSelectedIndex());
        if (jList[D].isEnabled()) qsound.setTypeNoise(jList[D].getSelectedIndex());
        if (jList[M].isEnabled()) qsound.setTypeModulation(jList[M].getSelectedIndex());
        if (jList[S].isEnabled()) qsound.setTypeStimulation(jList[S].getSelectedIndex());
        if (jList[H].isEnabled()) qsound.setDepth(jList[H].getSelectedIndex());
        if (jList[C].isEnabled()) qsound.setMusic(jList[C].getSelectedIndex());
    }

    // When isPlaying is set, a press only turns the label back to Play and clears the flag.
    // Otherwise the selection is copied into qsound first, so PlaySound.start plays what is shown.
    // If start throws, the trace is printed and neither the flag nor the label changes.
    private void jButtonPlayActionPerformed(java.awt.event.ActionEvent evt) {
        if (isPlaying){
            jButtonPlay.setText("Play");
            isPlaying=false;
        }else{
            try{
                updateQSound();
                PlaySound.start(qsound);
                isPlaying=true;
                jButtonPlay.setText("Stop");
                Log.logger.log(Level.INFO, "sound n:"+qsound.getCode());
            } catch (LineUnavailableException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    // Hides without copying the lists, although each earlier click has already written the enabled
    // lists into qsound; isOK keeps its value.
    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
        setVisible(false);
    }

    private void jListMouseClicked(java.awt.event.MouseEvent evt) {
        // 7 is the fallback when the source matches no list. The break leaves the synchronized
        // block and the loop together, releasing the lock on qsound.
        int clikedList=7;
        for (int i=0; i<jList.length;i++){
            if (evt.getSource().equals(jList[i])){
                clikedList=i;
                synchronized (qsound) {
                    updateQSound();
                    break;
                }
            }
        }
        setClickList(clikedList);
    }
    
    public boolean setClickList(int clikedList){
    	boolean ret=false;
    	// Indices of N_LIST or more and disabled lists are ignored, and the method returns false.
    	// A click on O or T leaves later lists in place, since their rows lead on for any item;
    	// any other click hides and disables every later list first.
    	if (clikedList<N_LIST && jList[clikedList].isEnabled()){
    		if (clikedList!=1 && clikedList!=2)
    		for (int i=clikedList+1;i<jList.length;i++){
    			jList[i].setEnabled(false);
    			jPanelList[i].setVisible(false);
    		}
    		// getNext reads currentTab, so it is set to the clicked list first. Afterwards
    		// currentTab holds the next tab, which is -1 or U (8) when the chain ends.
    		currentTab=clikedList;
    		currentTab=getNext(jList[clikedList].getSelectedIndex());
    		// Only real list indices 0 to 7 are revealed, and true tells setLists to continue. For
    		// example, clicking Z with item 3 selected hides lists 1 to 7, reveals D, packs and
    		// returns true.
    		if (currentTab!=8 && currentTab>-1){
    			jList[currentTab].setEnabled(true);
    			jPanelList[currentTab].setVisible(true);
    			pack();
    			ret=true;
    		}
    	}
    	return ret;
    }
    
    // Stand-alone run with an empty configuration and an owner frame that is never shown. The
    // catch logs and repeats the same setConfig call once.
    public static void main(String args[]){
        JFrame frame=new JFrame();
        try {
        	Config.setConfig(new Properties());
        } catch (Exception ex) {
        	Log.logger.log(Level.INFO, "new Config");
        	Config.setConfig(new Properties());
        }
        final DialogSound sd = new DialogSound(frame,0);
        sd.setVisible(true);
    }

}
