/*
 * Builds the login dialog's widgets, arranges them with a GroupLayout and hands each user action
 * to the BfLoginCtrl. Login and Enter in the password field call ctrl.login, and Cancel, Settings
 * and Test call cancel, openSettings and testConnection. The controller reads the entries and
 * writes the status texts through the public component fields, so those fields make up the
 * dialog's interface to it.
 */
package netbeans.sirius.dialog;

import com.zalvadex.bfonline.view.controler.BfLoginCtrl;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

/**
 * Modal login dialog for the biofeedback / sound server: user name, password, "remember" box,
 * proxy settings, connection test. It only builds widgets and forwards the button events; the
 * BfLoginCtrl passed in fills the texts and does the work through the public fields.
 */
public class BFLogin extends javax.swing.JDialog {

    /**
     * May be null (bare form); then the buttons do nothing.
     */
    private BfLoginCtrl ctrl = null;

    /**
     * Creates new form BFLogin
     */
    public BFLogin(java.awt.Frame parent, boolean modal, BfLoginCtrl ctrl) {
        // With modal true, a setVisible(true) call blocks its caller until the dialog is hidden.
        super(parent, modal);
        // The controller is stored before the components are built, although the listeners read it
        // only when an action fires.
        this.ctrl = ctrl;
        initComponents();
    }

    /**
     * Creates, names, wires and lays out every component, and finishes with pack. It runs once,
     * from the constructor.
     */
    private void initComponents() {

        usernameLabel = new JLabel();
        usernameField = new JTextField();
        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        rememberCheckBox = new JCheckBox();
        settingsButton = new JButton();
        testConnectionButton = new JButton();
        connectionStatusLabel = new JLabel();
        loginStatusLabel = new JLabel();
        cancelButton = new JButton();
        loginButton = new JButton();

        // Each component's name equals its field name, so it can be found through getName().
        setName("Form"); // NOI18N

        usernameLabel.setText("username");
        usernameLabel.setName("usernameLabel"); // NOI18N

        // The 20 columns only set the text field's own preferred width. The layout below asks for
        // 220 pixels and lets the field grow with the dialog.
        usernameField.setColumns(20);
        usernameField.setName("usernameField"); // NOI18N

        passwordLabel.setText("password");
        passwordLabel.setName("passwordLabel"); // NOI18N

        passwordField.setColumns(20);
        passwordField.setName("passwordField"); // NOI18N
        // Enter in the password field logs in, as the login button does.
        passwordField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                loginButtonActionPerformed(evt);
            }
        });

        rememberCheckBox.setText("Remember");
        rememberCheckBox.setName("rememberCheckBox"); // NOI18N

        settingsButton.setText("Settings");
        settingsButton.setName("settingsButton"); // NOI18N
        settingsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                settingsButtonActionPerformed(evt);
            }
        });

        testConnectionButton.setText("Test");
        testConnectionButton.setName("testConnectionButton"); // NOI18N
        testConnectionButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                testConnectionButtonActionPerformed(evt);
            }
        });

        // A single space keeps the label at text height while it is empty, so setting a status
        // later does not shift the rows below.
        connectionStatusLabel.setText(" ");
        connectionStatusLabel.setName("connectionStatusLabel"); // NOI18N

        // Opaque, so the red background the controller sets on a failed login shows.
        loginStatusLabel.setOpaque(true);
        loginStatusLabel.setText(" ");
        loginStatusLabel.setName("loginStatusLabel"); // NOI18N

        cancelButton.setText("Cancel");
        cancelButton.setName("cancelButton"); // NOI18N
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        loginButton.setText("Login");
        loginButton.setName("loginButton"); // NOI18N
        loginButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                loginButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The horizontal layout has one leading column inside the container gaps. Labels sit
        // beside fields that can stretch, then come the checkbox, a row of Settings, Test and the
        // status label, the wide login status label, and Cancel and Login pushed to the right by
        // TRAILING.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(usernameLabel)
                            .addComponent(passwordLabel))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(usernameField, GroupLayout.DEFAULT_SIZE, 220, Short.MAX_VALUE)
                            .addComponent(passwordField, GroupLayout.DEFAULT_SIZE, 220, Short.MAX_VALUE)))
                    .addComponent(rememberCheckBox)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(settingsButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(testConnectionButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(connectionStatusLabel, GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE))
                    .addComponent(loginStatusLabel, GroupLayout.DEFAULT_SIZE, 320, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(cancelButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(loginButton)))
                .addContainerGap())
        );
        // The vertical layout stacks the rows in the same order. BASELINE aligns the text within a
        // row, and the larger UNRELATED gaps set the login status label apart from its neighbours.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(usernameLabel)
                    .addComponent(usernameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(passwordLabel)
                    .addComponent(passwordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(rememberCheckBox)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(settingsButton)
                    .addComponent(testConnectionButton)
                    .addComponent(connectionStatusLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(loginStatusLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cancelButton)
                    .addComponent(loginButton))
                .addContainerGap())
        );

        // Must come after the layout is set, because pack sizes the dialog from the layout's
        // preferred sizes.
        pack();
    }

    /**
     * Each handler does nothing when the dialog was built without a controller.
     */
    private void loginButtonActionPerformed(ActionEvent evt) {
        if (ctrl != null) {
            ctrl.login();
        }
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        if (ctrl != null) {
            ctrl.cancel();
        }
    }

    /**
     * Opens the proxy settings (BFProxy) over this dialog.
     */
    private void settingsButtonActionPerformed(ActionEvent evt) {
        // Only forwards to the controller, which decides what opens.
        if (ctrl != null) {
            ctrl.openSettings();
        }
    }

    private void testConnectionButtonActionPerformed(ActionEvent evt) {
        if (ctrl != null) {
            ctrl.testConnection();
        }
    }

    /**
     * Public so the controller can read the entries and set the status texts and colours directly.
     */
    public JButton cancelButton;
    public JLabel connectionStatusLabel;
    public JButton loginButton;
    public JLabel loginStatusLabel;
    public JPasswordField passwordField;
    public JLabel passwordLabel;
    public JCheckBox rememberCheckBox;
    public JButton settingsButton;
    public JButton testConnectionButton;
    public JTextField usernameField;
    public JLabel usernameLabel;
}
