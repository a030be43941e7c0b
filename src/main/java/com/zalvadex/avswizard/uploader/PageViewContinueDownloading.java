/*
 * Swing panel that asks the user to continue downloading or make a new selection. Two radio
 * buttons share a ButtonGroup, and each listener writes its Next value into the
 * PageModelContinueDownloading model when its button becomes selected. No button starts selected,
 * so the view writes nothing to the model until the user picks one. An inner GroupLayout panel
 * stacks the label and the two buttons, and an outer FlowLayout centres that panel. init and
 * repaintModel do nothing, so the view never reads model state back.
 */
package com.zalvadex.avswizard.uploader;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avswizard.IPageView;

import java.awt.FlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.LayoutStyle;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PageViewContinueDownloading extends JPanel implements IPageView{
    private static final long serialVersionUID = 3499151412026980056L;
    private PageModelContinueDownloading pageModelCd;
    /**
     * Makes the two radio buttons mutually exclusive.
     */
    private final ButtonGroup buttonGroup = new ButtonGroup();
    

    public PageViewContinueDownloading(PageModelContinueDownloading pageModelCd) {
        this.pageModelCd = pageModelCd;
        JPanel panel = new JPanel();



        JLabel lblContinueornewselection = new JLabel(Config.getSrb().getString("ContinueOrNewSelection"));

        final JRadioButton rdbtnContinuedownloading = new JRadioButton(Config.getSrb().getString("ContinueDownloading"));
        rdbtnContinuedownloading.setToolTipText("");
        // ChangeListener also fires on press, arm and rollover changes, hence the isSelected
        // check. Repeated calls only set the same value again.
        rdbtnContinuedownloading.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                if (rdbtnContinuedownloading.isSelected())
                    PageViewContinueDownloading.this.pageModelCd.setNextAction(PageModelContinueDownloading.Next.CONTINUE);

            }
        });
        buttonGroup.add(rdbtnContinuedownloading);

        final JRadioButton rdbtnNewselection = new JRadioButton(Config.getSrb().getString("NewSelection"));

        // Same pattern as the first button, setting NEW.
        rdbtnNewselection.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent arg0) {
                if (rdbtnNewselection.isSelected())
                    PageViewContinueDownloading.this.pageModelCd.setNextAction(PageModelContinueDownloading.Next.NEW);
            }
        });
        // The outer panel centres its single child with 5-pixel gaps.
        setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        buttonGroup.add(rdbtnNewselection);

        // Horizontally, all three components sit left-aligned in one column, with a trailing gap
        // of at least 82 that can grow.
        GroupLayout gl_panel = new GroupLayout(panel);
        gl_panel.setHorizontalGroup(
            gl_panel.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(gl_panel.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(gl_panel.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(rdbtnNewselection)
                        .addComponent(lblContinueornewselection)
                        .addComponent(rdbtnContinuedownloading))
                    .addContainerGap(82, Short.MAX_VALUE))
        );
        // Vertically, the order is label, then continue, then new selection, with unrelated-size
        // gaps between them and a bottom gap of at least 59 that can grow.
        gl_panel.setVerticalGroup(
            gl_panel.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(gl_panel.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(lblContinueornewselection)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addComponent(rdbtnContinuedownloading)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addComponent(rdbtnNewselection)
                    .addContainerGap(59, Short.MAX_VALUE))
        );
        panel.setLayout(gl_panel);
        add(panel);


    }
    @Override
    public JPanel getPanel() {

        // The view is itself the panel, so it returns this.
        return this;
    }
    @Override
    public void init() {

    }
    @Override
    public void repaintModel() {

    }
}
