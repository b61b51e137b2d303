/*
 * Edits the three pairs of Blade text-block delimiters (raw, content and escaped, each with a
 * start and end tag). Each of the six fields carries a localized display name as a client
 * property, and all six share one document listener. Any edit therefore re-runs validation and
 * shows or hides a warning label with the first problem found. reset copies a BladeState into the
 * fields, apply writes them back with null turned into empty strings, and isModified compares
 * field text with the state, treating null and empty as equal. Validation only shows a message;
 * apply writes the fields whether or not a warning is visible.
 */
package com.jetbrains.php.blade.ui;

import com.intellij.DynamicBundle;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.ui.components.JBLabel;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.php.blade.BladeBundle;
import com.jetbrains.php.blade.injection.BladeInjectionMappingService;
import com.jetbrains.php.blade.lexer.BladeCustomizedLexer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("WeakerAccess")
public class BladeTextBlocksSettingsForm {

    /**
     * Client-property key under which each field stores its localized name, read back when a
     * validation message needs to name the field.
     */
    private static final @NonNls String TEXT_FIELD_NAME_KEY = "BladeTextFieldSettingsNameKey";

    private JPanel myMainPanel;
    private JTextField myRawStartField;
    private JTextField myRawEndField;

    private JTextField myContentStartField;
    private JTextField myContentEndField;

    private JTextField myEscapedStartField;
    private JTextField myEscapedEndField;

    /**
     * Warning line in the bottom row of the panel, shown only while validation reports a message.
     */
    private JBLabel myErrorLabel;

    public BladeTextBlocksSettingsForm() {
        setupUI();
        // One shared listener is enough because each run rechecks all six fields, not only the one
        // that changed.
        DocumentAdapter validationListener = new DocumentAdapter() {
            @Override
            protected void textChanged(@NotNull DocumentEvent e) {
                validateAndInform();
            }
        };

        // Every insert or removal in any of the six documents triggers a full validation pass.
        myRawStartField.getDocument().addDocumentListener(validationListener);
        myRawEndField.getDocument().addDocumentListener(validationListener);
        myContentStartField.getDocument().addDocumentListener(validationListener);
        myContentEndField.getDocument().addDocumentListener(validationListener);
        myEscapedStartField.getDocument().addDocumentListener(validationListener);
        myEscapedEndField.getDocument().addDocumentListener(validationListener);

        // These names are inserted into the warning text, so each field gets one here in the
        // constructor, before any edit can trigger validation.
        putPresentableName(myRawStartField, BladeBundle.message("blade.raw.start.tag"));
        putPresentableName(myRawEndField, BladeBundle.message("blade.raw.end.tag"));
        putPresentableName(myContentStartField, BladeBundle.message("blade.content.start.tag"));
        putPresentableName(myContentEndField, BladeBundle.message("blade.content.end.tag"));
        putPresentableName(myEscapedStartField, BladeBundle.message("blade.escaped.start.tag"));
        putPresentableName(myEscapedEndField, BladeBundle.message("blade.escaped.end.tag"));
        // The icon is set once; later runs change only the label's text and visibility.
        myErrorLabel.setIcon(UIUtil.getBalloonWarningIcon());
    }

    private static void putPresentableName(JTextField field, @Nls String name) {
        // Stored on the component itself, so the name travels with the field and no separate map
        // is needed.
        field.putClientProperty(TEXT_FIELD_NAME_KEY, name);
    }

    private static String getPresentableName(JTextField field) {
        // Returns null for a field that never received a name, because getClientProperty yields
        // null for an absent key.
        return (String)field.getClientProperty(TEXT_FIELD_NAME_KEY);
    }

    /**
     * Shows the first message from getValidationMessage, or hides the label when there is none.
     * While hidden, the previous text stays set but unseen.
     */
    final void validateAndInform() {
        String validationMessage = getValidationMessage();
        if (validationMessage == null) {
            myErrorLabel.setVisible(false);
        } else {
            myErrorLabel.setVisible(true);
            myErrorLabel.setText(validationMessage);
        }
    }

    @Nullable
    private @NlsContexts.Label String getValidationMessage() {
        // Checks run in a fixed order and stop at the first failure. First each field is checked
        // alone against the lexer's delimiter rule, in the order raw, content, escaped, start
        // before end. Then the three start tags are compared pairwise for equality. Example: if
        // raw start and content start both hold "{{" and every field passes the delimiter rule,
        // the raw/content equality check reports those two fields.
        String message;
        if ((message = getValidationMessage(myRawStartField)) != null) {
            return message;
        }
        if ((message = getValidationMessage(myRawEndField)) != null) {
            return message;
        }
        if ((message = getValidationMessage(myContentStartField)) != null) {
            return message;
        }
        if ((message = getValidationMessage(myContentEndField)) != null) {
            return message;
        }
        if ((message = getValidationMessage(myEscapedStartField)) != null) {
            return message;
        }
        if ((message = getValidationMessage(myEscapedEndField)) != null) {
            return message;
        }

        // Equality is compared only among the start tags: raw/content, then content/escaped, then
        // raw/escaped.
        if ((message = checkEquality(myRawStartField, myContentStartField)) != null) {
            return message;
        }
        if ((message = checkEquality(myContentStartField, myEscapedStartField)) != null) {
            return message;
        }
        if ((message = checkEquality(myRawStartField, myEscapedStartField)) != null) {
            return message;
        }

        return null;
    }

    @Nullable
    private static @NlsContexts.Label String getValidationMessage(JTextField field) {
        // BladeCustomizedLexer decides what counts as acceptable delimiter text; this method only
        // turns a rejection into a message naming the field.
        if (!BladeCustomizedLexer.isDelimiterReasonable(field.getText())) {
            String name = getPresentableName(field);
            return BladeBundle.message("blade.text.block.settings.unnamed.validation.0", name);
        }
        return null;
    }

    @Nullable
    private static @NlsContexts.Label String checkEquality(JTextField field, JTextField otherField) {
        String firstString = field.getText();
        String secondString = otherField.getText();
        // Null text in the first field never matches; equals returns false when the second text is
        // null.
        if (firstString != null && firstString.equals(secondString)) {
            return BladeBundle.message("settings.blocks.please.check.settings.0.and.1.are.equal",
                                       getPresentableName(field),
                                       getPresentableName(otherField));
        }
        return null;
    }

    public Component createComponent() {
        return myMainPanel;
    }

    public boolean isModified(BladeInjectionMappingService.BladeState state) {
        return determineIsModified(state);
    }

    private boolean determineIsModified(BladeInjectionMappingService.BladeState state) {
        // Each field is compared with its matching state getter, and the method returns at the
        // first difference.
        if (!equalIgnoringNullity(myRawStartField.getText(), state.getRawTextBlockStart())) {
            return true;
        }
        if (!equalIgnoringNullity(myRawEndField.getText(), state.getRawTextBlockEnd())) {
            return true;
        }

        if (!equalIgnoringNullity(myContentStartField.getText(), state.getTextBlockStart())) {
            return true;
        }
        if (!equalIgnoringNullity(myContentEndField.getText(), state.getTextBlockEnd())) {
            return true;
        }

        if (!equalIgnoringNullity(myEscapedStartField.getText(), state.getEscapedTextBlockStart())) {
            return true;
        }
        if (!equalIgnoringNullity(myEscapedEndField.getText(), state.getEscapedTextBlockEnd())) {
            return true;
        }

        return false;
    }

    /**
     * Treats null and "" as the same value, so a blank field is not reported as modified against a
     * null setting. (null, "") and ("", null) compare equal, (null, null) is equal, and ("{{",
     * null) is not.
     */
    private static boolean equalIgnoringNullity(@Nullable String s1, @Nullable String s2) {
        if (s1 == null) {
            return s2 == null || s2.isEmpty();
        }
        if (s2 == null) {
            return s1.isEmpty();
        }
        return s1.equals(s2);
    }

    public void apply(BladeInjectionMappingService.BladeState state) {
        // Each setter receives a non-null string, so an empty field is stored as "" rather than
        // null.
        state.setTextBlockStart(getText(myContentStartField));
        state.setTextBlockEnd(getText(myContentEndField));

        state.setRawTextBlockStart(getText(myRawStartField));
        state.setRawTextBlockEnd(getText(myRawEndField));

        state.setEscapedTextBlockStart(getText(myEscapedStartField));
        state.setEscapedTextBlockEnd(getText(myEscapedEndField));
    }

    /**
     * notNullize maps null to "" and otherwise returns the text unchanged.
     */
    private static String getText(JTextField field) {
        return StringUtil.notNullize(field.getText());
    }

    public void reset(BladeInjectionMappingService.BladeState state) {
        // Each setText can fire the shared listener while later fields still hold their old
        // values, so intermediate validation may flag mixed old and new text. The final
        // validateAndInform evaluates the complete loaded set.
        myContentStartField.setText(state.getTextBlockStart());
        myContentEndField.setText(state.getTextBlockEnd());
        myRawStartField.setText(state.getRawTextBlockStart());
        myRawEndField.setText(state.getRawTextBlockEnd());
        myEscapedStartField.setText(state.getEscapedTextBlockStart());
        myEscapedEndField.setText(state.getEscapedTextBlockEnd());
        validateAndInform();
    }

    private void setupUI() {
        myMainPanel = new JPanel();
        // Grid of 5 rows by 7 columns. Rows 0-2 hold the raw, content and escaped tags, row 3 is a
        // vertical spacer and row 4 is the error label. The columns are: row label, spacer,
        // "start" label, start field, "end" label, end field, trailing spacer.
        myMainPanel.setLayout(new GridLayoutManager(5, 7, new Insets(0, 0, 0, 0), -1, -1, false, false));
        myMainPanel.putClientProperty("BorderFactoryClass", "com.intellij.ui.IdeBorderFactory$PlainSmallWithIndentWithoutInsets");
        // The titled border comes from the bundle key for the text-blocks panel, using the IDE's
        // small indented plain style; the client property records which border factory was used.
        myMainPanel.setBorder(IdeBorderFactory.PlainSmallWithIndentWithoutInsets.createTitledBorder(null, DynamicBundle.getBundle("messages/BladeBundle", BladeTextBlocksSettingsForm.class).getString("settings.panel.text.blocks"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final Spacer spacer1 = new Spacer();
        // Vertical spacer across all seven columns of row 3; it takes up spare height above the
        // error label.
        myMainPanel.add(spacer1, new GridConstraints(3, 0, 1, 7, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final JBLabel jBLabel1 = new JBLabel();
        this.loadLabelText(jBLabel1, DynamicBundle.getBundle("messages/BladeBundle", BladeTextBlocksSettingsForm.class).getString("label.raw.tags"));
        myMainPanel.add(jBLabel1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        myRawStartField = new JTextField();
        // Each text field prefers a width of 150 pixels, and -1 leaves the height to the layout.
        myMainPanel.add(myRawStartField, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JBLabel jBLabel2 = new JBLabel();
        this.loadLabelText(jBLabel2, DynamicBundle.getBundle("messages/BladeBundle", BladeTextBlocksSettingsForm.class).getString("label.start"));
        myMainPanel.add(jBLabel2, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        myRawEndField = new JTextField();
        myMainPanel.add(myRawEndField, new GridConstraints(0, 5, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JBLabel jBLabel3 = new JBLabel();
        this.loadLabelText(jBLabel3, DynamicBundle.getBundle("messages/BladeBundle", BladeTextBlocksSettingsForm.class).getString("label.end"));
        myMainPanel.add(jBLabel3, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JBLabel jBLabel4 = new JBLabel();
        this.loadLabelText(jBLabel4, DynamicBundle.getBundle("messages/BladeBundle", BladeTextBlocksSettingsForm.class).getString("label.content.tags"));
        myMainPanel.add(jBLabel4, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        myContentStartField = new JTextField();
        myMainPanel.add(myContentStartField, new GridConstraints(1, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        myContentEndField = new JTextField();
        myMainPanel.add(myContentEndField, new GridConstraints(1, 5, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JBLabel jBLabel5 = new JBLabel();
        this.loadLabelText(jBLabel5, DynamicBundle.getBundle("messages/BladeBundle", BladeTextBlocksSettingsForm.class).getString("label.start"));
        myMainPanel.add(jBLabel5, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JBLabel jBLabel6 = new JBLabel();
        this.loadLabelText(jBLabel6, DynamicBundle.getBundle("messages/BladeBundle", BladeTextBlocksSettingsForm.class).getString("label.end"));
        myMainPanel.add(jBLabel6, new GridConstraints(1, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JBLabel jBLabel7 = new JBLabel();
        this.loadLabelText(jBLabel7, DynamicBundle.getBundle("messages/BladeBundle", BladeTextBlocksSettingsForm.class).getString("label.escaped.tags"));
        myMainPanel.add(jBLabel7, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        myEscapedStartField = new JTextField();
        myMainPanel.add(myEscapedStartField, new GridConstraints(2, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        myEscapedEndField = new JTextField();
        myMainPanel.add(myEscapedEndField, new GridConstraints(2, 5, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JBLabel jBLabel8 = new JBLabel();
        this.loadLabelText(jBLabel8, DynamicBundle.getBundle("messages/BladeBundle", BladeTextBlocksSettingsForm.class).getString("label.start"));
        myMainPanel.add(jBLabel8, new GridConstraints(2, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JBLabel jBLabel9 = new JBLabel();
        this.loadLabelText(jBLabel9, DynamicBundle.getBundle("messages/BladeBundle", BladeTextBlocksSettingsForm.class).getString("label.end"));
        myMainPanel.add(jBLabel9, new GridConstraints(2, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer2 = new Spacer();
        // Horizontal spacers in columns 1 and 6 absorb extra width, so the start/end fields keep
        // their 150-pixel preference.
        myMainPanel.add(spacer2, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        final Spacer spacer3 = new Spacer();
        myMainPanel.add(spacer3, new GridConstraints(0, 6, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        myErrorLabel = new JBLabel();
        myErrorLabel.setText("");
        // Spans all seven columns of row 4, with a fixed size policy and anchored west.
        myMainPanel.add(myErrorLabel, new GridConstraints(4, 0, 1, 7, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return myMainPanel;
    }

    /**
     * Same '&' parsing as the button helper in the settings form, but for a label, so
     * setDisplayedMnemonic is used instead of setMnemonic. Example: "&Raw tags" yields text "Raw
     * tags", mnemonic 'R' and index 0.
     */
    private void loadLabelText(JLabel component, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) break;
                // '&&' appends a single '&' and never becomes the mnemonic; only the first '&'
                // followed by a non-'&' character sets it.
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        component.setText(result.toString());
        if (haveMnemonic) {
            component.setDisplayedMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }
}
