/*
 * Builds a black demo panel and a main method that shows it in a frame. The panel has a header row
 * of fixed height at the top and a tabbed area below it that takes the rest of the height. The
 * header holds a round icon button, a transparent panel with a "test" label, and a plain label.
 * The lower area holds a JTabbedPane with its tabs on the right and one icon-only tab. Two
 * GroupLayouts place everything, one for this panel and one for the header. Each layout gets both
 * its horizontal and vertical groups before it is installed with setLayout.
 */
package com.zalvadex.avsstudio.view.panel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.LayoutStyle.ComponentPlacement;

/**
 * The Class DemoAvsStudio.
 */
public class DemoAvsStudio extends JPanel {

    /**
     * Instantiates a new demo avs studio.
     */
    public DemoAvsStudio() {
        setBackground(new Color(0, 0, 0));

        JPanel panel = new JPanel();

        JPanel paneltabs = new JPanel();
        paneltabs.setBackground(new Color(0, 0, 0));
        // GroupLayout needs every component in both the horizontal and the vertical group, so
        // panel and paneltabs each appear in both below.
        GroupLayout groupLayout = new GroupLayout(this);
        // Horizontally both rows are in one leading parallel group with preferred width 450 and
        // maximum Short.MAX_VALUE, so each stretches to the full width of this panel.
        groupLayout.setHorizontalGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                                           .addComponent(paneltabs, GroupLayout.DEFAULT_SIZE, 450, Short.MAX_VALUE)
                                           .addComponent(panel, GroupLayout.DEFAULT_SIZE, 450, Short.MAX_VALUE));
        // Vertically the header is fixed at 119 because its min, preferred and max are all 119.
        // The tab area follows a related gap with preferred height 235 and no upper limit, so all
        // extra height goes to the tabs.
        groupLayout.setVerticalGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                                         .addGroup(groupLayout.createSequentialGroup()
                                                       .addComponent(panel, GroupLayout.PREFERRED_SIZE, 119,
                                                           GroupLayout.PREFERRED_SIZE)
                                                       .addPreferredGap(ComponentPlacement.RELATED)
                                                       .addComponent(paneltabs, GroupLayout.DEFAULT_SIZE,
                                                           235, Short.MAX_VALUE)));
        // The leading slash makes the resource path absolute from the classpath root, so the class
        // used to resolve it does not change which file is found.
        Icon sipka = new ImageIcon(
                         PanelSelectChannelFilter.class.getResource("/com/zalvadex/avsstudio/view/resources/sipka60.png"));

        // The button is given empty text, so it shows only the icon set on the next line.
        JButton btnRound = new RoundButton("");
        btnRound.setIcon(sipka);
        JPanel colorPanel = new JPanel();
        // A non-opaque JPanel does not fill its background during default Swing painting, so the
        // red background set below does not paint while this stays false.
        colorPanel.setOpaque(false);

        colorPanel.setBackground(new Color(255, 0, 0));

        JLabel lblBackgroundLabell = new JLabel("background labell");
        GroupLayout gl_panel = new GroupLayout(panel);
        // Header horizontal layout: container gap, button fixed at 59, a 220 gap, colorPanel fixed
        // at 84, a related gap, then the label at its natural width. The trailing container gap
        // has preferred 275 and no maximum, so it absorbs any extra width.
        gl_panel.setHorizontalGroup(
            gl_panel.createParallelGroup(Alignment.LEADING)
                .addGroup(gl_panel.createSequentialGroup()
                              .addContainerGap()
                              .addComponent(btnRound, GroupLayout.PREFERRED_SIZE, 59, GroupLayout.PREFERRED_SIZE)
                              .addGap(220)
                              .addComponent(colorPanel, GroupLayout.PREFERRED_SIZE, 84, GroupLayout.PREFERRED_SIZE)
                              .addPreferredGap(ComponentPlacement.RELATED)
                              .addComponent(lblBackgroundLabell)
                              .addContainerGap(275, Short.MAX_VALUE)));
        // Header vertical layout has two top-aligned branches. In one, the label and the 54-high
        // button sit after a container gap. In the other, colorPanel (62 high) starts 22 from the
        // top. A trailing gap of at least 35 grows to fill the 119 height the outer layout fixes.
        gl_panel.setVerticalGroup(gl_panel.createParallelGroup(Alignment.LEADING)
                                      .addGroup(gl_panel.createSequentialGroup()
                                                    .addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
                                                                  .addGroup(gl_panel.createSequentialGroup()
                                                                                .addContainerGap()
                                                                                .addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
                                                                                              .addComponent(lblBackgroundLabell)
                                                                                              .addComponent(btnRound,
                                                                                                  GroupLayout.PREFERRED_SIZE, 54,
                                                                                                  GroupLayout.PREFERRED_SIZE)))
                                                                  .addGroup(gl_panel.createSequentialGroup()
                                                                                .addGap(22)
                                                                                .addComponent(colorPanel,
                                                                                    GroupLayout.PREFERRED_SIZE, 62,
                                                                                    GroupLayout.PREFERRED_SIZE)))
                                                    .addContainerGap(35, Short.MAX_VALUE)));

        JLabel lblTest = new JLabel("test");
        // colorPanel keeps the default JPanel FlowLayout, so the label is centered in it.
        colorPanel.add(lblTest);
        panel.setLayout(gl_panel);
        paneltabs.setLayout(new BorderLayout(0, 0));
        JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.RIGHT);
        tabbedPane.setBackground(new Color(0, 0, 0));
        // A BorderLayout add with no constraint goes to CENTER, so the tabbed pane fills all of
        // paneltabs.
        paneltabs.add(tabbedPane);
        JPanel panelPlaylist = new JPanel();
        panelPlaylist.setOpaque(false);

        panelPlaylist.setBackground(new Color(255, 250, 240));
        Icon iconP = new ImageIcon(PanelSelectChannelFilter.class.getResource("/com/zalvadex/avsstudio/view/resources/playlist.png"));
        // The tab has an empty title and a null tooltip, so only the icon identifies it. Being the
        // first tab added, it has index 0, which the next line refers to.
        tabbedPane.addTab("", iconP, panelPlaylist, null);
        tabbedPane.setEnabledAt(0, true);
        this.setLayout(groupLayout);
    }

    /**
     * The main method.
     *
     * @param args the arguments
     */
    // UKAZKA PANELU
    public static void main(String args[]) {
        JFrame frame = new JFrame("FrameDemo"); // get jFrame

        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE); // set defaulf close operation
        Component panel = new DemoAvsStudio();

        frame.getContentPane().add(panel, BorderLayout.CENTER); // add panel to frame
        // pack uses the preferred sizes from the layouts, so the width comes from the 450
        // preferred width given to both rows and the height from 119 + gap + 235, plus frame
        // insets.
        frame.pack(); // resize frame
        frame.setVisible(true); // display frame in screen

    }
}
