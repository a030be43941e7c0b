/*
 * Shows a heading, a scrollable list of sound backgrounds and a Download button, laid out with
 * GroupLayout. Label and button texts are looked up by key from Config.getSrb(). A button click
 * passes its ActionEvent to the IBgList stored in appControl. setAppControl can replace that
 * callback at any time. The list shows a fixed model of five strings.
 */
package com.zalvadex.avsstudio.view.panel;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.view.interf.IBgList;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.AbstractListModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The Class PanelBackgroundList.
 */
public class PanelBackgroundList extends JPanel {
    private static final long serialVersionUID = -6667308863435794650L;

    protected void doPop(MouseEvent event) {
    }

    public void setBgId(int background) {
    }

    /** The jScrollPane1. */
    public JScrollPane jScrollPane1;

    /** The jButton download. */
    public JButton jButtonDownload;

    /** The jList sound background. */
    public JList          jListSoundBackground;
    // pointer to app
    /** The app control. */
    private IBgList appControl = null;

    /**
     * Instantiates a new panel background list.
     *
     * @param iappControl the iapp control
     */
    // CONSTRUCTOR
    public PanelBackgroundList(IBgList iappControl) {
        // The listener below reads this field on each click instead of capturing the argument, so
        // a later setAppControl applies to later clicks.
        appControl = iappControl;

        JLabel jLabelSoundBackground = new JLabel();
        jLabelSoundBackground.setText(Config.getSrb().getString("selectionOfMusicalBackground"));
        jLabelSoundBackground.setName("jLabelSoundBackground");

        // The scroll pane is a local variable; setName lets code that finds components by name
        // locate it as "jScrollPane1".
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setAutoscrolls(true);
        scrollPane.setName("jScrollPane1");

        jButtonDownload = new JButton();
        jButtonDownload.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The outer instance's current appControl receives the raw event, so it decides
                // what the download does.
                PanelBackgroundList.this.appControl.buttonDownload(e);
            }
        });
        jButtonDownload.setText(Config.getSrb().getString("Download"));
        jButtonDownload.setName("jButtonDownload");

        GroupLayout gl_panel = new GroupLayout(this);
        // Horizontal layout: the scroll pane follows a container gap with preferred width 344 and
        // stretches. The label is indented 16, and both end 12 from the right. The button sits in
        // a trailing group after a growing gap (at least 221), is fixed at 133, and keeps 14 from
        // the right edge.
        gl_panel.setHorizontalGroup(gl_panel.createParallelGroup(Alignment.LEADING)
            .addGroup(gl_panel.createSequentialGroup()
                .addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
                    .addGroup(gl_panel.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 344, Short.MAX_VALUE))
                    .addGroup(gl_panel.createSequentialGroup().addGap(16)
                        .addComponent(jLabelSoundBackground)))
                .addGap(12))
            .addGroup(Alignment.TRAILING,
                gl_panel.createSequentialGroup().addContainerGap(221, Short.MAX_VALUE)
                    .addComponent(jButtonDownload, GroupLayout.PREFERRED_SIZE, 133, GroupLayout.PREFERRED_SIZE)
                    .addGap(14)));
        // Vertical layout: 9 gap, label, 9 gap, scroll pane (preferred 223, unbounded), 9 gap,
        // button, 11 gap. Only the scroll pane stretches, so extra height widens the list and the
        // button stays at the bottom.
        gl_panel.setVerticalGroup(gl_panel.createParallelGroup(Alignment.TRAILING).addGroup(Alignment.LEADING,
                gl_panel.createSequentialGroup().addGap(9).addComponent(jLabelSoundBackground).addGap(9)
                    .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 223, Short.MAX_VALUE).addGap(9)
                    .addComponent(jButtonDownload)
                    .addGap(11)));

        // The layout groups reference scrollPane rather than the list, so the list can be created
        // after them and placed as the viewport view.
        jListSoundBackground = new JList();
        scrollPane.setViewportView(jListSoundBackground);
        // The model serves a fixed array: getSize returns 5 and getElementAt indexes the array
        // directly, so an index outside 0–4 throws ArrayIndexOutOfBoundsException.
        jListSoundBackground.setModel(new AbstractListModel() {
            private static final long serialVersionUID = 5549126393462626146L;
            String[] strings = new String[] { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };

            public int getSize() {
                return strings.length;
            }

            public Object getElementAt(int i) {
                return strings[i];
            }
        });
        jListSoundBackground.setName("jListSoundBackground");
        this.setLayout(gl_panel);
    }

    /**
     * Sets the app control.
     *
     * @param appBgList the new app control
     */
    public void setAppControl(IBgList appBgList) {
        // Replaces the callback the Download listener calls; passing null makes the next click
        // fail when it dereferences appControl.
        this.appControl = appBgList;
    }
}
