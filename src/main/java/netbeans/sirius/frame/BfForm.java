package netbeans.sirius.frame;

import com.zalvadex.avsstudio.app.AppConfig;

import java.awt.Font;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * Main window of BF Online: the program name, the version line (filled by the update check) and
 * the Login and Exit buttons. It only builds widgets; BfOnline adds the listeners to the public
 * buttons and owns closing.
 */
public class BfForm extends javax.swing.JFrame {

    /**
     * Creates new form BfForm
     */
    public BfForm() {
        initComponents();
    }

    private void initComponents() {

        jLabelTitle = new JLabel();
        versionLabel = new JLabel();
        loginButton = new JButton();
        exitButton = new JButton();

        // Closing is handled by the window listener BfOnline adds (it saves the config first).
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setName("Form"); // NOI18N

        // Derived from the current font, so the look-and-feel's family stays and only style and
        // size change.
        jLabelTitle.setFont(jLabelTitle.getFont().deriveFont(Font.BOLD, 18f));
        jLabelTitle.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelTitle.setText("BF Online");
        jLabelTitle.setName("jLabelTitle"); // NOI18N

        // Stays blank until the update check writes into it.
        versionLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // A single space, not empty text, so the label keeps one line's height and the layout does
        // not jump when the version arrives.
        versionLabel.setText(" ");
        versionLabel.setName("versionLabel"); // NOI18N

        // Only the Login caption goes through the menu model; the title and Exit stay fixed
        // English text.
        loginButton.setText(AppConfig.getMenuModel().lookup("Login"));
        loginButton.setName("loginButton"); // NOI18N

        exitButton.setText("Exit");
        exitButton.setName("exitButton"); // NOI18N

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Both labels prefer 300 px and stretch with the window; Exit sits left and Login right,
        // with a gap that prefers 100 px and grows.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelTitle, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                    .addComponent(versionLabel, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(exitButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 100, Short.MAX_VALUE)
                        .addComponent(loginButton)))
                .addContainerGap())
        );
        // Title and version are always 18 px apart; the gap above the buttons prefers 30 px and
        // takes any extra height, and the buttons share a baseline.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelTitle)
                .addGap(18, 18, 18)
                .addComponent(versionLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 30, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(loginButton)
                    .addComponent(exitButton))
                .addContainerGap())
        );

        // Runs after both layout groups are set, so the frame is sized from the preferred sizes
        // above.
        pack();
    }

    public JButton exitButton;
    private JLabel jLabelTitle;
    public JButton loginButton;
    public JLabel versionLabel;
}
