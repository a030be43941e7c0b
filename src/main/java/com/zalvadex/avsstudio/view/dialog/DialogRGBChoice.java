/*
 * Builds an always-modal dialog whose top panel holds an info label and a MouseCanvas, with Cancel
 * and OK buttons in an etched bar below. The constructor fills the top panel, then sets
 * properties, then builds the buttons, and only then lays out the content pane, since that layout
 * refers to both panels. Both button handlers only hide the dialog, so nothing here records which
 * button closed it.
 */
package com.zalvadex.avsstudio.view.dialog;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.avsstudio.model.MouseCanvas;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;

public class DialogRGBChoice extends JDialog {


    /**
     * The modal argument is ignored; the super call passes true.
     */
    public DialogRGBChoice(Frame parent, boolean modal) {
        super(parent, true);
        DialogRGBChoice thisJDialog = this;
        topPanel = new JPanel();
        // The panel passed in is the topPanel field just created; the method adds to the field
        // directly.
        addTopPanelContent(topPanel);
        // Must follow addTopPanelContent, which creates the repeatCheckBox this step configures.
        addProps(thisJDialog);
        addButtonsToComponent(thisJDialog);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The top panel spans the full width; the button bar is right-aligned and may stretch,
        // with 302 px as its preferred width.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(topPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(buttonPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 302, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addComponent(topPanel,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(buttonPanel,GroupLayout.DEFAULT_SIZE,GroupLayout.DEFAULT_SIZE,Short.MAX_VALUE)));
        // Sizes the dialog to the preferred sizes of the layout above.
        pack();
    }

    /**
     * Creates the checkbox, label and canvas; only the label and canvas are added to topPanel,
     * which keeps JPanel's default FlowLayout because no layout is set on it.
     */
    private void addTopPanelContent(JPanel displayPanel) {
        JScrollPane scrollPane0 = new JScrollPane();

        repeatCheckBox = new JCheckBox();

        infoLabel = new JLabel();
        canvas = new MouseCanvas();
        infoLabel.setHorizontalAlignment(JLabel.RIGHT);
        infoLabel.setText("textik");
        GroupLayout musicDisplayPanelLayout = new GroupLayout(topPanel);
        topPanel.add(infoLabel);

        topPanel.add(canvas);
    }

    private void addProps(DialogRGBChoice thisJDialog) {
        // The close box disposes the dialog, whereas the two buttons only hide it.
        thisJDialog.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        repeatCheckBox.setText(AppConfig.getMenuModel().lookup("Repeated"));
        repeatCheckBox.addActionListener(new RgbChoiceListener(thisJDialog));


    }

    private void addButtonsToComponent(DialogRGBChoice thisJDialog) {
        buttonPanel = new JPanel();
        buttonPanel.setBorder(BorderFactory.createEtchedBorder());
        // A default GridLayout puts Cancel and OK in one row of equal-width cells, in the order
        // added.
        buttonPanel.setLayout(new GridLayout());
        cancelButton = new JButton();
        cancelButton.setText(AppConfig.getMenuModel().lookup("Cancel"));
        cancelButton.addActionListener(new RGBChoiceCancelForwarder(thisJDialog));
        buttonPanel.add(cancelButton);
        okButton = new JButton();

        okButton.setText(AppConfig.getMenuModel().lookup("OK"));
        okButton.addActionListener(new RGBChoiceOkForwarder(thisJDialog));
        buttonPanel.add(okButton);


    }

    public static void main(String[] args) {
        // Dialog creation is queued on the event dispatch thread.
        EventQueue.invokeLater(new RGBChoiceDialogLauncher());
    }

    void cancelButtonActionPerformed(ActionEvent evt) {
        setVisible(false);
    }

    /**
     * Hides exactly as Cancel does; no result is stored.
     */
    void okButtonActionPerformed(ActionEvent evt) {
        setVisible(false);
    }

    private MouseCanvas canvas;
    private JButton okButton;
    private JButton cancelButton;
    private JCheckBox repeatCheckBox;
    private JLabel infoLabel;
    private JPanel topPanel;
    private JPanel buttonPanel;


}
