/*
 * Builds a modal Swing dialog with host and port text fields and Save and Cancel buttons, taking
 * every title and button text from AppConfig's menu model by key. Each button gets a forwarder
 * listener that holds this dialog and calls the matching static handler with it. Each handler
 * passes the click to the ProxyDialogCtrl when one was given, and otherwise only hides the dialog.
 * The two text fields are public, so the controller reads and writes them directly, and they stay
 * null until the constructor has run initComponents.
 */
package netbeans.sirius.dialog;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.bfonline.view.controler.ProxyDialogCtrl;

import java.awt.event.ActionEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

/**
 * Modal dialog for the HTTP proxy used to reach the server: host and port. The ProxyDialogCtrl
 * passed in fills the fields from the settings (proxy_host, proxy_port) and saves them.
 */
public class BFProxy extends javax.swing.JDialog {

    /**
     * May be null (bare form); then the buttons do nothing.
     */
    private ProxyDialogCtrl ctrl = null;

    /**
     * Creates new form BFProxy
     */
    public BFProxy(java.awt.Frame parent, boolean modal, ProxyDialogCtrl ctrl) {
        // super must come first; with modal true, a later setVisible(true) blocks its caller until
        // the dialog is hidden.
        super(parent, modal);
        // The field initializer setting ctrl to null runs right after super, so the value assigned
        // here is the one the click handlers later read.
        this.ctrl = ctrl;
        // Creates every widget, so hostField and portField are usable only after this call.
        initComponents();
    }

    private void initComponents() {

        hostLabel = new JLabel();
        hostField = new JTextField();
        portLabel = new JLabel();
        portField = new JTextField();
        jButtonSave = new JButton();
        jButtonCancel = new JButton();

        // The title and the label and button texts come from the menu model by key, so they follow
        // whatever text table it holds.
        setTitle(AppConfig.getMenuModel().lookup("ProxySettings"));
        setName("Form"); // NOI18N

        hostLabel.setText(AppConfig.getMenuModel().lookup("ProxyHost"));
        hostLabel.setName("hostLabel"); // NOI18N

        // Columns only set the preferred width: 20 characters for the host and 6 for the port.
        hostField.setColumns(20);
        hostField.setName("hostField"); // NOI18N

        portLabel.setText(AppConfig.getMenuModel().lookup("ProxyPort"));
        portLabel.setName("portLabel"); // NOI18N

        portField.setColumns(6);
        portField.setName("portField"); // NOI18N

        jButtonSave.setText(AppConfig.getMenuModel().lookup("Save"));
        jButtonSave.setName("jButtonSave"); // NOI18N
        // The forwarder keeps this dialog and hands it to the static saveActionPerformed on each
        // click.
        jButtonSave.addActionListener(new BFProxySaveForwarder(this));

        jButtonCancel.setText(AppConfig.getMenuModel().lookup("Cancel"));
        jButtonCancel.setName("jButtonCancel"); // NOI18N
        jButtonCancel.addActionListener(new BFProxyCancelForwarder(this));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontal layout: both labels share one column and both fields a second one. The host
        // field starts at 220 and stretches up to Short.MAX_VALUE when resized, while the port
        // field keeps its preferred width. The button row is right-aligned with Cancel before
        // Save.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(hostLabel)
                            .addComponent(portLabel))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(hostField, GroupLayout.DEFAULT_SIZE, 220, Short.MAX_VALUE)
                            .addComponent(portField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jButtonCancel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonSave)))
                .addContainerGap())
        );
        // Vertical layout: each label sits on its field's baseline, and a larger UNRELATED gap
        // separates the port row from the buttons.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(hostLabel)
                    .addComponent(hostField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(portLabel)
                    .addComponent(portField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonCancel)
                    .addComponent(jButtonSave))
                .addContainerGap())
        );

        // pack needs the finished layout groups to compute the preferred size, so it comes last.
        pack();
    }

    /**
     * Save button (through BFProxySaveForwarder): the controller stores host and port.
     */
    static void saveActionPerformed(BFProxy proxy, ActionEvent evt) {
        // With a controller, hiding the dialog is left to onSave; without one, the dialog is
        // hidden, not disposed, and can be shown again.
        if (proxy.ctrl != null) {
            proxy.ctrl.onSave();
        } else {
            proxy.setVisible(false);
        }
    }

    /**
     * Cancel button (through BFProxyCancelForwarder).
     */
    static void cancelActionPerformed(BFProxy proxy, ActionEvent evt) {
        // Same split as Save: the controller decides what Cancel does, or else the dialog only
        // hides.
        if (proxy.ctrl != null) {
            proxy.ctrl.onCancel();
        } else {
            proxy.setVisible(false);
        }
    }

    /**
     * Public so the controller can fill and read the host without accessors.
     */
    public JTextField hostField;
    private JLabel hostLabel;
    private JButton jButtonCancel;
    private JButton jButtonSave;
    public JTextField portField;
    private JLabel portLabel;
}
