/*
 * Provides the project settings page for the Smarty delimiters and the Smarty 3 whitespace option,
 * backed by the project's SmartyConfiguration service. The constructor builds the Swing form in
 * setupUI; reset copies stored values into the fields, isModified compares the fields with the
 * service, and apply validates them and writes them back. The warning label asking to reopen
 * editors starts hidden and is shown by isModified whenever the form differs from the stored
 * settings. Label and checkbox texts come from the message bundle, where '&' marks the mnemonic
 * character.
 */
package com.jetbrains.smarty.config;

import com.intellij.DynamicBundle;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.smarty.SmartyBundle;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class SmartyConfigurable implements SearchableConfigurable {

    /**
     * Serves as both the help topic and the configurable id, so changing it changes both.
     */
    private static final @NonNls String HELP_TOPIC = "reference.webide.settings.project.settings.smarty";

    private final Project myProject;

    private JPanel myMainPanel;
    private JTextField myLeftDelimiterTextField;
    private JTextField myRightDelimiterTextField;
    private JCheckBox mySmarty3WhitespacesCheckBox;
    private JLabel myMessageLabel;

    public SmartyConfigurable(@NotNull Project project) {
        myProject = project;
        // setupUI must run before the label is touched, since it creates every component field
        // this class uses.
        setupUI();
        myMessageLabel.setIcon(UIUtil.getBalloonWarningIcon());
        myMessageLabel.setVisible(false);
    }

    @NotNull
    @Override
    public String getId() {
        return getHelpTopic();
    }

    @Override
    @Nls
    public String getDisplayName() {
        return PhpBundle.message("smarty.configurable.title");
    }

    @Override
    public String getHelpTopic() {
        return HELP_TOPIC;
    }

    @Override
    public JComponent createComponent() {
        return myMainPanel;
    }

    @Override
    public boolean isModified() {
        final SmartyConfiguration config = SmartyConfiguration.getInstance(myProject);

        // The "reopen editor" hint is shown whenever there are unsaved changes
        if (!config.getSmartyDelimiters().equals(getDelimiters())) {
            myMessageLabel.setVisible(true);
            return true;
        }

        // Reads the flag from the live State object, so a value written by apply is seen here at
        // once.
        if (config.getState().isSmarty3Whitespaces() != mySmarty3WhitespacesCheckBox.isSelected()) {
            myMessageLabel.setVisible(true);
            return true;
        }

        // Hiding the hint when nothing differs keeps it from staying visible after the user
        // reverts an edit or after apply.
        myMessageLabel.setVisible(false);
        return false;
    }

    @Override
    public void apply() throws ConfigurationException {
        final SmartyConfiguration config = SmartyConfiguration.getInstance(myProject);
        final Pair<String, String> delimiters = getDelimiters();

        // Both delimiters must be non-empty, and the check runs before any write, so a failed
        // apply leaves the stored delimiters and the whitespace flag unchanged. The text is not
        // trimmed, so a single space passes.
        if (delimiters.first.isEmpty() || delimiters.second.isEmpty()) {
            throw new ConfigurationException(SmartyBundle.message("config.error.no.delimiters"));
        }

        config.setSmartyDelimiters(delimiters);
        // Written straight into the State object returned by the service, which is the object the
        // platform persists.
        config.getState().setSmarty3Whitespaces(mySmarty3WhitespacesCheckBox.isSelected());
    }

    @Override
    public void reset() {
        final SmartyConfiguration config = SmartyConfiguration.getInstance(myProject);
        // Refills both the delimiters and the checkbox, discarding any unapplied edits in the
        // form.
        setDelimiters(config.getSmartyDelimiters());

        mySmarty3WhitespacesCheckBox.setSelected(config.getState().isSmarty3Whitespaces());
    }

    @Override
    public void disposeUIResources() {

    }

    /**
     * Returns the raw field texts as a (left, right) pair; isModified compares it with the stored
     * pair by value.
     */
    public Pair<String, String> getDelimiters() {
        return Pair.create(myLeftDelimiterTextField.getText(), myRightDelimiterTextField.getText());
    }

    public void setDelimiters(Pair<String, String> delimiter) {
        myLeftDelimiterTextField.setText(delimiter.first);
        myRightDelimiterTextField.setText(delimiter.second);
    }

    private void setupUI() {
        JPanel panel0;
        {
            myMainPanel = new JPanel();
            // The main panel is a four-row column: row 0 holds the delimiter grid, row 1 the
            // whitespace checkbox panel, row 2 the reopen-editor warning, and row 3 a spacer that
            // takes any spare height.
            myMainPanel.setLayout(new GridLayoutManager(4, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
            panel0 = new JPanel();
            // Two-by-two grid with the left delimiter label and field in row 0 and the right ones
            // in row 1.
            panel0.setLayout(new GridLayoutManager(2, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
            myMainPanel.add(panel0, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
            final JLabel label0 = new JLabel();
            loadLabelText(label0, DynamicBundle.getBundle("messages/SmartyBundle", SmartyConfigurable.class).getString("label.smarty.left.delimiter"));
            panel0.add(label0, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            final JTextField textField0 = new JTextField();
            myLeftDelimiterTextField = textField0;
            // Preferred width is 150 pixels, and -1 leaves the height unset.
            panel0.add(textField0, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
            final JLabel label1 = new JLabel();
            loadLabelText(label1, DynamicBundle.getBundle("messages/SmartyBundle", SmartyConfigurable.class).getString("label.smarty.right.delimiter"));
            panel0.add(label1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            final JTextField textField1 = new JTextField();
            myRightDelimiterTextField = textField1;
            panel0.add(textField1, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
            final JLabel label2 = new JLabel();
            myMessageLabel = label2;
            loadLabelText(label2, DynamicBundle.getBundle("messages/SmartyBundle", SmartyConfigurable.class).getString("label.reopen.editor.for.changes.to.take.effect"));
            myMainPanel.add(label2, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            final Spacer spacer0 = new Spacer();
            myMainPanel.add(spacer0, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
            JPanel whiteSpacePanel;
            {
                whiteSpacePanel = new JPanel();
                whiteSpacePanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
                // This panel is created after the warning label but is placed at row 1, so it sits
                // between the delimiter grid and the warning whatever the creation order.
                myMainPanel.add(whiteSpacePanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
            }
            final JCheckBox checkBox0 = new JCheckBox();
            mySmarty3WhitespacesCheckBox = checkBox0;
            loadButtonText(checkBox0, DynamicBundle.getBundle("messages/SmartyBundle", SmartyConfigurable.class).getString("checkbox.use.smarty3.whitespaces.policy"));
            whiteSpacePanel.add(checkBox0, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            final Spacer spacer1 = new Spacer();
            // The spacer in the second column absorbs extra width, which keeps the checkbox at the
            // left.
            whiteSpacePanel.add(spacer1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
            // Linking each label to its field lets the label's mnemonic move focus into that text
            // field.
            label0.setLabelFor(textField0);
            label1.setLabelFor(textField1);
        }
    }

    /**
     * Returns the same panel as createComponent.
     */
    public JComponent $$$getRootComponent$$$() {
        return myMainPanel;
    }

    /**
     * Strips '&' markers from the bundle text and makes the first single '&' the label's mnemonic.
     * For example, "&Left:" gives "Left:" with mnemonic 'L' at index 0, while "A&&B" gives "A&B"
     * with no mnemonic, because a doubled '&' stands for one literal '&'.
     */
    private void loadLabelText(JLabel label, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                // A trailing '&' has no character to mark, so it is dropped and the loop ends.
                if (i == text.length()) break;
                if (!haveMnemonic && (text.charAt(i) != '&')) {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    // The index comes from the output length, not i, because earlier markers were
                    // removed: in "a&&b&c" the mnemonic 'c' lands at index 3 of "a&bc".
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        label.setText(result.toString());
        if (haveMnemonic) {
            label.setDisplayedMnemonic(mnemonic);
            label.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    /**
     * Uses the same '&' parsing as loadLabelText, but sets the button's mnemonic key and its
     * displayed index.
     */
    private void loadButtonText(AbstractButton button, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) break;
                // Only the first marked character becomes the mnemonic; later single '&' markers
                // are still removed from the text.
                if (!haveMnemonic && (text.charAt(i) != '&')) {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        button.setText(result.toString());
        if (haveMnemonic) {
            button.setMnemonic(mnemonic);
            button.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }
}
