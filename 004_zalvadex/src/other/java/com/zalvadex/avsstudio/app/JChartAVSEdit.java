package com.zalvadex.avsstudio.app;

import com.zalvadex.avsstudio.controler.Versionchecker;
import com.zalvadex.avsstudio.controler.XYChartManager;
import com.zalvadex.avsstudio.model.AVSFileFilter;
import com.zalvadex.avsstudio.model.AVSModel;
import com.zalvadex.avsstudio.model.Channel;
import com.zalvadex.avsstudio.model.SoftResourceBundle;
import com.zalvadex.avsstudio.view.controler.PlayControl;
import com.zalvadex.avsstudio.view.controler.StudioApp;
import com.zalvadex.avsstudio.view.dialog.DialogSelectListMusic;
import com.zalvadex.avsstudio.view.dialog.DialogSelectListSounds;
import com.zalvadex.avsstudio.view.dialog.DialogSetNewSize;
import com.zalvadex.avsstudio.view.dialog.DialogTime;
import com.zalvadex.avsstudio.view.interf.IAppControl;
import com.zalvadex.avsstudio.view.interf.IChangeTitle;
import com.zalvadex.avsstudio.view.swing.JPopupAVS;
import com.zalvadex.common.Tools;
import com.zalvadex.common.tools.Log;
import com.zalvadex.serial.SerialTerminal;
import com.zalvadex.sirius.app.Zobraz;

import zenbevo.URLLabel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

/**
 * Aplikace pro editaci AVS souboru <code>appName</code>.</br>
 * 1. vytvoreni aplikace - {@link #initialize()}
 * 2. zavírání aplikace - dotaz na uložení
 *    - {@link #dialogWantSave()}, 
 *    - {@link #closing(WindowEvent)}
 * 3. Otevřeni AVS souboru - {@link #fileOpen(String)}  
 * 4. Uloženi AVS souboru - {@link #fileSave(boolean)}
 * 5. Vytvoreni noveho zaznamu - {@link #newChart()}.
 * 6. Změna délky záznamu - {@link #getJMenuItemChangeLength()}, {@link #changeLength()}
 * 7. Informaci o aplikaci - {@link #about()}
 * 8. Rychlé načtení posledních souborů - {@link #getJMenuItemOpen(int, String)}, {@link #insert2RList(String)}
 * 9. Ikony poskytují rychlý přístup k základním funkcím - {@link #getJToolBar()}, {@link #playData(Channel)}.
 *    
 * public interface IChangeTitle 
 * - umožňuje nastavit text v hlavičce okna 
 *
 */
public class JChartAVSEdit extends JFrame 
implements IChangeTitle,  IAppControl {

	private static final long serialVersionUID = -4883908707733983788L;
	private static final int MAXIMUM_HEIGHT = 1200;
	private static final int MAXIMUM_WIDTH = 1600;
	private static final int WSAVE_CANCEL = 2;
	/** Maximální počet položek na posledních otevřených souborů - nerekurentní. */
	private static final int MAX_FNAMES = 5;
	/** Maximální počet načítaných souborů hudby na pozadí a stimulačních zvuků. */
	private static final int MAX_FBNAMES = 20;
	
	private JPanel jContentPane = null;
	private JMenuBar jJMenuBar = null;
	private JMenu jMenuFile = null;
	private JMenu jMenuEffects = null;
	private JMenu jMenuExamples = null;
	private JMenu jMenuTools = null;
	private JMenu jMenuHelp = null;
	private JMenuItem jMenuItemOpen = null;
	private JMenuItem jMenuItemExample1 = null;
	private JMenuItem jMenuItemPortList = null;
	private JMenuItem jMenuItemSave = null;
	private JMenuItem jMenuItemSaveTxt = null;
	private JMenuItem jMenuItemSaveAs = null;
	private JMenuItem jMenuItemExit = null;
	private JPanel jPanelChart = null;
	private JPanel jPanel = null;
	private JLabel jLabelPosition = null;
	private JToolBar jToolBar = null;
	/**
	 * Skladatel panelu a jeho widgetu.
	 */
	private XYChartManager cxy;
	private JMenuItem jMenuItemGenerate = null;
	private JMenuItem jMenuItemPlay = null;
	private JMenuItem jMenuItemNew = null;
	private JMenuItem jMenuItemBackground = null;
	private JMenuItem jMenuItemStimSound = null;

	// nastaveni
	Properties config = Config.config;
	
	/**
	 * Entita pro texty.
	 */
	public SoftResourceBundle srb = Config.getSrb(); 

	
	private JFreeChart chart;

	private JMenuItem jMenuItemAbout;

	/** Nejpoužívanější soubory. */
	private List<String> recentlyList = new ArrayList<String>(MAX_FNAMES);
	/**
	 * Položky obsahující použité soubory.
	 */
	private JMenuItem[] jMenuItemOpenA = new JMenuItem[MAX_FNAMES];

	private JPanel jPanelNew;

	private JButton jButtonNew;

	private JMenuItem jMenuItemClose;

	private JMenuItem jMenuItemChangeLength;

	private DialogSelectListMusic slmd = null;
	private DialogSelectListSounds slsd = null;
	private DialogSetNewSize sntd = null;

	private JButton jButtonPlay;

	private PlayControl pc;
	/**
	 * Pokud je false, je standardní a chybový výstup přesměrován do avs.log.
	 */
	private boolean isDebug = true;
	private Component player;
	private StudioApp studioApp;
	private AVSModel avsModel = new AVSModel();
	
	/**
	 * This method initializes jJMenuBar	
	 * 	
	 * @return javax.swing.JMenuBar	
	 */
	private JMenuBar getJJMenuBar() {
		if (jJMenuBar == null) {
			jJMenuBar = new JMenuBar();
			jJMenuBar.add(getJMenuFile());
			jJMenuBar.add(getJMenuEffects()); // efekty na grafu
			jJMenuBar.add(getJMenuExamples());
			jJMenuBar.add(getJMenuTools());
			jJMenuBar.add(getJMenuHelp());
		}
		return jJMenuBar;
	}

	/**
	 * This method initializes jMenuFile	
	 * 	
	 * @return javax.swing.JMenu	
	 */
	private JMenu getJMenuFile() {
		if (jMenuFile == null) {
			jMenuFile = new JMenu();
			jMenuFile.setName("File");
			jMenuFile.setText(srb.getString("File"));
			
			jMenuFile.add(this.getJMenuItemNew());
			jMenuFile.add(this.getJMenuItemOpen());
			jMenuFile.add(this.getJMenuItemSave());
			jMenuFile.add(this.getJMenuItemSaveAs());
			// skryvat prikaz pro export do txt
			if (Config.config.contains("superuser")) {
				Log.logger.log(Level.INFO, "SUPERUSER");
				jMenuFile.add(this.getJMenuItemSaveTxt());
			}
			jMenuFile.add(this.getJMenuItemClose());
			jMenuFile.add(this.getJMenuItemGenerate());
			
			jMenuFile.add(new JSeparator());
			int index=0;
			for (String s : recentlyList) {
				jMenuFile.add(this.getJMenuItemOpen(index++, s));
			}
			jMenuFile.add(new JSeparator());
			jMenuFile.add(getJMenuItemExit());
		}
		return jMenuFile;
	}

	/**
	 * This method initializes jMenuEffects	
	 * 	
	 * @return javax.swing.JMenu	
	 */
	private JMenu getJMenuEffects() {
		if (jMenuEffects == null) {
			jMenuEffects = new JMenu();
			jMenuEffects.setName("Effects");
			jMenuEffects.setText(srb.getString("Effects"));
			jMenuEffects.add(this.getJMenuItemBackground());
			jMenuEffects.add(this.getJMenuItemStimSound());
			jMenuEffects.add(new JSeparator());
			jMenuEffects.add(this.getJMenuItemChangeLength());	
			jMenuEffects.add(this.getJMenuItemPlay());	
		}
		return jMenuEffects;
	}
	
	/**
	 * This method initializes jMenuExamples	
	 * 	
	 * @return javax.swing.JMenu	
	 */
	private JMenu getJMenuExamples() {
		if (jMenuExamples == null) {
			jMenuExamples = new JMenu();
			jMenuExamples.setName("Examples");
			jMenuExamples.setText(srb.getString("Examples"));
			jMenuExamples.add(this.getJMenuItemExample1());	
		}
		return jMenuExamples;
	}

	
	/**
	 * This method initializes jMenuTools	
	 * 	
	 * @return javax.swing.JMenu	
	 */
	private JMenu getJMenuTools() {
		if (jMenuTools == null) {
			jMenuTools = new JMenu();
			jMenuTools.setName("Tools");
			jMenuTools.setText(srb.getString("Tools"));
			jMenuTools.add(this.getJMenuItemPortList());
		}
		return jMenuTools;
	}

	
	/**
	 * This method initializes jMenuItemClose	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getJMenuItemClose() {
		if (jMenuItemClose == null) {
			jMenuItemClose = new JMenuItem();
			jMenuItemClose.setText(srb.getString("Close"));
			jMenuItemClose .addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					close();
		        }
			});
		}
		return jMenuItemClose;
	}

	/**
	 * Pokud záznam není uložen, je zeptáno na uložení, jinak je uzavřen bez dialogu.
	 */
	protected void close() {
		if (cxy!=null && !Config.isSaved()) {
			if(dialogWantSave() == WSAVE_CANCEL)
				return;
		}
		if (pc!=null)
			pc.close();

		if (jPanelChart!=null) {
			jContentPane.remove(jPanelChart);
			jPanelChart = null;
			this.getJLabelPosition().setText("");
		}
		
		this.jContentPane.add(getJPanelNew(), BorderLayout.CENTER);
		this.repaint();
	}

	/**
	 * This method initializes jMenuHelp	
	 * 	
	 * @return javax.swing.JMenu	
	 */
	private JMenu getJMenuHelp() {
		if (jMenuHelp == null) {
			jMenuHelp = new JMenu();
			jMenuHelp.setText(srb.getString("Help"));
			jMenuHelp.add(this.getJMenuItemAbout());
		}
		return jMenuHelp;
	}

/**
	 * This method initializes jMenuItemAbout	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getJMenuItemAbout() {
		if (jMenuItemAbout == null) {
			jMenuItemAbout = new JMenuItem();
			jMenuItemAbout.setText(srb.getString("About"));
			jMenuItemAbout.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					about();
				}
			});
		}
		return jMenuItemAbout;
	}

	/**
	 * Dialog s informaci o aplikaci.
	 */
	public void about() {
		JOptionPane.showMessageDialog(this, new URLLabel( 
			  Config.appName + 
			  "<br><br>(c) 2007 Example Author"+
			  "<br>Check new version: " ,"http://www.vendor.example"));
		
	}
	
	/**
	 * This method initializes jMenuItemOpen	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getJMenuItemOpen() {
		if (jMenuItemOpen == null) {
			jMenuItemOpen = new JMenuItem();
			jMenuItemOpen.setText(srb.getString("Open"));
			jMenuItemOpen .addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					fileOpen();
		        }
			});
		}
		return jMenuItemOpen;
	}

	private JMenuItem getJMenuItemExample1() {
		if (jMenuItemExample1 == null) {
			jMenuItemExample1 = new JMenuItem();
			jMenuItemExample1.setText(srb.getString("Example1"));
			jMenuItemExample1.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					example1();
		        }
			});
		}
		return jMenuItemExample1;
	}

	
	private JMenuItem getJMenuItemPortList() {
		if (jMenuItemPortList == null) {
			jMenuItemPortList = new JMenuItem();
			jMenuItemPortList.setText(srb.getString("PortList"));
			jMenuItemPortList.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					portList();
		        }
			});
		}
		return jMenuItemPortList;
	}

	protected void portList() {
		String ports = SerialTerminal.portList();
		JOptionPane.showMessageDialog(this,	"ports: \n" + ports);
	}


	/**
	 * Položky menu s posledně použitými soubory.
	 * @param i - 0-4 index
	 * @return
	 */
	private JMenuItem getJMenuItemOpen(final int i, final String fname) {
		if (jMenuItemOpenA[i] == null) {
			jMenuItemOpenA[i] = new JMenuItem();
			jMenuItemOpenA[i].setText(""+(i+1)+" "+fname);
			jMenuItemOpenA[i] .addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					fileOpen(fname);
		        }
			});
		}
		return jMenuItemOpenA[i];
	}

	/**
	 * This method initializes jMenuItemNew	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getJMenuItemNew() {
		if (jMenuItemNew == null) {
			jMenuItemNew = new JMenuItem();
			jMenuItemNew.setText(srb.getString("New"));
			jMenuItemNew .addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					newChart();
		        }
			});
		}
		return jMenuItemNew;
	}

	/**
	 * This method initializes jMenuItemChangeLength	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getJMenuItemChangeLength() {
		if (jMenuItemChangeLength == null) {
			jMenuItemChangeLength = new JMenuItem();
			jMenuItemChangeLength.setText(srb.getString("Changelength")); 
			jMenuItemChangeLength .addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					changeLength();
		        }
			});
		}
		return jMenuItemChangeLength;
	}

	/**
	 * This method initializes jMenuItemBackground	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getJMenuItemBackground() {
		if (jMenuItemBackground == null) {
			jMenuItemBackground = new JMenuItem();
			jMenuItemBackground.setText(srb.getString("Background"));
			jMenuItemBackground.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					setBackgroundMusic();
		        }
			});
		}
		return jMenuItemBackground;
	}

	/**
	 * This method initializes jMenuItemStimSound	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getJMenuItemStimSound() {
		if (jMenuItemStimSound == null) {
			jMenuItemStimSound = new JMenuItem();
			jMenuItemStimSound.setText(srb.getString("StimSound"));
			jMenuItemStimSound.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					setStimSound();
		        }
			});
		}
		return jMenuItemStimSound;
	}


	protected void setBackgroundMusic() {
		if (slmd==null) {
			slmd = new DialogSelectListMusic(this, true, Config.listMP3Files);
		}
		Tools.centerDialog(slmd, this);
		slmd.setModal(true);
		slmd.setVisible(true);
		if (slmd.isOK && cxy!=null && slmd.jCheckBoxSuitSession.isSelected()) {
			cxy.setNewSize(slmd.lfm.getSizeInSec());
		}
	}

	protected void setStimSound() {
		if (slsd==null) {
			slsd = new DialogSelectListSounds(this, true, Config.listStimSoundsFiles);
		}
		Tools.centerDialog(slsd, this);
		slsd.setModal(true);
		slsd.setVisible(true);
		if (slsd.isOK) {
		}
	}

	
	
	/**
	 * Je vytvořen panel pro změnu nastavení délky sezení. Je volána správa pro 
	 * změnu staré délky na novou.
	 * TODO: rewrite
	 */
	protected void changeLength() {
		if (sntd==null) {
			sntd = new DialogSetNewSize(this);
		}
		Tools.centerDialog(sntd, this);
		sntd.setModal(true);
		sntd.setVisible(true);
		if (sntd.isOK && cxy!=null) {
			int time;
			if (sntd.isTime()) 
				time = sntd.getTime();
			else 
				time = 900;
			//TODO: předělat
			cxy.setNewSize(time);
		}
	}

	/**
	 * Vyvolá jednoduchý dialog pro vytvoření nového chartu.
	 */
	public void newChart() {
		Log.logger.log(Level.INFO, "newchart chart = " + chart);
		
		DialogTime time = new DialogTime(this);
		Tools.centerDialog(time, this);
		time.setModal(true);
		time.setVisible(true);
		if (!time.isOK)
			return;
		
		int size;
		if (time.isTime()) {
			size = 60 * time.getTime();
		} else {
			size = 60 * 15;
		}
					
			
		if (cxy!=null && !Config.isSaved()) {
			if (dialogWantSave() == WSAVE_CANCEL)
				return;
		}
		
		cxy = new XYChartManager(this, avsModel.getDataxy());

		Config.setSaved(false);
		
		chart = cxy.createCombinedChart(size, time.getFr());

		if (jPanelChart!=null) {
			jContentPane.remove(jPanelChart);
			jPanelChart = null;
			this.getJLabelPosition().setText("");
		}
		
		getJPanelChart();
	}


	/**
	 * This method initializes jMenuItemGenerate	
	 * 	
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getJMenuItemGenerate() {
		if (jMenuItemGenerate == null) {
			jMenuItemGenerate = new JMenuItem();
			jMenuItemGenerate.setText(srb.getString("Generate"));
			jMenuItemGenerate.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					generateData();
				}
			});
		}
		return jMenuItemGenerate;
	}

	/**
	 * This method initializes jMenuItemPlay	
	 * 	
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getJMenuItemPlay() {
		if (jMenuItemPlay == null) {
			jMenuItemPlay = new JMenuItem();
			jMenuItemPlay.setText(srb.getString("Play"));
			jMenuItemPlay.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					playData(null);
				}
			});
		}
		return jMenuItemPlay;
	}

	
	
	void setConfig() {
		this.config.put("locale", Config.locale);
		int width = this.getSize().width;
		int height = this.getSize().height;
		config.put("fw", Integer.valueOf(width).toString());
		config.put("fh", Integer.valueOf(height).toString());
		
		int x = this.getLocation().x;
		int y = this.getLocation().y;
		config.put("lx", Integer.valueOf(x).toString());
		config.put("ly", Integer.valueOf(y).toString());
		
		int index=0;
		for (String s : recentlyList) {
			config.put("rFName" + index++, s);
		}

		Iterator iterator = Config.listMP3Files.iterator();
		Log.logger.log(Level.INFO, Config.listMP3Files.toString());
		index=0;
		while (iterator.hasNext()) {
			String fname = ((File) iterator.next()).getAbsolutePath();
			config.put("bFName" + index++, fname);
		}
		config.remove("bFName" + index);

		iterator = Config.listStimSoundsFiles.iterator();
		Log.logger.log(Level.INFO, Config.listStimSoundsFiles.toString());
		index=0;
		while (iterator.hasNext()) {
			String fname = ((File) iterator.next()).getAbsolutePath();
			config.put("ssFName" + index++, fname);
		}
		config.remove("ssFName" + index);
		config.put("currentPath", Config.currentPathAVS);
		config.put("currentPathMP3", Config.currentPathMP3);
		
	}
	
	/**
	 * Pokud jsou v konfiguraci získány údaje o rozměrech a pozici okna, 
	 * jsou použity. Jinak je okno vytvořeno v centru a s rozměry 3/4 * rozměr.<br>
	 * TODO: dořešit Window.MAXIMIZED_BOTH a nastavovt když minula. 
	 */
	void centerFrame(JFrame f) {
		Toolkit kit = Toolkit.getDefaultToolkit();
		int w, h, lx, ly;
		try {
			w = Integer.parseInt((String)config.get("fw"));
			h = Integer.parseInt((String)config.get("fh"));
			lx = Integer.parseInt((String)config.get("lx"));
			ly = Integer.parseInt((String)config.get("ly"));
		} catch (Exception e) {
			Log.logger.log(Level.INFO, "Spatny data");
			// použít výchozí hodnoty
			Dimension screenSize = kit.getScreenSize();
			w = (int)(screenSize.getWidth()*3.0/4.0);
			h = (int)(screenSize.getHeight()*3.0/4.0);
			lx = (int)(screenSize.getWidth() - w)/2;
			ly = (int)(screenSize.getHeight() - h)/2;

			this.setConfig();
			
		}
		f.setSize(w, h);
		f.setLocation(lx, ly);
	}

	/**
	 * Call XYChartManager to generate data.
	 */
	public void generateData() {
		if (cxy!=null)
			cxy.generateData();
	}


	/**
	 * Spustí dialog přehrávání. Pokud není otevřen žádný záznam, otevře se příklad.
	 */
	public void playData(Channel c) {
		
		if (cxy==null) {
			fileOpen("./examples/relax25.avs");
		}

		if (cxy!=null) {
			if (pc==null)
				pc = new PlayControl(avsModel.getDataxy());
				
			Tools.centerDialog(pc.getPlayDialog(), this);	
			pc.startDialog(avsModel.getDataxy());
		}
	}

	
	/**
	 * Otevře AVS soubor vybraný v dialogu.
	 */
	private void fileOpen() {
		fileOpen((String)null);
	}

	/**
	 * Otevře AVS soubor a zobrazí jeho graf.
	 * @param avsFile - filename. if null then fileopen dialog.
	 */
	public void fileOpen(String avsFile) {
		if (cxy!=null && !Config.isSaved())
			if (dialogWantSave() == WSAVE_CANCEL)
				return;
		File file=null;
		if (avsFile==null) {
			JFileChooser fc2 = new JFileChooser(Config.currentPathAVS);
			fc2.addChoosableFileFilter(new AVSFileFilter());
			int returnVal = fc2.showOpenDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				file = fc2.getSelectedFile();
				if (!Config.currentPathAVS.equals(file.getParent()))
					Config.currentPathAVS = file.getParent();
				
			}
		}
		else {
			file = new File(avsFile);
			if (!file.exists())
				file = null;
		}
		
		if(file == null) {
			Object[] options = { srb.getString("OK") };
			JOptionPane.showOptionDialog(
					this,
					Config.getSrb().getString("FileNotFound") + " " + avsFile,
					srb.getString("FileNotFound"),
					JOptionPane.DEFAULT_OPTION,
					JOptionPane.INFORMATION_MESSAGE,
					null,
					options,
					options[0]);
		} else {
			if (jPanelChart!=null) {
				jContentPane.remove(jPanelChart);
				jPanelChart = null;
				this.getJLabelPosition().setText("");
			}
			
			this.avsModel.getDataxy().open(file);
			if (cxy==null)
				cxy = new XYChartManager(this, avsModel.getDataxy());
			else
				cxy.setDataxy(avsModel.getDataxy());
			
			chart = cxy.createCombinedChart();
			Log.logger.log(Level.INFO, "chart = " + chart);
			insert2RList(file.getAbsolutePath());

			// TODO: podle toho co je v title typ filename
			cxy.getJfc().setTitle(file.getName());
			
			getJPanelChart();
			cxy.refresh();
			repaint();
			changeTitle();
		}
	}
	

	
	/**
	 * Otevře ukázkový soubor.
	 */
	protected void example1() {
		fileOpen("./examples/relax25.avs");
	}


	/**
	 * Vloží soubor do seznamu posledních použitých souborů na pozici 0. </br>
	 * Pokud už v seznamu je, je původní položka odstraněna.
	 * @param rcf - najímaný/ukládaný soubor.
	 */
	private void insert2RList(String rcf) {
		// nerekurentnost
		for (String s : recentlyList) {
			if (s.equals(rcf)) {
				recentlyList.remove(s);
				break;
			}
		}
		recentlyList.add(0, rcf);
	}

	
	/**
	 * TODO: Dialog fchooser
	 */
	private void fileImport() {
	}

	
	/**
	 * Dialog s by se zeptán zdali chce soubor uložit. 
	 * 0 --> JOptionPane.YES_OPTION --> save
	 * 1 --> JOptionPane.NO_OPTION
	 * 2 --> JOptionPane.CANCEL_OPTION
	 */
	private int dialogWantSave() {
		Object[] options = { srb.getString("Yes"), srb.getString("No"), srb.getString("Cancel") };
		int n = JOptionPane.showOptionDialog(
				this,
				srb.getString("Qwanttosave"),
				srb.getString("QSave"),
				JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				null,
				options,
				options[1]);
		if (n == JOptionPane.CLOSED_OPTION)
			n = WSAVE_CANCEL;
		if(n == 0) { // 0: YES, 1: NO, 2: CANCEL
			fileSave(false);
			if (!Config.isSaved())
				n = WSAVE_CANCEL;
		}
		return n;
	}

	/**
	 * TODO: rozdělit na fileSave a savefileAs
	 * default je nyní savefile.
	 */
	private void fileSave(boolean savefileAs){
		if (cxy==null)
			return;
		if (!savefileAs &&  Config.getFile()!=null) {
			// A file that could not be written leaves the chart unsaved.
			if (cxy.save(Config.getFile()) == null)
				return;
		} else {
			JFileChooser fc = new JFileChooser(Config.currentPathAVS);
			fc.setFileFilter(new AVSFileFilter());

			if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
				String saved = cxy.save(fc.getSelectedFile());
				if (saved == null)
					return;
				insert2RList(saved);
				Config.currentPathAVS = fc.getSelectedFile().getParent();
			} else {
				return;
			}
			setJMenuBar(getJJMenuBar());
		}
		Config.setSaved(true);
		changeTitle();
	}


	private void fileSaveTxt(){
		if (cxy==null)
			return;
		cxy.saveTxt(Config.getFile());
	}

	
	/**
	 * This method initializes jMenuItemSave	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getJMenuItemSave() {
		if (jMenuItemSave == null) {
			jMenuItemSave = new JMenuItem();
			jMenuItemSave.setText(srb.getString("Save"));
			jMenuItemSave.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					fileSave(false);
		        }
			});
		}
		return jMenuItemSave;
	}

	/**
	 * This method initializes jMenuItemSaveTxt	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getJMenuItemSaveTxt() {
		if (jMenuItemSaveTxt == null) {
			jMenuItemSaveTxt = new JMenuItem();
			jMenuItemSaveTxt.setText(srb.getString("Save TXT"));
			jMenuItemSaveTxt.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					fileSaveTxt();
		        }
			});
		}
		return jMenuItemSaveTxt;
	}

	/**
	 * This method initializes jMenuItemSaveAs	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getJMenuItemSaveAs() {
		if (jMenuItemSaveAs == null) {
			jMenuItemSaveAs = new JMenuItem();
			jMenuItemSaveAs.setText(srb.getString("SaveAs"));
			jMenuItemSaveAs.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					fileSave(true);
		        }
			});
		}
		return jMenuItemSaveAs;
	}
	
/**
	 * This method initializes jMenuItemExit	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getJMenuItemExit() {
		if (jMenuItemExit == null) {
			jMenuItemExit = new JMenuItem();
			jMenuItemExit.setText(srb.getString("Exit"));
			jMenuItemExit.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					closing(null);
		        }
			});
		}
		return jMenuItemExit;
	}

	/**
	 * Vyvolá dialog s výzvou zdali skutečně chce zavřít aplikaci.
	 */
	public boolean isExit() {
		Object[] options = { srb.getString("Yes"), srb.getString("No") };
		int n = JOptionPane.showOptionDialog(
				this,
				srb.getString("QReallyQuit"),
				srb.getString("Quit"),
				JOptionPane.DEFAULT_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				null,
				options,
				options[1]);
		if(n == 0) { // YES, NO
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * This method initializes jPanelChart	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelChart() {
		if (jPanelChart == null) {
			
			if (chart==null)
				return null;
			
			ChartPanel chartPanel = null;

			chartPanel = new ChartPanel(chart, true, true, true, false, true);
			cxy.chartPanel = chartPanel;
			cxy.avsEdit = this;
			chartPanel.setMouseZoomable(false);
			//vlastní menu
 			chartPanel.setPopupMenu(new JPopupAVS(cxy));
			chartPanel.addMouseListener(cxy);
			chartPanel.addMouseMotionListener(cxy);
			jPanelChart = chartPanel;
			chartPanel.setMaximumDrawHeight(MAXIMUM_HEIGHT+100);
			chartPanel.setMaximumDrawWidth(MAXIMUM_WIDTH+100);
			setMaximumSize(new Dimension(MAXIMUM_HEIGHT, MAXIMUM_WIDTH));
			
			if(jPanelNew!=null) {
				jContentPane.remove(jPanelNew);
			}
			jContentPane.add(getJPanelChart(), BorderLayout.CENTER);

			this.setContentPane(jContentPane);
			this.setVisible(true);
		}
			
		return jPanelChart;
	}

	/**
	 * This method initializes jPanelNew	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelNew() {
		if (jPanelNew == null) {
			studioApp = new StudioApp(avsModel);
			jPanelNew = new JPanel();
			jButtonNew = new JButton(srb.getString("CreateNewSession"));
			jButtonNew.setPreferredSize(new Dimension(180, 180));
			jButtonNew.addActionListener(new java.awt.event.ActionListener(){
				public void actionPerformed(ActionEvent e) {
					newChart();
				} });
			jPanelNew.add(jButtonNew,BorderLayout.CENTER );
			jContentPane.add(jPanelNew, BorderLayout.CENTER);
		
		}
		return jPanelNew;
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			jLabelPosition = new JLabel();
			jLabelPosition.setText(srb.getString(""));
			jPanel = new JPanel();
			jPanel.add(jLabelPosition, null);
		}
		return jPanel;
	}
	
	
	/**
	 * This method initializes jToolBar	
	 * 	
	 * @return javax.swing.JToolBar	
	 */
	private JToolBar getJToolBar() {
		if (jToolBar == null) {
			jToolBar = new JToolBar();
			jToolBar.setRollover(false);
			jToolBar.setFloatable(false);
			jToolBar.setName("jToolBar");
			ImageIcon icon = new ImageIcon("./icons/playico.png");
			jButtonPlay = new JButton();
			jButtonPlay.setIcon(icon);
			jButtonPlay.setText("");
			jButtonPlay.setName("jButtonPlay");
			jButtonPlay.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
 					playData(null);
				}
			});
			jToolBar.add(jButtonPlay);
		}
		return jToolBar;
	}

	/**
	 * @param args
	 */
	public static void main(String[] args) {
		JChartAVSEdit chartAVSEditor = new JChartAVSEdit();
		chartAVSEditor.setVisible(true);
	}
	
	public JChartAVSEdit(){
		start();
	}

	
	/**
	 * Obecné konstruktory pro start.
	 */
	public void start() {
		//tracing log to file
		File fileLog = new File("avs.log");
		PrintStream out;
		try {
			FileOutputStream fos = new FileOutputStream(fileLog);
			out = new PrintStream(fos);
			if(!isDebug) {
				System.setOut(out);
				System.setErr(out);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		
		String libpath = System.getProperty("java.library.path");
		Log.logger.log(Level.INFO,libpath);
		Config.setConfig(this.config);
		Config.setSaved(true);
		Config.setChangeTitle(this);
		Config.setActualFrame(this);
		Log.logger.log(Level.INFO, "config:" + Config.config.toString());

		//Nejpoužívanější soubory
		for(int i=0; i<MAX_FNAMES; i++){
			String fname = config.getProperty("rFName" + i);
			if(fname ==null)
				break;
			recentlyList.add(fname);
		}

		//Prefedined playbacklist
		for(int i=0; i<MAX_FBNAMES; i++){
			String fname = config.getProperty("bFName" + i);
			if(fname ==null)
				break;
			Config.listMP3Files.add(new File(fname));
		}

		//Prefedined StimSounds
		for(int i=0; i<MAX_FBNAMES; i++){
			String fname = config.getProperty("ssFName" + i);
			if(fname ==null)
				break;
			Config.listStimSoundsFiles.add(new File(fname));
		}
		
		//Current Puth
		Config.currentPathAVS = config.getProperty("currentPath");
		if (Config.currentPathAVS==null)
			Config.currentPathAVS = "";
		Config.currentPathMP3 = config.getProperty("currentPathMP3");
		if (Config.currentPathMP3==null)
			Config.currentPathMP3 = "";
		
		this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		this.initialize();
		
		new Versionchecker(this, jLabelPosition, 
				"version.php",
				"update.exe").start();

		
	}
	
	/**
	 * Konstruktor pro převzetí <code>Zobrazu()</code> y[] a jeho vstupní formát. 
	 * @param z
	 */
	public JChartAVSEdit(Zobraz z) {
		Config.setConfig(this.config);
		this.initialize();
		cxy = new XYChartManager(this, this.avsModel.getDataxy());
		chart = cxy.createCombinedChart(10, 20);
		this.getJPanelChart();
		
		cxy.importZZ(z);
	}


	public JChartAVSEdit(String bahh){
		if(bahh.equals("debug"))
			isDebug = true;
		start();
		if (!bahh.equals("debug"))
			fileOpen(bahh);
	}
	
	
	public JChartAVSEdit(boolean bs) {
		isDebug = bs;
		start();
	}

	


	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.addWindowListener(new java.awt.event.WindowAdapter() { 
			public void windowClosing(java.awt.event.WindowEvent e) {    
				closing(e);
			}
		});
		this.setPreferredSize(new java.awt.Dimension(600,600));
		this.setMaximumSize(new java.awt.Dimension(MAXIMUM_WIDTH,MAXIMUM_HEIGHT));
		this.setBounds(new java.awt.Rectangle(30,59,600,600));
		this.setJMenuBar(this.getJJMenuBar());
		this.setJToolBar(this.getJToolBar());
		this.getJPanel();
		this.setIconImage(new ImageIcon("avseditor.png").getImage());
		this.setContentPane(getJContentPane());
		this.changeTitle();
	    this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
	    this.centerFrame(this);
	}

	public void changeTitle (){
		this.setTitle(srb.getString(Config.getAppName() + " - " +Config.getTitle()));
	}

	public void windowActivated(WindowEvent arg0) {
	}

	public void windowClosed(WindowEvent arg0) {
	}

	public void windowDeactivated(WindowEvent arg0) {
	}

	public void windowDeiconified(WindowEvent arg0) {
	}

	public void windowIconified(WindowEvent arg0) {
	}

	public void windowOpened(WindowEvent arg0) {
	}

	/**
	 * Uloží konfiguraci a ukončí aplikaci; neuložený záznam nabídne k uložení.
	 * @param we událost okna, při ukončení z menu null
	 */
	public void closing(java.awt.event.WindowEvent we) {
		if (!Config.isSaved() && this.jPanelChart!=null)
			if (dialogWantSave() == WSAVE_CANCEL)
				return;
			Log.logger.log(Level.INFO,"closing");
			setConfig();
			try {
				// zápis config
				config.store(new FileOutputStream("config.properties"),"comments");
			} catch (Exception e1) {
				e1.printStackTrace();
				System.out.println("config = " + Config.config);
			}

			// Provedení aktualizace uzavřením aplikace!
			if(Config.isUpdate) {
				try {
					Runtime.getRuntime().exec(new String[] {
							System.getProperty("user.dir") + "\\" + "update.exe" });
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			

			if (pc!=null)
				pc.close();

		System.exit(0);			
	}
	
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());

			this.getJPanelNew();

			jContentPane.add(getJPanel(), BorderLayout.SOUTH);
			jContentPane.add(getJToolBar(), BorderLayout.NORTH);
		}
		return jContentPane;
	}

	public JLabel getJLabelPosition() {
		return jLabelPosition;
	}

	public void setJLabelPosition(JLabel jLabelPosition) {
		this.jLabelPosition = jLabelPosition;
	}

	/**
	 * @param toolBar the toolBar to set
	 */
	public void setJToolBar(JToolBar toolBar) {
		this.jToolBar = toolBar;
	}

	public void fileOpen(String avsFile, JPanel jPanelChart2) {
	}

	public JFrame getFrame() {
		return this;
	}



	public boolean v2upload(Channel channel, UploadTo upload) {
		return true;
	}

	public void fileOpen(Channel channel) {
	}

	public void setMenu(int mark) {
	}

	public boolean generate4Victory2(Channel channel) {
		return isDebug;
	}

}
