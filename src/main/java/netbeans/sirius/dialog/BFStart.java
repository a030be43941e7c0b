/*
 * Builds a modal Swing dialog that collects stimulation settings and hands every user action to a
 * BfStartCtrl. The constructor creates all widgets, attaches a listener to each interactive one,
 * arranges them with nested GroupLayouts and packs the window. The left column holds a combo box,
 * a search button, three sliders, three clickable RGB bars, three radio buttons and the Cancel,
 * Error report and Start buttons; the right side holds a SoundBackgroundPanel above a read-only
 * text area. Each handler does nothing when the controller is null; otherwise it calls one
 * controller method or writes shared static state in SerialState or AppConfig.
 */
package netbeans.sirius.dialog;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.avsstudio.view.model.Cancellable;
import com.zalvadex.avsstudio.view.panel.SoundBackgroundPanel;
import com.zalvadex.bfonline.view.controler.BfInfoCtrl;
import com.zalvadex.bfonline.view.controler.BfStartCtrl;
import com.zalvadex.serial.SerialState;
import com.zalvadex.serial.SerialTerminal;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Most widgets are public fields, so code outside the dialog can read or change them after
 * construction. The handler methods are package-private, so code in the same package can call them
 * directly without a real event.
 */
public class BFStart extends javax.swing.JDialog {

    /**
     * Can be null, since the constructor stores whatever it is given. Each handler checks it
     * first, so with a null controller the dialog still shows but ignores clicks, slider moves and
     * radio selection. Closing the window still works because that is handled by the window
     * itself.
     */
    BfStartCtrl ctrl = null;
    /**
     * The same object is passed to the SoundBackgroundPanel constructor below; no other code in
     * this class reads the field.
     */
    private Cancellable settings;

    /**
     * Creates new form BFStart
     */
    public BFStart(java.awt.Frame parent, boolean modal, BfStartCtrl ctrl, Cancellable settings) {
        // Passes true for modality whatever value is in the modal parameter. Showing the dialog
        // therefore blocks input to the parent frame until the dialog closes.
        super(parent, true);
        this.ctrl = ctrl;
        this.settings = settings;
        // Every component is created before any layout code runs, because each layout block below
        // refers to several fields at once and must not find one of them still null.
        jPanelSessions = new JPanel();
        buttonGroup = new javax.swing.ButtonGroup();
        jPanelSoundBackground = new JPanel();
        jScrollPane2 = new JScrollPane();
        jTextArea1 = new JTextArea();
        // The help area is both read-only and disabled. When disabled, Swing draws its text in the
        // disabled colour and it cannot take focus or a text selection.
        jTextArea1.setEditable(false);
        jTextArea1.setEnabled(false);
        jPanel2 = new JPanel();
        jLabelChoiceSession = new JLabel();
        jComboBoxSessions = new JComboBox<>();
        jButtonSearch = new JButton();
        jLabelPCMMInfo = new JLabel();
        jButtonTestIntesity = new JButton();
        jPanelIntensity = new JPanel();
        jSliderIntensity = new JSlider();
        jLabelIntensity = new JLabel();
        jPanelVolume = new JPanel();
        jSliderVolume = new JSlider();
        jLabelVolume = new JLabel();
        jPanel1 = new JPanel();
        jLabelVolumeBackground = new JLabel();
        jSliderVolume1 = new JSlider();
        jPanelRGB = new JPanel();
        jProgressBarRed = new JProgressBar();
        jLabelRGB = new JLabel();
        jProgressBarGreen = new JProgressBar();
        jProgressBarBlue = new JProgressBar();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jButtonError = new JButton();
        jButtonCancel = new JButton();
        jButtonStart = new JButton();
        jTextFieldLength = new JTextField();
        jLabelMaxLength = new JLabel();
        jRadioButtonCA = new JRadioButton();
        jRadioButtonCC = new JRadioButton();
        jRadioButtonRGB = new JRadioButton();

        jPanelSessions.setName("jPanelSessions"); // NOI18N

        GroupLayout jPanelSessionsLayout = new GroupLayout(jPanelSessions);
        jPanelSessions.setLayout(jPanelSessionsLayout);
        jPanelSessionsLayout.setHorizontalGroup(
                jPanelSessionsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 1451, Short.MAX_VALUE)
        );
        jPanelSessionsLayout.setVerticalGroup(
                jPanelSessionsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 556, Short.MAX_VALUE)
        );

        // The window's own close control disposes the dialog directly and does not go through the
        // controller. The Cancel button instead calls ctrl.onWindowClosing and does not dispose
        // anything itself.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setIconImages(null);
        setName("Form"); // NOI18N

        // The maximum size has no effect once the panel sits in the centre of the content pane's
        // BorderLayout, because BorderLayout stretches its centre component to the space left
        // over.
        jPanelSoundBackground.setMaximumSize(new Dimension(405, 537));
        jPanelSoundBackground.setName("jPanelSoundBackground"); // NOI18N

        jScrollPane2.setEnabled(false);
        jScrollPane2.setName("jScrollPane2"); // NOI18N

        // Twenty columns and five rows set the text area's preferred size. The surrounding scroll
        // pane shows the rest of the text by scrolling.
        jTextArea1.setColumns(20);
        jTextArea1.setRows(5);
        // The text is one fixed string with embedded line breaks. The area is neither editable nor
        // enabled, so the user cannot change it at run time.
        jTextArea1.setText("N\u0102\u02c7pov\u00c4\u203ada\n* V\u0102\u02ddber programu - Po rozbalen\u0102\u00ad menu je zde mo\u0139\u013en\u0102\u00a9\nvybrat jeden ze stimula\u00c4\u0164n\u0102\u00adch program\u0139\u017b.\n* tla\u00c4\u0164\u0102\u00adtko hledat - Slou\u0139\u013e\u0102\u00ad k nalezen\u0102\u00ad adapt\u0102\u00a9ru k br\u0102\u02ddl\u0102\u00adm v USB\nPokud je naps\u0102\u02c7no br\u0102\u02ddle nenalezeny a nebo pokud nebyl \nzasunut adapt\u0102\u00a9r pro br\u0102\u02ddle do USB. Potom po zasunut\u0102\u00ad do \nUSB chvilku po\u00c4\u0164kejte (cca 10 sec) a pot\u0102\u00a9 stiskn\u00c4\u203ate tla\u00c4\u0164\u0102\u00adtko \nhledat.\n* Tla\u00c4\u0164\u0102\u00adtko zkou\u0139\u02c7ka - Pro vyzkou\u0139\u02c7en\u0102\u00ad nastaven\u0102\u02ddch intenzit a \nhlasitost\u0102\u00ad slou\u0139\u013e\u0102\u00ad toto tla\u00c4\u0164\u0102\u00adtko. Z\u0102\u02c7rove\u0139\ufffd s n\u0102\u00adm jde zkou\u0139\u02c7ku i \nvypnout.\n* Zvukov\u0102\u00a9 pozad\u0102\u00ad - Je zde mo\u0139\u013en\u0102\u00a9 vybrat zvuk na pozad\u0102\u00ad\nstimulace. Pokud chcete dal\u0139\u02c7\u0102\u00ad zvuky, kter\u0102\u00a9 nejsou v\nseznamu, potom p\u0139\u2122es tla\u00c4\u0164\u0102\u00adtko Download se zobraz\u0102\u00ad dialog\ns mo\u0139\u013enost\u0102\u00ad st\u0102\u02c7hnout si dal\u0139\u02c7\u0102\u00ad zvuky ze serveru na v\u0102\u02c7\u0139\u02c7 \npo\u00c4\u0164\u0102\u00adta\u00c4\u0164.");
        jTextArea1.setName("jTextArea1"); // NOI18N
        jScrollPane2.setViewportView(jTextArea1);

        // The sound panel has to exist before the two layout groups below, because both groups add
        // it as a component.
        this.soundPanel = new SoundBackgroundPanel(settings);

        GroupLayout jPanelSoundBackgroundLayout = new GroupLayout(jPanelSoundBackground);
        // Both children share one column between container gaps. The scroll pane asks for a
        // preferred width of 424 and can grow without limit, while the sound panel stays at its
        // own preferred width.
        jPanelSoundBackgroundLayout.setHorizontalGroup(
                jPanelSoundBackgroundLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanelSoundBackgroundLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelSoundBackgroundLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(jScrollPane2, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 424, Short.MAX_VALUE)
                .addComponent(soundPanel, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        // Stacks the sound panel at a fixed height of 190 over the scroll pane, with a related gap
        // between them. The scroll pane prefers 333 but takes all extra height, so a panel 100
        // pixels taller than preferred gives all 100 pixels to the text area.
        jPanelSoundBackgroundLayout.setVerticalGroup(
                jPanelSoundBackgroundLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanelSoundBackgroundLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(soundPanel, GroupLayout.PREFERRED_SIZE, 190, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 333, Short.MAX_VALUE)
                .addContainerGap())
        );

        jLabelSoundBackground = new JLabel();
        jLabelSoundBackground.setText("Vyber zvukoveho pozadi");
        jLabelSoundBackground.setName("jLabelSoundBackground"); // NOI18N

        jScrollPane1 = new JScrollPane();
        jScrollPane1.setName("jScrollPane1"); // NOI18N

        // The GroupLayout was built with this panel as its host, and adding components to its
        // groups also adds them to the host. Attaching the layout only now still takes effect
        // before pack runs.
        jPanelSoundBackground.setLayout(jPanelSoundBackgroundLayout);

        // A one-pixel black line border frames the whole left column.
        jPanel2.setBorder(BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        jPanel2.setName("jPanel2"); // NOI18N

        jLabelChoiceSession.setText("Vyber programu");
        jLabelChoiceSession.setName("jLabelChoiceSession"); // NOI18N

        // The combo box starts with four fixed strings. The field is a raw JComboBox, so other
        // code can install a model of any element type.
        jComboBoxSessions.setModel(new DefaultComboBoxModel<>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
        jComboBoxSessions.setName("jComboBoxSessions"); // NOI18N

        jButtonSearch.setText("Search");
        jButtonSearch.setName("jButtonSearch"); // NOI18N
        // Each listener only forwards its event to a named handler method, so all behaviour sits
        // in the handlers near the end of the class.
        jButtonSearch.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonSearchActionPerformed(evt);
            }
        });

        jLabelPCMMInfo.setText("jLabel1");
        jLabelPCMMInfo.setName("jLabelPCMMInfo"); // NOI18N

        jButtonTestIntesity.setText("Test 10sec");
        jButtonTestIntesity.setName("jButtonTestIntesity"); // NOI18N
        jButtonTestIntesity.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonTestIntesityActionPerformed(evt);
            }
        });

        // Preferred and maximum size both 374 by 48. The left-column layout later gives this panel
        // explicit sizes of 501 wide and 48 high, and GroupLayout uses those in place of the
        // component's own values.
        jPanelIntensity.setMaximumSize(new Dimension(374, 48));
        jPanelIntensity.setName("jPanelIntensity"); // NOI18N
        jPanelIntensity.setPreferredSize(new Dimension(374, 48));

        jSliderIntensity.setName("jSliderIntensity"); // NOI18N
        // A JSlider fires a ChangeEvent for every value change, including each step while the knob
        // is dragged. The controller can therefore be called many times during one drag.
        jSliderIntensity.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                jSliderIntensityStateChanged(evt);
            }
        });

        jLabelIntensity.setText("Nastaveni maximalni intenzity");
        jLabelIntensity.setName("jLabelIntensity"); // NOI18N

        GroupLayout jPanelIntensityLayout = new GroupLayout(jPanelIntensity);
        jPanelIntensity.setLayout(jPanelIntensityLayout);
        // The label has a fixed width of 232, followed by a trailing gap of at least 215 that can
        // grow. The slider fills the full width, with a preferred width of 459, so the panel needs
        // about 232 + 215 plus the leading gap before the slider row is the wider one.
        jPanelIntensityLayout.setHorizontalGroup(
                jPanelIntensityLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanelIntensityLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelIntensity, GroupLayout.PREFERRED_SIZE, 232, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(215, Short.MAX_VALUE))
                .addComponent(jSliderIntensity, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 459, Short.MAX_VALUE)
        );
        // The label sits at its natural height above the slider. The slider prefers 27 pixels and
        // can grow, so extra vertical space goes to the slider.
        jPanelIntensityLayout.setVerticalGroup(
                jPanelIntensityLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanelIntensityLayout.createSequentialGroup()
                .addComponent(jLabelIntensity)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSliderIntensity, GroupLayout.PREFERRED_SIZE, 27, Short.MAX_VALUE))
        );

        jPanelVolume.setName("jPanelVolume"); // NOI18N

        jSliderVolume.setName("jSliderVolume"); // NOI18N
        // Like the intensity slider, this fires on every value step and leaves reading the new
        // value to the controller.
        jSliderVolume.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                jSliderVolumeStateChanged(evt);
            }
        });

        jLabelVolume.setText("Nastaveni maximalni hlasitosti");
        jLabelVolume.setName("jLabelVolume"); // NOI18N

        GroupLayout jPanelVolumeLayout = new GroupLayout(jPanelVolume);
        jPanelVolume.setLayout(jPanelVolumeLayout);
        // Same pattern as the intensity panel: label on the left with a growable trailing gap of
        // at least 240, and a slider with preferred width 459 across the full width.
        jPanelVolumeLayout.setHorizontalGroup(
                jPanelVolumeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanelVolumeLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelVolume)
                .addContainerGap(240, Short.MAX_VALUE))
                .addComponent(jSliderVolume, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 459, Short.MAX_VALUE)
        );
        // A growable gap between label and slider pushes the slider, fixed at 21 pixels high, to
        // the bottom of whatever height the panel gets.
        jPanelVolumeLayout.setVerticalGroup(
                jPanelVolumeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanelVolumeLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelVolume)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jSliderVolume, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
        );

        jPanel1.setName("jPanel1"); // NOI18N
        // The left-column layout overrides this preferred size with a width of 501 and a fixed
        // height of 56.
        jPanel1.setPreferredSize(new Dimension(374, 48));

        jLabelVolumeBackground.setText("Nastaveni hlasitosti pozadi");
        jLabelVolumeBackground.setName("jLabelVolumeBackground"); // NOI18N

        jSliderVolume1.setName("jSliderVolume1"); // NOI18N
        // Third slider. It forwards to the controller's background-volume callback, and like the
        // others it fires on every value step.
        jSliderVolume1.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                jSliderVolume1StateChanged(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Label followed by a growable gap of at least 264; the slider again spans the full width
        // with a preferred width of 459.
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelVolumeBackground)
                .addContainerGap(264, Short.MAX_VALUE))
                .addComponent(jSliderVolume1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 459, Short.MAX_VALUE)
        );
        // The label is fixed at 23 pixels high. The slider prefers 27 and grows, so together with
        // the related gap the panel fits its assigned height of 56.
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(jLabelVolumeBackground, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSliderVolume1, GroupLayout.PREFERRED_SIZE, 27, Short.MAX_VALUE))
        );

        jPanelRGB.setBorder(BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        jPanelRGB.setName("jPanelRGB"); // NOI18N

        // The three bars use JProgressBar's default range of 0 to 100 and start at 80, so each is
        // drawn 80 percent full. Vertical orientation fills from the bottom up.
        jProgressBarRed.setBackground(new java.awt.Color(253, 137, 151));
        jProgressBarRed.setForeground(new java.awt.Color(255, 0, 43));
        jProgressBarRed.setOrientation(SwingConstants.VERTICAL);
        jProgressBarRed.setToolTipText("kliknutim, zmenite intenzitu barvy");
        jProgressBarRed.setValue(80);
        jProgressBarRed.setName("jProgressBarRed"); // NOI18N
        // The raw MouseEvent goes to the controller, with coordinates relative to this bar. A
        // click on the red bar goes to onIntensityBarClick.
        jProgressBarRed.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jProgressBarRedMouseClicked(evt);
            }
        });

        jLabelRGB.setText("RGB nastaveni");
        jLabelRGB.setName("jLabelRGB"); // NOI18N

        jProgressBarGreen.setBackground(new java.awt.Color(214, 254, 218));
        jProgressBarGreen.setForeground(new java.awt.Color(0, 255, 0));
        jProgressBarGreen.setOrientation(SwingConstants.VERTICAL);
        jProgressBarGreen.setToolTipText("kliknutim, zmenite intenzitu barvy");
        jProgressBarGreen.setValue(80);
        jProgressBarGreen.setName("jProgressBarGreen"); // NOI18N
        // A click on the green bar goes to onBackgroundBarClick, again with the raw MouseEvent.
        jProgressBarGreen.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jProgressBarGreenMouseClicked(evt);
            }
        });

        jProgressBarBlue.setBackground(new java.awt.Color(205, 241, 254));
        jProgressBarBlue.setForeground(new java.awt.Color(0, 73, 255));
        jProgressBarBlue.setOrientation(SwingConstants.VERTICAL);
        jProgressBarBlue.setToolTipText("kliknutim, zmenite intenzitu barvy");
        jProgressBarBlue.setValue(80);
        jProgressBarBlue.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jProgressBarBlue.setName("jProgressBarBlue"); // NOI18N
        // A click on the blue bar goes to onVolumeBarClick, again with the raw MouseEvent.
        jProgressBarBlue.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jProgressBarBlueMouseClicked(evt);
            }
        });

        jLabel1.setText("R");
        jLabel1.setName("jLabel1"); // NOI18N

        jLabel2.setText("G");
        jLabel2.setName("jLabel2"); // NOI18N

        jLabel3.setText("B");
        jLabel3.setName("jLabel3"); // NOI18N

        GroupLayout jPanelRGBLayout = new GroupLayout(jPanelRGB);
        jPanelRGB.setLayout(jPanelRGBLayout);
        // The heading sits above three columns, each pairing a letter label with its bar. Fixed
        // 18-pixel gaps separate the columns, and a trailing gap of at least 16 can grow.
        jPanelRGBLayout.setHorizontalGroup(
                jPanelRGBLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanelRGBLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelRGBLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jLabelRGB)
                .addGroup(jPanelRGBLayout.createSequentialGroup()
                .addGroup(jPanelRGBLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jLabel1)
                .addComponent(jProgressBarRed, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(jPanelRGBLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(jProgressBarGreen, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(jLabel2))
                .addGap(18, 18, 18)
                .addGroup(jPanelRGBLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(jProgressBarBlue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(jLabel3))))
                .addContainerGap(16, Short.MAX_VALUE))
        );
        // Each bar is fixed at 128 pixels high. A growable gap of at least 24 above the bars keeps
        // them at the bottom of the panel while the letter labels stay near the top.
        jPanelRGBLayout.setVerticalGroup(
                jPanelRGBLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanelRGBLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelRGB)
                .addGroup(jPanelRGBLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanelRGBLayout.createSequentialGroup()
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelRGBLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanelRGBLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabel2)
                .addComponent(jLabel3))
                .addComponent(jLabel1))
                .addGap(137, 137, 137))
                .addGroup(GroupLayout.Alignment.TRAILING, jPanelRGBLayout.createSequentialGroup()
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 24, Short.MAX_VALUE)
                .addGroup(jPanelRGBLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanelRGBLayout.createSequentialGroup()
                .addComponent(jProgressBarBlue, GroupLayout.PREFERRED_SIZE, 128, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
                .addGroup(GroupLayout.Alignment.TRAILING, jPanelRGBLayout.createSequentialGroup()
                .addGroup(jPanelRGBLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jProgressBarGreen, GroupLayout.PREFERRED_SIZE, 128, GroupLayout.PREFERRED_SIZE)
                .addComponent(jProgressBarRed, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 128, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())))))
        );

        jButtonError.setText("Error report");
        jButtonError.setName("jButtonError"); // NOI18N
        // The button is wired like the others, but its handler builds its own BfInfoCtrl rather
        // than calling the dialog's controller.
        jButtonError.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonErrorActionPerformed(evt);
            }
        });

        jButtonCancel.setText("Cancel");
        jButtonCancel.setName("jButtonCancel"); // NOI18N
        // Cancel only notifies the controller. Any closing or disposing of the dialog happens
        // outside this class.
        jButtonCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonStart.setText("Start");
        jButtonStart.setName("jButtonStart"); // NOI18N
        // Start only calls the controller's startTest; this class does not read or check any field
        // values first.
        jButtonStart.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonStartActionPerformed(evt);
            }
        });

        jTextFieldLength.setText("jTextField1");
        // A minimum size of 77 by 27 keeps the length field usable when the layout shrinks it.
        jTextFieldLength.setMinimumSize(new Dimension(77, 27));
        jTextFieldLength.setName("jTextFieldLength"); // NOI18N

        jLabelMaxLength.setText("Maxim\u0102\u02c7ln\u0102\u00ad d\u0102\u00a9lka programu");
        jLabelMaxLength.setName("jLabelMaxLength"); // NOI18N

        // The ButtonGroup makes the three radio buttons mutually exclusive, so selecting one
        // clears the others.
        buttonGroup.add(jRadioButtonCA);
        // Selected in code before its listener is attached, and setSelected does not fire an
        // ActionEvent anyway. AppConfig is therefore only written when the user clicks a radio
        // button.
        jRadioButtonCA.setSelected(true);
        jRadioButtonCA.setText("Bryle jednobarevne CA");
        jRadioButtonCA.setName("jRadioButtonCA"); // NOI18N
        jRadioButtonCA.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonCAActionPerformed(evt);
            }
        });

        buttonGroup.add(jRadioButtonCC);
        jRadioButtonCC.setText("Bryle jednobarevne CC");
        jRadioButtonCC.setName("jRadioButtonCC"); // NOI18N
        jRadioButtonCC.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonCCActionPerformed(evt);
            }
        });

        buttonGroup.add(jRadioButtonRGB);
        jRadioButtonRGB.setText("Bryle barevne");
        jRadioButtonRGB.setName("jRadioButtonRGB"); // NOI18N
        jRadioButtonRGB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonRGBActionPerformed(evt);
            }
        });

        // The BorderLayout is set before the two add calls at the end, which depend on its WEST
        // and default CENTER regions.
        getContentPane().setLayout(new BorderLayout(0, 0));

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        // The horizontal layout has three rows. The first is the main column: intensity panel,
        // combo box fixed at 332, the radio, test and length controls beside the RGB panel, then
        // the two volume panels. The second is the search button (fixed at 96) with the info
        // label, and the third is Cancel, Error report and Start, separated by growable gaps of at
        // least 59 and 143.
        jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jPanelIntensity, GroupLayout.DEFAULT_SIZE, 501, Short.MAX_VALUE)
                .addComponent(jLabelChoiceSession)
                .addComponent(jComboBoxSessions, GroupLayout.PREFERRED_SIZE, 332, GroupLayout.PREFERRED_SIZE)
                .addGroup(jPanel2Layout.createSequentialGroup()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jRadioButtonRGB)
                .addComponent(jButtonTestIntesity, GroupLayout.PREFERRED_SIZE, 174, GroupLayout.PREFERRED_SIZE)
                .addComponent(jLabelMaxLength)
                .addComponent(jTextFieldLength, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(jRadioButtonCA)
                .addComponent(jRadioButtonCC))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 183, Short.MAX_VALUE)
                .addComponent(jPanelRGB, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addComponent(jPanelVolume, GroupLayout.DEFAULT_SIZE, 501, Short.MAX_VALUE)
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, 501, Short.MAX_VALUE))
                .addContainerGap())
                .addGroup(jPanel2Layout.createSequentialGroup()
                .addComponent(jButtonSearch, GroupLayout.PREFERRED_SIZE, 96, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelPCMMInfo))
                .addGroup(jPanel2Layout.createSequentialGroup()
                .addComponent(jButtonCancel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 59, Short.MAX_VALUE)
                .addComponent(jButtonError)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 143, Short.MAX_VALUE)
                .addComponent(jButtonStart, GroupLayout.DEFAULT_SIZE, 100, Short.MAX_VALUE)
                .addContainerGap())))
        );
        // Top to bottom: choice label, combo box, search row, intensity panel (fixed 48), volume
        // panel, background-volume panel (fixed 56), then the RGB panel beside the test, length
        // and radio controls. The action buttons come 18 pixels below that, and a 61-pixel gap
        // closes the column. The RGB radio button is placed in a separate branch that ends with a
        // 69-pixel gap.
        jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelChoiceSession)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jComboBoxSessions, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jButtonSearch)
                .addComponent(jLabelPCMMInfo))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelIntensity, GroupLayout.PREFERRED_SIZE, 48, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelVolume, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, 56, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(jPanelRGB, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGroup(jPanel2Layout.createSequentialGroup()
                .addComponent(jButtonTestIntesity)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelMaxLength)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTextFieldLength, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jRadioButtonCA)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonCC)
                .addGap(48)))
                .addGap(18)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(jButtonStart)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jButtonError)
                .addComponent(jButtonCancel))))
                .addGroup(jPanel2Layout.createSequentialGroup()
                .addComponent(jRadioButtonRGB)
                .addGap(69)))
                .addGap(61))
        );

        // The left column goes to the WEST region at its preferred width. The sound panel, added
        // without a constraint, goes to CENTER and takes the remaining space.
        getContentPane().add(jPanel2, BorderLayout.WEST);
        getContentPane().add(jPanelSoundBackground);

        // pack sizes the dialog to its children's preferred sizes, so it runs only after every
        // layout above is complete.
        pack();
    }

    /**
     * Builds a SerialTerminal for the controller, stores it in the static SerialState.terminal and
     * then calls start on it. Each click replaces the reference that other code reading that
     * shared field will see.
     */
    void jButtonSearchActionPerformed(ActionEvent evt) {
        if (ctrl != null) {
            (SerialState.terminal = new SerialTerminal(ctrl)).start();
        }
    }

    /**
     * One button both starts and stops the sample, because the controller toggles its own state on
     * each call.
     */
    void jButtonTestIntesityActionPerformed(ActionEvent evt) {
        if (ctrl != null) {
            ctrl.toggleSample();
        }
    }

    /**
     * No slider value is passed, so the controller has to read the slider itself, for example
     * through the public field.
     */
    void jSliderIntensityStateChanged(ChangeEvent evt) {
        if (ctrl != null) {
            ctrl.onIntensityChanged();
        }
    }

    /**
     * Like the intensity handler, this passes no value, only the fact that the slider changed.
     */
    void jSliderVolumeStateChanged(ChangeEvent evt) {
        if (ctrl != null) {
            ctrl.onVolumeChanged();
        }
    }

    /**
     * Forwards changes of the third slider to the background-volume callback.
     */
    void jSliderVolume1StateChanged(ChangeEvent evt) {
        if (ctrl != null) {
            ctrl.onBackgroundVolumeChanged();
        }
    }

    /**
     * Red bar clicks go to the intensity callback; the bar's own value is not changed here.
     */
    void jProgressBarRedMouseClicked(java.awt.event.MouseEvent evt) {
        if (ctrl != null) {
            ctrl.onIntensityBarClick(evt);
        }
    }

    /**
     * Green bar clicks go to the background callback.
     */
    void jProgressBarGreenMouseClicked(java.awt.event.MouseEvent evt) {
        if (ctrl != null) {
            ctrl.onBackgroundBarClick(evt);
        }
    }

    /**
     * Blue bar clicks go to the volume callback.
     */
    void jProgressBarBlueMouseClicked(java.awt.event.MouseEvent evt) {
        if (ctrl != null) {
            ctrl.onVolumeBarClick(evt);
        }
    }

    /**
     * The dialog's controller is only checked here, not used. A new BfInfoCtrl is built with true
     * and showResult is called with null.
     */
    void jButtonErrorActionPerformed(ActionEvent evt) {
        if (ctrl != null) {
            BfInfoCtrl infoCtrl = new BfInfoCtrl(true);
            infoCtrl.showResult(null);
        }
    }

    /**
     * Delegates the whole cancel action to the controller's window-closing callback.
     */
    void jButtonCancelActionPerformed(ActionEvent evt) {
        if (ctrl != null) {
            ctrl.onWindowClosing();
        }
    }

    /**
     * Delegates the start action to the controller; everything else about starting is up to it.
     */
    void jButtonStartActionPerformed(ActionEvent evt) {
        if (ctrl != null) {
            ctrl.startTest();
        }
    }

    // glasses type selection is stored in the application settings under "isca"
    void jRadioButtonCAActionPerformed(ActionEvent evt) {
        // Sets the shared counter and the stored flag as a pair. CA gives counter 0 and "1", CC
        // gives 1 and "0", RGB gives 2 and "2", so the counter and the stored string agree only
        // for RGB.
        if (ctrl != null) {
            AppConfig.counter = 0;
            AppConfig.config.setProperty("isca", "1");
        }
    }

    /**
     * The CC choice: counter 1, stored value "0".
     */
    void jRadioButtonCCActionPerformed(ActionEvent evt) {
        if (ctrl != null) {
            AppConfig.counter = 1;
            AppConfig.config.setProperty("isca", "0");
        }
    }

    /**
     * The colour choice: counter 2, stored value "2".
     */
    void jRadioButtonRGBActionPerformed(ActionEvent evt) {
        if (ctrl != null) {
            AppConfig.counter = 2;
            AppConfig.config.setProperty("isca", "2");
        }
    }

    /**
     * Every component field is assigned in the constructor. Public fields are the ones other code
     * may read or change; private ones are used only inside this class.
     */
    private ButtonGroup buttonGroup;
    public SoundBackgroundPanel soundPanel;
    public JButton jButtonCancel;
    private JButton jButtonError;
    private JButton jButtonSearch;
    public JButton jButtonStart;
    public JButton jButtonTestIntesity;

    public JComboBox jComboBoxSessions;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;

    public JLabel jLabelChoiceSession;
    public JLabel jLabelIntensity;
    public JLabel jLabelMaxLength;
    public JLabel jLabelPCMMInfo;
    public JLabel jLabelRGB;
    public JLabel jLabelSoundBackground;
    public JLabel jLabelVolume;
    public JLabel jLabelVolumeBackground;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanelIntensity;
    private JPanel jPanelRGB;
    private JPanel jPanelSessions;
    private JPanel jPanelSoundBackground;
    private JPanel jPanelVolume;
    public JProgressBar jProgressBarBlue;
    public JProgressBar jProgressBarGreen;
    public JProgressBar jProgressBarRed;
    public JRadioButton jRadioButtonCA;
    public JRadioButton jRadioButtonCC;
    public JRadioButton jRadioButtonRGB;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    public JSlider jSliderIntensity;
    public JSlider jSliderVolume;
    public JSlider jSliderVolume1;
    public JTextArea jTextArea1;
    public JTextField jTextFieldLength;

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]
    ) {
        // invokeLater queues the launcher on the event dispatch thread and returns at once.
        // Whatever the launcher builds therefore runs on the thread that Swing requires for
        // creating and touching components.
        java.awt.EventQueue.invokeLater(new BFStartLauncher());
    }
}
