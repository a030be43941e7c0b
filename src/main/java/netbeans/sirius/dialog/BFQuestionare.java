package netbeans.sirius.dialog;

import com.zalvadex.avsstudio.app.AppConfig;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;

import zenbevo.URLLabel;

/**
 * Modal questionnaire shown after a session (and by the error-report button): a link to the
 * session result, a question text, a free text area and a box that attaches the log. It only
 * builds widgets; BfInfoCtrl fills the texts and adds the listeners: sendButton sends the text and
 * closes, okButton only closes.
 */
public class BFQuestionare extends javax.swing.JDialog {

    /**
     * Creates new form BFQuestionare
     *
     * @param text shown as the result link
     * @param url the result page the link opens
     */
    public BFQuestionare(java.awt.Frame parent, boolean modal, String text, String url) {
        super(parent, modal);
        initComponents(text, url);
    }

    private void initComponents(String text, String url) {

        // The label is HTML: the "<-" of the text would start a tag, so the text is escaped.
        resultLink = new URLLabel("", url,
                text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        questionLabel = new JLabel();
        jScrollPane1 = new JScrollPane();
        reportTextArea = new JTextArea();
        errorReportCheckBox = new JCheckBox();
        okButton = new JButton();
        sendButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setName("Form"); // NOI18N

        resultLink.setName("resultLink"); // NOI18N

        questionLabel.setText("Question");
        questionLabel.setName("questionLabel"); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        reportTextArea.setColumns(30);
        reportTextArea.setLineWrap(true);
        reportTextArea.setRows(8);
        reportTextArea.setWrapStyleWord(true);
        reportTextArea.setName("reportTextArea"); // NOI18N
        jScrollPane1.setViewportView(reportTextArea);

        errorReportCheckBox.setText("Error report");
        errorReportCheckBox.setName("errorReportCheckBox"); // NOI18N

        okButton.setText(AppConfig.getMenuModel().lookup("Close"));
        okButton.setName("okButton"); // NOI18N

        sendButton.setText(AppConfig.getMenuModel().lookup("Send"));
        sendButton.setName("sendButton"); // NOI18N

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(resultLink, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                    .addComponent(questionLabel, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                    .addComponent(errorReportCheckBox)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(sendButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(okButton)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(resultLink, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(questionLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(errorReportCheckBox)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(okButton)
                    .addComponent(sendButton))
                .addContainerGap())
        );

        pack();
    }

    public JCheckBox errorReportCheckBox;
    private JScrollPane jScrollPane1;
    public JButton okButton;
    public JLabel questionLabel;
    public JTextArea reportTextArea;
    public URLLabel resultLink;
    public JButton sendButton;
}
