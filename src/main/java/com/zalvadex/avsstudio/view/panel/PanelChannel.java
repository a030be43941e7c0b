/*
 * Shows one channel slot as a single left-aligned FlowLayout row. The row has Play, Library, Edit,
 * Generate, upload and Restore buttons, then name, length and description labels. Each button
 * passes the slot index to the IPanelSession in ifc and does nothing while ifc is null. Generate,
 * upload and Restore then call setButtonByChannel to re-read the ChannelModel's flags. The
 * constructor calls setPanel before init, so setPanel fills only the text fields and init builds
 * the labels from them. Later setPanel calls update the labels directly and hide Edit.
 */
package com.zalvadex.avsstudio.view.panel;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.view.interf.IPanelSession;
import com.zalvadex.model.channel.ChannelModel;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The Class PanelChannel.
 */
public class PanelChannel extends JPanel {
    private static final long serialVersionUID = 5488202435252271779L;
    /**
     * These placeholders show in the labels when the constructor gets a null channel, because init
     * builds the labels from these fields.
     */
    private String            slotName         = "xxxx";
    private String            time             = "ddddd";
    private String            description      = "dddddd";

    /**
     * Copied from channel.getIdx() in setPanel and passed to every ifc callback. Listeners read it
     * at click time, so they use the most recent setPanel value.
     */
    private int               index;
    private IPanelSession     ifc;

    private JButton buttonUpload   = null;
    private JButton btnGenerate;
    private ChannelModel channel;

    private JButton btnRestore;
    private JButton btnEdit;
    private JLabel  lblName;
    private JLabel  lblTime;

    private JLabel  lblDescription;

    private JButton btnLibrary;

    /**
     * Instantiates a new panel channel.
     *
     * @param channel the channel
     */
    public PanelChannel(ChannelModel channel) {
        // A null channel skips setPanel, which would dereference it. The row then keeps the
        // placeholder texts and all buttons stay enabled.
        if (channel != null) {
            setPanel(channel, true);
        }

        init();
    }

    /**
     * Sets the panel.
     *
     * @param c the c
     * @param b the b
     */
    public void setPanel(ChannelModel c, boolean b) {
        // c and c.getSession() must be non-null. Example: idx 3 with a 15-minute session gives
        // "Slot 3", "15 min." and index 3.
        channel   = c;
        slotName  = "Slot " + channel.getIdx();
        time      = channel.getSession().getLengthInMin() + " min.";
        description       = channel.getName();
        index     = channel.getIdx();
        // btnEdit is non-null only after init has run, so this is how the code knows the labels
        // exist. On the constructor path init has not run yet, so Edit stays visible there and is
        // hidden only by later calls.
        if (btnEdit != null) {
            btnEdit.setVisible(false);
            lblName.setText(slotName);
            lblTime.setText(time);
            lblDescription.setText(description);
        }
        // On the constructor path this does nothing, because buttonUpload is still null; init
        // repeats it at the end.
        setButtonByChannel();
    }

    /**
     * This method initializes this.
     *
     */
    void init() {
        this.setName("PanelChannel1");
        // Left alignment with 6 px horizontal and 1 px vertical gaps. Components appear in the
        // order they are added, not the order they are created.
        FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);
        flowLayout.setVgap(1);
        flowLayout.setHgap(6);
        this.setLayout(flowLayout);

        JButton btnPlay = new JButton(Config.getSrb().getString("Play"));
        // FlowLayout sizes children by their preferred size, so the 101x25 preferred value sets
        // the button size; min and max are set to the same value.
        btnPlay.setPreferredSize(new Dimension(101, 25));
        btnPlay.setMinimumSize(new Dimension(101, 25));
        btnPlay.setMaximumSize(new Dimension(101, 25));
        btnPlay.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (PanelChannel.this.ifc != null) {
                    PanelChannel.this.ifc.play(index);
                }
            }
        });
        this.add(btnPlay);

        btnEdit = new JButton(Config.getSrb().getString("Edit"));
        btnEdit.setPreferredSize(new Dimension(101, 25));
        btnEdit.setMinimumSize(new Dimension(101, 25));
        btnEdit.setMaximumSize(new Dimension(101, 25));
        btnEdit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (PanelChannel.this.ifc != null) {
                    PanelChannel.this.ifc.edit(index);
                }
            }
        });
        btnLibrary = new JButton(Config.getSrb().getString("Library"));
        btnLibrary.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (PanelChannel.this.ifc != null) {
                    PanelChannel.this.ifc.library(index);
                }
            }
        });
        btnLibrary.setPreferredSize(new Dimension(101, 25));
        btnLibrary.setMinimumSize(new Dimension(101, 25));
        btnLibrary.setMaximumSize(new Dimension(101, 25));
        this.add(btnLibrary);
        // Edit is created before Library but added after it, so the row reads Play, Library, Edit.
        this.add(btnEdit);
        buttonUpload = new JButton(Config.getSrb().getString("V2upload"));
        buttonUpload.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (PanelChannel.this.ifc != null) {
                    PanelChannel.this.ifc.v2upload(index, false);
                    // Re-reads the channel flags after the callback so the upload, generate and
                    // restore buttons reflect any state the session changed.
                    setButtonByChannel();
                }
            }
        });

        if (channel != null) {
            // When a channel is set, this value is replaced by setButtonByChannel at the end of
            // init, which bases upload on the uploaded flag instead.
            buttonUpload.setEnabled(channel.isGeneratedComplete());
        }

        // band generate
        btnGenerate = new JButton(Config.getSrb().getString("Generate"));
        btnGenerate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (PanelChannel.this.ifc != null) {
                    PanelChannel.this.ifc.generate(index);
                    setButtonByChannel();
                }
            }
        });

        // band generate
        this.add(btnGenerate);
        // band upload
        this.add(buttonUpload);
        btnRestore = new JButton(Config.getSrb().getString("Restore"));
        btnRestore.setMinimumSize(new Dimension(101, 25));
        btnRestore.setPreferredSize(new Dimension(101, 25));
        btnRestore.setMaximumSize(new Dimension(101, 25));

        btnRestore.addActionListener(new ActionListener() { // band evoke restore
            public void actionPerformed(ActionEvent e) {
                if (PanelChannel.this.ifc != null) {
                    PanelChannel.this.ifc.v2restore(index, false);

                    setButtonByChannel();
                }
            }
        });
        this.add(btnRestore);
        lblName = new JLabel(slotName);
        this.add(lblName);

        lblTime = new JLabel(time);
        lblTime.setFont(new Font("Dialog", Font.PLAIN, 12));
        this.add(lblTime);

        lblDescription = new JLabel(description);
        lblDescription.setFont(new Font("Dialog", Font.ITALIC, 12));
        this.add(lblDescription);

        // Runs once every button exists, applying the channel's current flags if setPanel already
        // stored a channel.
        setButtonByChannel();
    }

    /**
     * Sets the button by channel.
     */
    void setButtonByChannel() {
        // Does nothing until both a channel and the buttons exist. Upload is enabled while the
        // channel is not fully uploaded, Generate while it is not fully generated, and Restore
        // only when the original is archived.
        if (channel != null && buttonUpload != null) {
            if (!channel.isUploadedComplete()) {
                buttonUpload.setEnabled(true);
            } else {
                buttonUpload.setEnabled(false);
            }
            if (!channel.isGeneratedComplete()) {
                btnGenerate.setEnabled(true);
            } else {
                btnGenerate.setEnabled(false);
            }
            if (channel.isOriginalArchived()) {
                btnRestore.setEnabled(true);
            } else {
                btnRestore.setEnabled(false);
            }
        }
    }

    /**
     * Sets the ifc.
     *
     * @param ifc the new ifc
     */
    public void setIfc(IPanelSession ifc) {
        // May be called before or after construction; listeners read the field at click time.
        this.ifc = ifc;
    }

    /**
     * Gets the ifc.
     *
     * @return the ifc
     */
    public IPanelSession getIfc() {
        return ifc;
    }
}
