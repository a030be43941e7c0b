/*
 * Variant channel row split into an info subpanel (icon plus name, length and description labels)
 * and a button subpanel (Play, Library, Edit, Restore), placed side by side with GroupLayout. The
 * constructor runs init first, then setPanel when a channel is given. That order makes setPanel
 * replace the "name", "15 min" and "popis" texts and hide Edit. Each button passes index to ifc
 * when it is set; Restore then calls setButtonByChannel. setBackgrounds recolors the row and both
 * subpanels together.
 */
package com.zalvadex.avsstudio.view.panel;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.view.interf.IPanelSession;
import com.zalvadex.model.channel.ChannelModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle.ComponentPlacement;

/**
 * The Class PanelChannelV2.
 */
public class PanelChannelV2 extends JPanel {
    private static final long serialVersionUID = 5488202435252271779L;
    /**
     * Unlike the other row panel, init builds the labels with fixed texts, so these fields only
     * hold what setPanel computes before writing it to the labels.
     */
    private String            slotName         = "xxxx";
    private String            time             = "ddddd";
    private String            description      = "dddddd";

    private int               index;
    private IPanelSession     ifc;

    private JButton buttonUpload = null;
    private ChannelModel channel;

    private JButton btnRestore;
    private JButton btnEdit;
    private JLabel  lblName;
    private JLabel  lblTime;
    private JLabel  lblDescription;
    private JButton btnLibrary;
    private JPanel  panelInfo;
    private JLabel  lblImg;

    /**
     * Instantiates a new panel channel v2.
     *
     * @param channel the channel
     */
    public PanelChannelV2(ChannelModel channel) {
        // init runs first so btnEdit and the labels exist when setPanel checks btnEdit.
        init();

        if (channel != null) {
            setPanel(channel, true);
        }
    }

    /**
     * Sets the panel.
     *
     * @param c the c
     * @param b the b
     */
    public void setPanel(ChannelModel c, boolean b) {
        // c and c.getSession() must be non-null. Example: idx 2 with a 30-minute session gives
        // "Slot 2", "30 min." and index 2.
        channel = c;
        slotName = "Slot " + channel.getIdx();
        time = channel.getSession().getLengthInMin() + " min.";
        description = channel.getName();
        index       = channel.getIdx();

        if (btnEdit != null) {
            btnEdit.setVisible(false);
            lblName.setText(slotName);
            lblTime.setText(time);
            lblDescription.setText(description);
        }

        setButtonByChannel();
    }

    /**
     * Assigned in init; setBackgrounds relies on it being non-null, which holds because the
     * constructor always runs init.
     */
    private JPanel  panelButtons;

    /**
     * Inits the.
     */
    void init() {
        this.setName("PanelChannel1");

        panelInfo = new JPanel();

        // A new JPanel uses FlowLayout by default, so this cast succeeds; only the alignment is
        // changed, to left.
        FlowLayout flowLayout = (FlowLayout) panelInfo.getLayout();
        flowLayout.setAlignment(FlowLayout.LEFT);
        // In the vertical group below, panelInfo uses DEFAULT_SIZE, so its own minimum (25) and
        // preferred (40) heights apply. Its width comes from the 501 preferred width given in the
        // horizontal group.
        panelInfo.setPreferredSize(new Dimension(300, 40));
        panelInfo.setMaximumSize(new Dimension(300, 25));
        panelInfo.setMinimumSize(new Dimension(300, 25));

        lblImg = new JLabel("");
        // The icon is read as a file-system path built by plain concatenation, so getIconsPath
        // must already end with a separator.
        ImageIcon iconSession = new ImageIcon(Config.getIconsPath() + "session.png");
        lblImg.setIcon(iconSession);
        panelInfo.add(lblImg);
        lblName = new JLabel("name");
        panelInfo.add(lblName);
        lblTime = new JLabel("15 min");
        panelInfo.add(lblTime);
        lblTime.setFont(new Font("Dialog", Font.PLAIN, 12));
        lblDescription = new JLabel("popis");
        panelInfo.add(lblDescription);
        lblDescription.setFont(new Font("Dialog", Font.ITALIC, 12));
        // panelButtons keeps the default centered FlowLayout, so buttons appear in the order they
        // are added.
        panelButtons = new JPanel();

        JButton btnPlay = new JButton(Config.getSrb().getString("Play"));
        panelButtons.add(btnPlay);
        btnPlay.setPreferredSize(new Dimension(101, 25));
        btnPlay.setMinimumSize(new Dimension(101, 25));
        btnPlay.setMaximumSize(new Dimension(101, 25));

        btnLibrary = new JButton(Config.getSrb().getString("Library"));
        panelButtons.add(btnLibrary);
        btnLibrary.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (PanelChannelV2.this.ifc != null) {
                    PanelChannelV2.this.ifc.library(index);
                }
            }
        });
        btnLibrary.setPreferredSize(new Dimension(101, 25));
        btnLibrary.setMinimumSize(new Dimension(101, 25));
        btnLibrary.setMaximumSize(new Dimension(101, 25));

        btnEdit = new JButton(Config.getSrb().getString("Edit"));
        panelButtons.add(btnEdit);
        btnEdit.setPreferredSize(new Dimension(101, 25));
        btnEdit.setMinimumSize(new Dimension(101, 25));
        btnEdit.setMaximumSize(new Dimension(101, 25));

        // band evoke restore
        btnRestore = new JButton(Config.getSrb().getString("Restore"));
        panelButtons.add(btnRestore);
        btnRestore.setMinimumSize(new Dimension(101, 25));
        btnRestore.setPreferredSize(new Dimension(101, 25));
        btnRestore.setMaximumSize(new Dimension(101, 25));
        GroupLayout groupLayout = new GroupLayout(this);
        // Horizontal layout: 6 gap, panelInfo with preferred width 501 that stretches, a related
        // gap, then panelButtons held at its preferred width, so only the info area grows.
        groupLayout.setHorizontalGroup(
            groupLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING,
                    groupLayout.createSequentialGroup().addGap(6)
                        .addComponent(panelInfo, GroupLayout.DEFAULT_SIZE, 501, Short.MAX_VALUE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(panelButtons, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                            GroupLayout.PREFERRED_SIZE)));
        // Vertical layout: the parallel group is created non-resizable (false). Both panels, whose
        // maximum is Short.MAX_VALUE, are stretched to the group's height, which is the larger
        // preferred height of the two. They sit 1 below the top, with a container gap beneath.
        groupLayout.setVerticalGroup(
            groupLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(groupLayout.createSequentialGroup().addGap(1)
                    .addGroup(groupLayout.createParallelGroup(Alignment.TRAILING, false)
                        .addComponent(panelButtons, Alignment.LEADING, GroupLayout.DEFAULT_SIZE,
                            GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(panelInfo, Alignment.LEADING, GroupLayout.DEFAULT_SIZE,
                            GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addContainerGap()));
        this.setLayout(groupLayout);

        btnRestore.addActionListener(new ActionListener() { // band evoke restore
            public void actionPerformed(ActionEvent e) {
                if (PanelChannelV2.this.ifc != null) {
                    // After the restore callback, setButtonByChannel re-reads the channel flags to
                    // refresh button state.
                    PanelChannelV2.this.ifc.v2restore(index, false);

                    setButtonByChannel();
                }
            }
        });
        btnEdit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (PanelChannelV2.this.ifc != null) {
                    PanelChannelV2.this.ifc.edit(index);
                }
            }
        });
        btnPlay.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (PanelChannelV2.this.ifc != null) {
                    PanelChannelV2.this.ifc.play(index);
                }
            }
        });

        // On the constructor path channel is still null here, so this does nothing; setPanel
        // refreshes the buttons once a channel is set.
        setButtonByChannel();
    }

    /**
     * Sets the button by channel.
     */
    void setButtonByChannel() {
        // Acts only when both channel and buttonUpload are non-null. Upload is then enabled while
        // the channel is not fully uploaded, and Restore only when the original is archived.
        if (channel != null && buttonUpload != null) {
            if (!channel.isUploadedComplete()) {
                buttonUpload.setEnabled(true);
            } else {
                buttonUpload.setEnabled(false);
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

    /**
     * Sets the backgrounds.
     *
     * @param n the new backgrounds
     */
    public void setBackgrounds(Color n) {
        // Sets the same color on this panel and both subpanels, so the row looks uniform.
        this.setBackground(n);
        panelInfo.setBackground(n);
        panelButtons.setBackground(n);
    }
}
