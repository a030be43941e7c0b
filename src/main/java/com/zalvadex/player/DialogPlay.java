/*
 * Builds and lays out a fixed-size Swing dialog with player controls and forwards every user
 * action to an InterfacePlay handler given to the constructor. initComponents creates all widgets,
 * sets their starting values, attaches listeners and arranges them with nested GroupLayouts. The
 * controls are: glasses connection, sound/light/music toggles and sliders, RGB intensity bars,
 * polarity radios, a file list, an info text area, and play/stop/pause/help/exit buttons. Each
 * listener calls a small private method that checks the handler for null before delegating, so the
 * dialog also runs with no handler, as main does. Most widgets are public fields, so a class
 * holding the dialog can read and update them directly.
 */
package com.zalvadex.player;

import zenbevo.URLLabel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;

public class DialogPlay extends JDialog{
	/**
	 * JDialog is Serializable, so a fixed ID keeps the serialized form stable across recompiles of
	 * this class.
	 */
	private static final long serialVersionUID = -4996538648446829313L;

	/**
	 * Receives every forwarded user action. It is null while initComponents runs and stays null
	 * when main passes null, which is why each forwarding method tests it first.
	 */
	private InterfacePlay handlerControlPlay=null;
	
	/**
	 * These widget fields are public, so code outside the dialog can change labels, sliders, bars
	 * and buttons after construction; the private ones are reached only from inside this class.
	 */
	public  ButtonGroup buttonGroupPolarity;
	private  JButton jButtonExit;
	private  JButton jButtonHelp;
	public  JButton     jButtonPause;
	public  JButton     jButtonPlay;
	public  JButton     jButtonSearch;
	private  JButton jButtonStop;
	public  JCheckBox jCheckBoxLight;
	public  JCheckBox jCheckBoxMusic;
	public  JCheckBox jCheckBoxSound;
	private  JLabel jLabel6;
	public  JLabel jLabelAVSName;
	public  JLabel jLabelDescribeGlasses;
	public  JLabel jLabelInfoGlasses;
	public  JLabel jLabelLight;
	public  JLabel jLabelMusic;
	private  JLabel jLabelPictureGlasses;
	public  JLabel jLabelRGB;
	public  JLabel jLabelTime;
	public  JLabel jLabelVolume;
	public  JList jListFiles;
	public  JPanel  jPanelPolarity;
	public  JScrollPane jScrollPaneFiles;
	
	
	public  JSlider jSliderLight;
	public  JSlider jSliderMusicVolume;
	public  JSlider jSliderVolume;
	
	
	/**
	 * The three GSR buttons are created disabled, and each one disables itself again after a
	 * click.
	 */
	private JButton btnGsr3;
	private JButton btnGsr2;
	private JButton btnGsr1;
	/**
	 * initComponents runs before the handler is stored, so any event fired while the widgets are
	 * being built finds handlerControlPlay null and is dropped.
	 */
	public DialogPlay(java.awt.Frame parent, boolean modal,
			InterfacePlay ip) {
		super(parent, modal);
		initComponents();
		handlerControlPlay=ip;
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {
		this.buttonGroupPolarity = new ButtonGroup();
		this.jButtonPlay = new JButton();
		// The stop button is created through its setter, and the layouts below fetch it through
		// getjButtonStop, so they place whatever button the field holds at that moment.
		this.setjButtonStop(new JButton());
		this.jButtonPause = new JButton();
		this.jProgressBar = new JProgressBar();
		this.jLabelTime = new JLabel();
		this.jPanelGlasses = new JPanel();
		jLabelPictureGlasses = new JLabel();
		this.jLabelInfoGlasses = new JLabel();
		this.jLabelDescribeGlasses = new JLabel();
		this.jLabel6 = new URLLabel("text", "http://www.player-vendor.example");
		this.jButtonSearch = new JButton();
		this.jCheckBoxSound = new JCheckBox();
		this.jCheckBoxLight = new JCheckBox();
		this.jCheckBoxMusic = new JCheckBox();
		this.jSliderVolume = new JSlider();
		this.jLabelVolume = new JLabel();
		this.jPanelInfo = new JPanel();
		this.jScrollPaneInfo = new JScrollPane();
		this.jTextAreaInfo = new JTextArea();
		this.jLabelAVSName = new JLabel();
		this.jScrollPaneFiles = new JScrollPane();
		this.jListFiles = new JList();
		this.jButtonExit = new JButton();
		this.jButtonHelp = new JButton();
		this.jSliderMusicVolume = new JSlider();
		this.jLabelMusic = new JLabel();
		this.jSliderLight = new JSlider();
		this.jLabelLight = new JLabel();
		this.jPanelRGB = new JPanel();
		this.jProgressBarRed = new JProgressBar();
		this.jLabelRGB = new JLabel();
		this.jProgressBarGreen = new JProgressBar();
		this.jProgressBarBlue2 = new JProgressBar();		
		this.jPanelPolarity = new JPanel();
		this.jRadioButtonPolarityCC = new JRadioButton();
		this.jRadioButtonPolarityCA = new JRadioButton();
		this.jRadioButtonRGB= new JRadioButton();
		// Unlike the other two polarity radios, this one gets an inline listener, but it ends in
		// the same changePolarity call. A ButtonModel fires ChangeEvents on rollover, arm and
		// press as well as selection, so the handler can receive many events without any change in
		// polarity.
		this.jRadioButtonRGB.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				// This listener is attached before the constructor assigns the handler, so the
				// null check is what keeps build-time events harmless.
				if(handlerControlPlay!=null)
					handlerControlPlay.changePolarity(evt);
			}
		});

		// With DISPOSE_ON_CLOSE, closing the window disposes it, and that fires windowClosed,
		// which is the event formWindowClosed listens for.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		
		
		setTitle("AVS Player");
		// Together with the lines that follow, this fixes the dialog's title, colour, name and
		// size policy; setResizable(false) means the size computed by pack at the end is the size
		// the user gets.
		setForeground(new java.awt.Color(255, 0, 0));
		setIconImage(null);
		setName("Form");
		setResizable(false);
		 // Only windowClosed is handled, so the handler is told to exit after the dialog has
		 // already been disposed, not when closing is first requested.
		 addWindowListener(new java.awt.event.WindowAdapter() {
		            @Override
					public void windowClosed(java.awt.event.WindowEvent evt) {
		                 formWindowClosed(evt);
		            }
		 });
		
		 jButtonPlay.setAction(null);
		 // Each icon path is absolute on the classpath; getResource returns null if the image is
		 // missing, so these resources must be packaged with the class.
		 jButtonPlay.setIcon(new ImageIcon(DialogPlay.class.getResource("/com/zalvadex/avsstudio/view/resources/play.png")));
		 // Gives the play button a 50 x 50 floor; linkSize later makes stop and pause match its
		 // width.
		 jButtonPlay.setMinimumSize(new java.awt.Dimension(50, 50));
		 jButtonPlay.setName("jButtonPlay");
		 jButtonPlay.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
					jButtonPlayActionPerformed(evt);
				}
		});
		 	// The stop button is always reached through getjButtonStop here, so it works on the
		 	// same object the setter stored.
		 	getjButtonStop().setAction(null);		 	
		 	getjButtonStop().setIcon(new ImageIcon(getClass().getResource("/com/zalvadex/avsstudio/view/resources/stop.png")));
		 	getjButtonStop().setToolTipText("nefunkcni v teto verzi");
		 	getjButtonStop().setName("jButtonStop");
		 	getjButtonStop().addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
					jButtonStopActionPerformed(evt);
				}
		});
		 jButtonPause.setIcon(new ImageIcon(getClass().getResource("/com/zalvadex/avsstudio/view/resources/pause.png"))); // NOI18N
		 jButtonPause.setToolTipText("pause");
		 jButtonPause.setName("jButtonPause");
		 jButtonPause.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButtonPauseActionPerformed(evt);
			}
		});

		 jProgressBar.setName("jProgressBar");
		 
		 
		 jLabelTime.setText("0:52 min / 10:00 min"); // NOI18N
		 jLabelTime.setName("jLabelTime");
		 
		 
		 //connection glasses
		 jPanelGlasses.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(0, 0, 0), 1, true));
		 jPanelGlasses.setName("jPanelGlasses");
		 jLabelPictureGlasses.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/zalvadex/avsstudio/view/resources/glasses.jpg"))); // NOI18N
		 jLabelPictureGlasses.setName("jLabelPictureGlasses");

		 jLabelInfoGlasses.setText("Brýle nejsou připojené - pujde jenom zvuk");
		 jLabelInfoGlasses.setName("jLabelGlassesInfo");

		 jLabelDescribeGlasses.setText("Adaptér pro připojení USB rozhraní k brýlím");
		 jLabelDescribeGlasses.setName("jLabelDescribeGlasses");

		 jLabel6.setFont(new java.awt.Font("DejaVu Sans", 0, 18));		 
		 jLabel6.setForeground(new java.awt.Color(0, 0, 255));
		 jLabel6.setText("www.player-vendor.example");
		 jLabel6.setName("jLabel6");

		 jButtonSearch.setText("Search glasses");
		 jButtonSearch.setName("jButtonSearch");
		 jButtonSearch.addActionListener(new java.awt.event.ActionListener() {
		 			public void actionPerformed(ActionEvent evt) {
		 				jButtonSearchActionPerformed(evt);
		 			}
		 });
		 
		 
		// The GSR buttons start disabled; a click calls the matching showGsr method, which asks
		// the handler for that view and disables the button again.
		btnGsr3 = new JButton("GSR3");
		btnGsr3.setEnabled(false);
		btnGsr3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogPlay.this.showGsr3();
				
			}
		});
		btnGsr2 = new JButton("GSR2");
		btnGsr2.setEnabled(false);
		btnGsr2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogPlay.this.showGsr2();
			}
		});
		btnGsr1 = new JButton("GSR1");
		btnGsr1.setEnabled(false);
		btnGsr1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogPlay.this.showGsr1();
			}
		});
		

		// Horizontally the glasses panel has two rows. The first holds the info label, then a
		// stretchable gap (preferred 359, up to Short.MAX_VALUE) that pushes GSR1–GSR3 to the
		// right edge. The second holds the picture, the description label stacked over jLabel6,
		// and a gap (preferred 290) that pushes the search button right.
		GroupLayout gl_jPanelGlasses = new GroupLayout(jPanelGlasses);
		gl_jPanelGlasses.setHorizontalGroup(
				gl_jPanelGlasses.createParallelGroup(Alignment.LEADING)
					.addGroup(gl_jPanelGlasses.createSequentialGroup()
						.addContainerGap()
						.addGroup(gl_jPanelGlasses.createParallelGroup(Alignment.LEADING)
							.addGroup(gl_jPanelGlasses.createSequentialGroup()
								.addComponent(jLabelInfoGlasses)
								.addPreferredGap(ComponentPlacement.RELATED, 359, Short.MAX_VALUE)
								.addComponent(btnGsr1)
								.addPreferredGap(ComponentPlacement.RELATED)
								.addComponent(btnGsr2)
								.addPreferredGap(ComponentPlacement.RELATED)
								.addComponent(btnGsr3))
							.addGroup(gl_jPanelGlasses.createSequentialGroup()
								.addComponent(jLabelPictureGlasses)
								.addPreferredGap(ComponentPlacement.RELATED)
								.addGroup(gl_jPanelGlasses.createParallelGroup(Alignment.LEADING)
									.addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
									.addComponent(jLabelDescribeGlasses))
								.addPreferredGap(ComponentPlacement.RELATED, 290, Short.MAX_VALUE)
								.addComponent(jButtonSearch)))
						.addContainerGap())
			);
			// Vertically there are 18 px above and 12 px below. The info label and the GSR buttons
			// share a baseline, and the search button is trailing-aligned with the bottom of the
			// two-row block, so it sits level with the picture and the lower labels.
			gl_jPanelGlasses.setVerticalGroup(
					gl_jPanelGlasses.createParallelGroup(Alignment.TRAILING)
						.addGroup(gl_jPanelGlasses.createSequentialGroup()
							.addGap(18)
							.addGroup(gl_jPanelGlasses.createParallelGroup(Alignment.TRAILING)
								.addComponent(jButtonSearch)
								.addGroup(gl_jPanelGlasses.createSequentialGroup()
									.addGroup(gl_jPanelGlasses.createParallelGroup(Alignment.BASELINE)								
										.addComponent(jLabelInfoGlasses)
										.addComponent(btnGsr3)
										.addComponent(btnGsr2)
										.addComponent(btnGsr1))
									.addPreferredGap(ComponentPlacement.RELATED)
									.addGroup(gl_jPanelGlasses.createParallelGroup(Alignment.TRAILING)
										.addGroup(gl_jPanelGlasses.createSequentialGroup()
											.addComponent(jLabelDescribeGlasses)
											.addPreferredGap(ComponentPlacement.RELATED)
											.addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
										.addComponent(jLabelPictureGlasses))))
							.addGap(12))
				);
			jPanelGlasses.setLayout(gl_jPanelGlasses);
			// The sound box is selected before its listener is attached, so the starting state
			// sends no callback. Later ChangeEvents also come from rollover and press, so
			// changeSoundState must read isSelected rather than assume a toggle.
			jCheckBoxSound.setSelected(true);
			jCheckBoxSound.setText("Zvuk"); // NOI18N
			jCheckBoxSound.setName("jCheckBoxSound");
			jCheckBoxSound.addChangeListener(new javax.swing.event.ChangeListener() {
				public void stateChanged(ChangeEvent evt) {
					jCheckBoxSoundStateChanged(evt);
				}
			});

			// The light box starts checked in the same way, also before its listener exists.
			jCheckBoxLight.setSelected(true);
			jCheckBoxLight.setText("Světlo"); // NOI18N
			jCheckBoxLight.setName("jCheckBoxLight");
			jCheckBoxLight.addChangeListener(new javax.swing.event.ChangeListener() {
				public void stateChanged(ChangeEvent evt) {
					jCheckBoxLightStateChanged(evt);
				}
			});

			// The music box keeps the JCheckBox default of unchecked, so background music starts
			// off while sound and light start on.
			jCheckBoxMusic.setText("Hudba na pozadi"); // NOI18N
			jCheckBoxMusic.setName("jCheckBoxMusic");
			jCheckBoxMusic.addChangeListener(new javax.swing.event.ChangeListener() {
				public void stateChanged(ChangeEvent evt) {
					jCheckBoxMusicStateChanged(evt);
				}
			});

			// A default JSlider spans 0–100, so 95 is near full. The value is set before the
			// listener, so no callback fires at build time. While the knob is dragged,
			// ChangeEvents arrive continuously, and getValueIsAdjusting tells drag steps from the
			// final value.
			jSliderVolume.setPaintLabels(true);
			jSliderVolume.setValue(95);
			jSliderVolume.setName("jSliderVolume");
			jSliderVolume.addChangeListener(new javax.swing.event.ChangeListener() {
				public void stateChanged(ChangeEvent evt) {
					jSliderVolumeStateChanged(evt);
				}
			});

			jLabelVolume.setText("Hlasitost"); // NOI18N
			jLabelVolume.setName("jLabelVolume");

			jPanelInfo.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(0, 0, 0), 1, true));
			jPanelInfo.setName("jPanelInfo");
			jScrollPaneInfo.setName("jScrollPaneInfo");
			// The text area takes the dialog's background and is disabled so the user cannot edit
			// it. The custom disabled-text colour keeps the three info lines readable instead of
			// greyed out.
			jTextAreaInfo.setBackground(getBackground());
			jTextAreaInfo.setColumns(20);
			jTextAreaInfo.setRows(5);
			jTextAreaInfo.setText("Frekvence:10 Hz\nTon:C Oktáva:3\nSkladba: Alexander Blu - May");
			jTextAreaInfo.setDisabledTextColor(new java.awt.Color(28, 23, 19));
			jTextAreaInfo.setEnabled(false);
			jTextAreaInfo.setName("jTextAreaInfo");
			jScrollPaneInfo.setViewportView(jTextAreaInfo);

			javax.swing.GroupLayout jPanelInfoLayout = new javax.swing.GroupLayout(jPanelInfo);
			jPanelInfo.setLayout(jPanelInfoLayout);
			// The info scroll pane fills the bordered panel with container gaps around it,
			// preferring 363 px wide and 96 px tall but free to grow.
			jPanelInfoLayout.setHorizontalGroup(
					jPanelInfoLayout.createParallelGroup(Alignment.LEADING)
						.addGroup(jPanelInfoLayout.createSequentialGroup()
							.addContainerGap()
							.addComponent(jScrollPaneInfo, GroupLayout.DEFAULT_SIZE, 363, Short.MAX_VALUE)
							.addContainerGap())
				);
			jPanelInfoLayout.setVerticalGroup(
					jPanelInfoLayout.createParallelGroup(Alignment.LEADING)
						.addGroup(Alignment.TRAILING, jPanelInfoLayout.createSequentialGroup()
							.addContainerGap()
							.addComponent(jScrollPaneInfo, GroupLayout.DEFAULT_SIZE, 96, Short.MAX_VALUE)
							.addContainerGap())
				);
			jLabelAVSName.setText("relaxace15min.avs"); // NOI18N
			jLabelAVSName.setName("jLabelAVSName");
			jScrollPaneFiles.setName("jScrollPaneFiles");
			jListFiles.setBackground(new java.awt.Color(204, 255, 255));
			// The list model is a fixed array of five strings. getSize returns 5, and getElementAt
			// indexes it directly, so only indices 0–4 are valid. The array is never changed, so
			// the model never fires list-data events.
			jListFiles.setModel(new javax.swing.AbstractListModel() {
				private static final long serialVersionUID = -3447707044078014271L;
				String[] strings = { "relaxace15.avs", "meditace.avs", "Item 3", "Item 4", "Item 5" };
				@Override
				public int getSize() { return strings.length; }
				@Override
				public Object getElementAt(int i) { return strings[i]; }
			});
			jListFiles.setName("jListFiles");
			jScrollPaneFiles.setViewportView(jListFiles);

			jButtonExit.setText("Exit"); // NOI18N
			jButtonExit.setName("jButtonExit");
			// Exit and Help are plain text buttons whose clicks go to jButtonExitActionPerformed
			// and jButtonHelpActionPerformed.
			jButtonExit.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					jButtonExitActionPerformed(evt);
				}
			});
			jButtonHelp.setText("Help"); // NOI18N
			jButtonHelp.setName("jButtonHelp");
			jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					jButtonHelpActionPerformed(evt);
				}
			});
			

			jSliderMusicVolume.setPaintLabels(true);
			// The music slider also uses the default 0–100 range and starts at 80, lower than the
			// volume and light sliders at 95.
			jSliderMusicVolume.setValue(80);
			jSliderMusicVolume.setName("jSliderMusicVolume");
			jSliderMusicVolume.addChangeListener(new javax.swing.event.ChangeListener() {
				public void stateChanged(ChangeEvent evt) {
					jSliderMusicVolumeStateChanged(evt);
				}
			});

			jLabelMusic.setText("Hudba"); // NOI18N
			jLabelMusic.setName("jLabelMusic");
			
			

			jSliderLight.setPaintLabels(true);
			// The light slider starts at 95, set before its listener for the same reason as the
			// volume slider.
			jSliderLight.setValue(95);
			jSliderLight.setName("jSliderLight");
			jSliderLight.addChangeListener(new javax.swing.event.ChangeListener() {
				public void stateChanged(ChangeEvent evt) {
					jSliderLightStateChanged(evt);
				}
			});

			jLabelLight.setText("Světlo"); // NOI18N
			jLabelLight.setName("jLabelLight");
			
			jPanelRGB.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
			jPanelRGB.setName("jPanelRGB");
			
			// Each colour bar uses the default JProgressBar range 0–100, so setValue(80) fills 80%
			// of it. A lighter background and a saturated foreground of one hue show the level,
			// and vertical orientation fills from the bottom.
			jProgressBarRed.setBackground(new java.awt.Color(253,137,151));
			jProgressBarRed.setForeground(new java.awt.Color(255,0,43));
			jProgressBarRed.setOrientation(SwingConstants.VERTICAL);			    
			jProgressBarRed.setToolTipText("kliknutim, zmenite intenzitu barvy");
			jProgressBarRed.setValue(80);
			jProgressBarRed.setName("jProgressBarRed");
			// A click passes the raw MouseEvent to the handler, whose coordinates are relative to
			// the bar, so the handler can turn the click position into a new level.
			jProgressBarRed.addMouseListener(new java.awt.event.MouseAdapter() {
			    @Override
				public void mouseClicked(MouseEvent evt) {
			    	jProgressBarRedMouseClicked(evt);
			    }});

			jLabelRGB.setText("RGB nastaveni"); // NOI18N
			jLabelRGB.setName("jLabelRGB");
			
			jProgressBarGreen.setBackground(new java.awt.Color(214,254,218));
			jProgressBarGreen.setForeground(new java.awt.Color(0,255,0));			
			jProgressBarGreen.setOrientation(SwingConstants.VERTICAL);			    
			jProgressBarGreen.setToolTipText("kliknutim, zmenite intenzitu barvy");
			jProgressBarGreen.setValue(80);
			jProgressBarGreen.setName("jProgressBarGreen");
			jProgressBarGreen.addMouseListener(new java.awt.event.MouseAdapter() {
			    @Override
				public void mouseClicked(MouseEvent evt) {
			    	jProgressBarGreenMouseClicked(evt);
			    }});

			jProgressBarBlue2.setBackground(new java.awt.Color(205, 241, 254));
			jProgressBarBlue2.setForeground(new java.awt.Color(0, 73, 255));
			jProgressBarBlue2.setOrientation(SwingConstants.VERTICAL);			    
			jProgressBarBlue2.setToolTipText("kliknutim, zmenite intenzitu barvy");
			jProgressBarBlue2.setValue(80);
			// Only the blue bar sets an explicit default cursor; red and green inherit theirs from
			// the parent.
			jProgressBarBlue2.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));			
			jProgressBarBlue2.setName("jProgressBarBlue2");
			jProgressBarBlue2.addMouseListener(new java.awt.event.MouseAdapter() {
			    @Override
				public void mouseClicked(MouseEvent evt) {
			    	jProgressBarBlue2MouseClicked(evt);
			    }});
			
			
			// The three bars sit side by side 18 px apart at their preferred widths, under the
			// label. A trailing container gap that can stretch to Short.MAX_VALUE keeps them
			// packed to the left when the panel widens.
			GroupLayout jPanelRGBLayout = new GroupLayout(jPanelRGB);
			jPanelRGB.setLayout(jPanelRGBLayout);
			jPanelRGBLayout.setHorizontalGroup(
				jPanelRGBLayout.createParallelGroup(Alignment.LEADING)
					.addGroup(jPanelRGBLayout.createSequentialGroup()
						.addContainerGap()
						.addGroup(jPanelRGBLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(jLabelRGB)
							.addGroup(jPanelRGBLayout.createSequentialGroup()
								.addComponent(jProgressBarRed, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addGap(18, 18, 18)
								.addComponent(jProgressBarGreen, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addGap(18, 18, 18)
								.addComponent(jProgressBarBlue2, GroupLayout.PREFERRED_SIZE,  GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
			);
			// Vertically the label sits on top, followed by a stretchable gap (preferred 63) and
			// then the three bars, each fixed at 136 px tall.
			jPanelRGBLayout.setVerticalGroup(
				jPanelRGBLayout.createParallelGroup(Alignment.LEADING)
					.addGroup(jPanelRGBLayout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jLabelRGB)
						.addPreferredGap(ComponentPlacement.RELATED, 63, Short.MAX_VALUE)
						.addGroup(jPanelRGBLayout.createParallelGroup(Alignment.LEADING)											
							.addComponent(jProgressBarRed, GroupLayout.PREFERRED_SIZE, 136, GroupLayout.PREFERRED_SIZE)
							.addComponent(jProgressBarGreen, GroupLayout.PREFERRED_SIZE, 136, GroupLayout.PREFERRED_SIZE)
							.addComponent(jProgressBarBlue2, GroupLayout.PREFERRED_SIZE, 136, GroupLayout.PREFERRED_SIZE))
						.addContainerGap())
			);			
		
			jPanelPolarity.setName("jPanel1");
			
			// The ButtonGroup makes the three radios mutually exclusive. CC is selected before its
			// listener is attached, so construction sends no polarity event. Switching from CC to
			// CA deselects CC and selects CA, so changePolarity receives events from both buttons
			// for a single switch.
			buttonGroupPolarity.add(jRadioButtonPolarityCC);
			jRadioButtonPolarityCC.setSelected(true);
			jRadioButtonPolarityCC.setText("Glasses CC"); // NOI18N
			jRadioButtonPolarityCC.setName("jRadioButtonPolarityCC");
			jRadioButtonPolarityCC.addChangeListener(new javax.swing.event.ChangeListener() {
				public void stateChanged(ChangeEvent evt) {
					jRadioButtonPolarityCCStateChanged(evt);
				}
			});
			
			
			buttonGroupPolarity.add(jRadioButtonPolarityCA);
			jRadioButtonPolarityCA.setText("Glasses CA"); // NOI18N
			jRadioButtonPolarityCA.setName("jRadioButtonPolarityCA");
			jRadioButtonPolarityCA.addChangeListener(new javax.swing.event.ChangeListener() {
				public void stateChanged(ChangeEvent evt) {
					jRadioButtonPolarityCAStateChanged(evt);
				}
			});
			
			// The RGB radio joins the same group; its listener was attached when the button was
			// created.
			buttonGroupPolarity.add(jRadioButtonRGB);
			jRadioButtonRGB.setText("Barevne bryle"); // NOI18N
			jRadioButtonRGB.setName("jRadioButtonRGB");
			

		GroupLayout jPanelPolarityLayout = new GroupLayout(jPanelPolarity);
			jPanelPolarity.setLayout(jPanelPolarityLayout);
			// The radios are stacked in one left-aligned column, and a trailing gap of at least
			// 207 px fills the rest of the panel's width.
			jPanelPolarityLayout.setHorizontalGroup(
					jPanelPolarityLayout.createParallelGroup(Alignment.LEADING)
						.addGroup(jPanelPolarityLayout.createSequentialGroup()
							.addGroup(jPanelPolarityLayout.createParallelGroup(Alignment.LEADING)
								.addComponent(jRadioButtonPolarityCC)
								.addComponent(jRadioButtonPolarityCA)
								.addComponent(jRadioButtonRGB))
							.addContainerGap(207, Short.MAX_VALUE))
				);
			jPanelPolarityLayout.setVerticalGroup(
					jPanelPolarityLayout.createParallelGroup(Alignment.LEADING)
						.addGroup(jPanelPolarityLayout.createSequentialGroup()
							.addComponent(jRadioButtonPolarityCC)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(jRadioButtonPolarityCA)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(jRadioButtonRGB))
				);
			
			GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// Horizontally, the main content runs top to bottom as the glasses panel and then a
		// full-width row. That row holds, from left to right: the file name, the play/stop/pause
		// buttons and three label–slider pairs; then the RGB panel; then a 265 px file list. Below
		// it are the full-width progress bar and a bottom row. On the left of that row are the
		// time label, the checkboxes and the polarity panel, and on the right is the info panel
		// with Help and Exit at its lower right.
		layout.setHorizontalGroup(
			layout.createParallelGroup(Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addGroup(layout.createParallelGroup(Alignment.LEADING)
						.addComponent(jProgressBar, GroupLayout.DEFAULT_SIZE, 744, Short.MAX_VALUE)
						.addGroup(layout.createSequentialGroup()
							.addGroup(layout.createParallelGroup(Alignment.LEADING)
								.addComponent(jLabelAVSName)
								.addGroup(layout.createSequentialGroup()
									.addComponent(jButtonPlay, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
									.addGap(18, 18, 18)
									.addComponent(getjButtonStop())
									.addGap(18, 18, 18)
									.addComponent(jButtonPause))
								.addGroup(layout.createSequentialGroup()
									.addGroup(layout.createParallelGroup(Alignment.LEADING)
										.addComponent(jLabelVolume)
										.addComponent(jLabelLight)
										.addComponent(jLabelMusic))
									.addPreferredGap(ComponentPlacement.RELATED)
									.addGroup(layout.createParallelGroup(Alignment.LEADING)
										.addComponent(jSliderVolume, GroupLayout.DEFAULT_SIZE, 266, Short.MAX_VALUE)
										.addComponent(jSliderLight, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 266, Short.MAX_VALUE)
										.addComponent(jSliderMusicVolume, Alignment.TRAILING, 0, 266, Short.MAX_VALUE))))
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(jPanelRGB, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(jScrollPaneFiles, GroupLayout.PREFERRED_SIZE, 265, GroupLayout.PREFERRED_SIZE))
						.addComponent(jPanelGlasses, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addGroup(layout.createSequentialGroup()
							.addGroup(layout.createParallelGroup(Alignment.LEADING)
								.addComponent(jLabelTime)
								.addGroup(Alignment.TRAILING, layout.createSequentialGroup()
									.addGroup(layout.createParallelGroup(Alignment.TRAILING)
										.addComponent(jPanelPolarity, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(jCheckBoxLight, Alignment.LEADING)
										.addGroup(layout.createSequentialGroup()
											.addComponent(jCheckBoxSound)
											.addPreferredGap(ComponentPlacement.RELATED, 131, Short.MAX_VALUE)
											.addComponent(jCheckBoxMusic)))
									.addGap(27, 27, 27)))
							.addGroup(layout.createParallelGroup(Alignment.LEADING)
								.addGroup(layout.createSequentialGroup()
									.addPreferredGap(ComponentPlacement.RELATED, 271, Short.MAX_VALUE)
									.addComponent(jButtonHelp)
									.addGap(35, 35, 35)
									.addComponent(jButtonExit))
								.addGroup(layout.createSequentialGroup()
									.addPreferredGap(ComponentPlacement.RELATED)
									.addComponent(jPanelInfo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))))
					.addContainerGap())
		);
		// linkSize gives play, stop and pause the same width, the largest of their preferred
		// widths, and that width wins over each button's own preferred size.
		layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jButtonPause, jButtonPlay, getjButtonStop()});
		// Vertically the glasses panel is fixed at 109 px. Below it the RGB panel and the column
		// of file list, transport buttons and sliders run side by side, each slider being 40 px
		// tall. A 9 px gap leads to the progress bar. The bottom block uses a non-resizable
		// parallel group, so the info panel with Help/Exit and the time/checkbox/polarity column
		// share one height.
		layout.setVerticalGroup(
			layout.createParallelGroup(Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addComponent(jPanelGlasses, GroupLayout.PREFERRED_SIZE, 109, GroupLayout.PREFERRED_SIZE)
					.addGroup(layout.createParallelGroup(Alignment.LEADING)
						.addGroup(layout.createSequentialGroup()
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(jPanelRGB, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addGroup(layout.createSequentialGroup()
							.addGap(6)
							.addGroup(layout.createParallelGroup(Alignment.LEADING)
								.addComponent(jScrollPaneFiles, GroupLayout.DEFAULT_SIZE, 243, Short.MAX_VALUE)
								.addGroup(layout.createSequentialGroup()
									.addGroup(layout.createParallelGroup(Alignment.TRAILING)
										.addGroup(layout.createSequentialGroup()
											.addComponent(jLabelAVSName)
											.addPreferredGap(ComponentPlacement.RELATED)
											.addGroup(layout.createParallelGroup(Alignment.TRAILING)
												.addComponent(jButtonPlay, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
												.addComponent(getjButtonStop())))
										.addComponent(jButtonPause))
									.addPreferredGap(ComponentPlacement.RELATED)
									.addGroup(layout.createParallelGroup(Alignment.TRAILING)
										.addComponent(jSliderVolume, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
										.addComponent(jLabelVolume))
									.addGap(12)
									.addGroup(layout.createParallelGroup(Alignment.TRAILING)
										.addComponent(jSliderLight, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
										.addComponent(jLabelLight))
									.addPreferredGap(ComponentPlacement.RELATED)
									.addGroup(layout.createParallelGroup(Alignment.TRAILING)
										.addComponent(jSliderMusicVolume, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
										.addComponent(jLabelMusic))))))
					.addGap(9)
					.addComponent(jProgressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addGap(0)
					.addGroup(layout.createParallelGroup(Alignment.LEADING, false)
						.addGroup(Alignment.TRAILING, layout.createSequentialGroup()
							.addComponent(jPanelInfo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addGroup(layout.createParallelGroup(Alignment.BASELINE)
								.addComponent(jButtonHelp)
								.addComponent(jButtonExit)))
						.addGroup(layout.createSequentialGroup()
							.addComponent(jLabelTime)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addGroup(layout.createParallelGroup(Alignment.BASELINE)
								.addComponent(jCheckBoxSound)
								.addComponent(jCheckBoxMusic))
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(jCheckBoxLight)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(jPanelPolarity, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
					.addContainerGap())
		);
		// pack sizes the dialog to the layout's preferred size. Because the dialog is not
		// resizable, this is its final size.
		pack();
	}

	/**
	 * Asks the handler for GSR view 3 and then disables the button, so each enabling of the button
	 * allows one request. Unlike the other forwarding methods, this one calls the handler without
	 * testing it for null.
	 */
	protected void showGsr3() {
		handlerControlPlay.showGsr(3);
		btnGsr3.setEnabled(false);
		
		
	}
	/**
	 * Same pattern as showGsr3, with view number 2.
	 */
	protected void showGsr2() {
		handlerControlPlay.showGsr(2);
		btnGsr2.setEnabled(false);
	}
	/**
	 * Same pattern as showGsr3, with view number 1.
	 */
	protected void showGsr1() {
		handlerControlPlay.showGsr(1);
		btnGsr1.setEnabled(false);
	}

	/**
	 * Forwards the click with its ActionEvent; with no handler it does nothing.
	 */
	private void jButtonPlayActionPerformed(ActionEvent evt) {
		if(handlerControlPlay!=null)
			handlerControlPlay.play(evt);
		
		
	}

	/**
	 * Forwards a stop-button click to stopPlay; the button's enabled state can be read through
	 * isButtonStopEnabled.
	 */
	private void jButtonStopActionPerformed(ActionEvent evt) {
		if(handlerControlPlay!=null)
			handlerControlPlay.stopPlay(evt);
	}

	/**
	 * Forwards a pause-button click to the handler's pause method.
	 */
	private void jButtonPauseActionPerformed(ActionEvent evt) {
		if(handlerControlPlay!=null)
		handlerControlPlay.pause(evt);
		
	}

	/**
	 * Receives every ChangeEvent of the music checkbox, including rollover and press changes, not
	 * just toggles.
	 */
	private void jCheckBoxMusicStateChanged(ChangeEvent evt) {
		if(handlerControlPlay!=null)			
			handlerControlPlay.changeMusicState(evt);
	}

	/**
	 * Forwards sound-checkbox ChangeEvents, under the same rollover and press rule as the music
	 * box.
	 */
	private void jCheckBoxSoundStateChanged(ChangeEvent evt) {
		if(handlerControlPlay!=null)
			handlerControlPlay.changeSoundState(evt);
	}

	/**
	 * Forwards light-checkbox ChangeEvents to changeLightState.
	 */
	private void jCheckBoxLightStateChanged(ChangeEvent evt) {
		if(handlerControlPlay!=null)
			handlerControlPlay.changeLightState(evt);
	}

	/**
	 * Forwards each volume-slider change, including every intermediate value while the knob is
	 * dragged.
	 */
	private void jSliderVolumeStateChanged(ChangeEvent evt) {
		if(handlerControlPlay!=null)
				handlerControlPlay.changeVolumeState(evt);
	}
	/**
	 * Forwards a Help click to the handler, which decides what help to show.
	 */
	private void jButtonHelpActionPerformed(ActionEvent evt) {
		if(handlerControlPlay!=null)
			handlerControlPlay.help(evt);
	}

	/**
	 * Logs only when a handler exists, then passes the button's ActionEvent to exit.
	 */
	private void jButtonExitActionPerformed(ActionEvent evt) {
		if(handlerControlPlay!=null){
			com.zalvadex.common.tools.Log.logger.log(java.util.logging.Level.INFO,
						"PlayControl - exit");
			handlerControlPlay.exit(evt);
		}
	
	}
/*zavola se, kdyz se zavre dialogove okno*/
	private void formWindowClosed(java.awt.event.WindowEvent evt) {
		if(handlerControlPlay!=null){
			com.zalvadex.common.tools.Log.logger.log(java.util.logging.Level.INFO,
						"PlayControl - exit");
			handlerControlPlay.exit(null);
		}
		
	}
	/**
	 * Forwards music-slider changes, including intermediate drag values.
	 */
	private void jSliderMusicVolumeStateChanged(ChangeEvent evt) {
		if(handlerControlPlay!=null)
			handlerControlPlay.changeMusicVolumeState(evt);		
	}
	/**
	 * Forwards light-slider changes to changeLightIntensityState.
	 */
	private void jSliderLightStateChanged(ChangeEvent evt) {
		if(handlerControlPlay!=null)
			handlerControlPlay.changeLightIntensityState(evt);		
	}
	
	/**
	 * CC, CA and RGB all end in changePolarity, so the handler has to use the event's source to
	 * tell which radio changed.
	 */
	private void jRadioButtonPolarityCCStateChanged(ChangeEvent evt) {
		if(handlerControlPlay!=null)
			handlerControlPlay.changePolarity(evt);
	}
	/**
	 * Same delegation as the CC radio; for a switch between these two buttons, both methods run.
	 */
	private void jRadioButtonPolarityCAStateChanged(ChangeEvent evt) {
		if(handlerControlPlay!=null)
			handlerControlPlay.changePolarity(evt);
	}
	/**
	 * Forwards a click on the search button to searchGlasses.
	 */
	private void jButtonSearchActionPerformed(ActionEvent evt) {
		if(handlerControlPlay!=null)
			handlerControlPlay.searchGlasses(evt);
	}
	/**
	 * Each colour bar has its own handler method, so the receiver knows the channel without
	 * inspecting the event source.
	 */
	private void jProgressBarRedMouseClicked(MouseEvent evt) {
		if(handlerControlPlay!=null)
			handlerControlPlay.redBarProgressClick(evt);
		
	}
	/**
	 * Forwards a click on the green bar to greenBarProgressClick.
	 */
	private void jProgressBarGreenMouseClicked(MouseEvent evt) {
		if(handlerControlPlay!=null)
			handlerControlPlay.greenBarProgressClick(evt);
		
	}
	/**
	 * Forwards a click on the blue bar to blueBarProgressClick.
	 */
	private void jProgressBarBlue2MouseClicked(MouseEvent evt) {
		if(handlerControlPlay!=null)
			handlerControlPlay.blueBarProgressClick(evt);
		
	}
	/**
	 * @param args
	 *            the command line arguments
	 */
	public static void main(final String args[]) {
		// Builds and shows the dialog on the event-dispatch thread, as Swing requires for creating
		// components.
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				// The owner is a new JFrame that is never shown, and the handler is null, so every
				// guarded callback does nothing and the GSR buttons stay disabled.
				DialogPlay dialog = new DialogPlay(new javax.swing.JFrame(),
						true, null);
				// Closing the window ends the JVM at windowClosing; without this, the hidden owner
				// frame would keep the program running after the dialog closed.
				dialog.addWindowListener(new java.awt.event.WindowAdapter() {
					@Override
					public void windowClosing(java.awt.event.WindowEvent e) {
						System.exit(0);
					}
				});
				// The dialog is modal, so setVisible blocks inside run while Swing keeps
				// dispatching events for it.
				dialog.setVisible(true);
			}
		});
	}
	
	/**
	 * These fields are declared after the methods but are still assigned in initComponents; the
	 * public ones can be changed by any class holding the dialog.
	 */
	public  JProgressBar jProgressBar;
	public  JProgressBar jProgressBarBlue2;
	public  JProgressBar jProgressBarGreen;
	public  JProgressBar jProgressBarRed;
	public  JRadioButton jRadioButtonPolarityCA;

	public  JRadioButton jRadioButtonPolarityCC;
	public  JRadioButton jRadioButtonRGB;
	private  JScrollPane jScrollPaneInfo;
	public  JTextArea jTextAreaInfo;
	
	public  JPanel jPanelRGB;
	private  JPanel jPanelGlasses;
	private  JPanel jPanelInfo;
	
	/**
	 * @return the jButtonStop
	 */
	public JButton getjButtonStop() {
		// Returns the button currently stored in the field, the same object the layouts used if it
		// has not been replaced since construction.
		return jButtonStop;
	}

	/**
	 * @param jButtonStop the jButtonStop to set
	 */
	public void setjButtonStop(JButton jButtonStop) {
		// initComponents uses this to create the stop button. A button set after construction is
		// not placed in the dialog and has no click listener, yet getjButtonStop and
		// isButtonStopEnabled then report on it.
		this.jButtonStop = jButtonStop;
	}

	public boolean isButtonStopEnabled() {
		// Reads the enabled flag of whatever button the field holds, so the answer follows the
		// latest setjButtonStop call.
		return this.jButtonStop.isEnabled();
		
	}
}
