/*
 * Top-level Blade settings panel: a "use default settings" checkbox sits above two tabs, one
 * holding the text-block form and one the directives form. isModified, apply and reset take the
 * mapping service and delegate to both sub-forms. While the checkbox is ticked the tabs are
 * disabled and only the default flag matters. Ticking the checkbox reloads every field from the
 * service instance returned for a null project. Unticking it re-enables the tabs and leaves their
 * contents as they are.
 */
package com.jetbrains.php.blade.ui;

import com.intellij.DynamicBundle;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBTabbedPane;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.php.blade.injection.BladeInjectionMappingService;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

@SuppressWarnings({"WeakerAccess", "deprecation"})
public class BladeSettingsForm {

    private JPanel myMainPanel;
    private JPanel myDirectivesPanel;
    private JPanel myTextBlocksPanel;
    // Selected initially by setupUI. After reset it mirrors BladeState.isDefault, and in apply it
    // decides whether any sub-form values are copied.
    private JBCheckBox myDefaultsCheckBox;
    private JBTabbedPane myTabbedPane;

    private final BladeTextBlocksSettingsForm myTextForm;
    private final BladeDirectivesSettingsForm myDirectivesForm;

    public BladeSettingsForm() {
        // setupUI must run first, because the listener and the sub-form embedding below
        // dereference the panels and checkbox it creates.
        setupUI();
        myTextForm = new BladeTextBlocksSettingsForm();
        myDirectivesForm = new BladeDirectivesSettingsForm();
        myDefaultsCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                boolean defaultSettings = myDefaultsCheckBox.isSelected();
                if (defaultSettings) {
                    // Loads the state held by the service for a null project into every field, and
                    // sets the checkbox and tab enablement from that state.
                    reset(BladeInjectionMappingService.getInstance(null));
                } else {
                    // Only re-enables the tabs, recursively; the values already in the fields are
                    // kept.
                    UIUtil.setEnabled(myTabbedPane, true, true);
                }
            }
        });

        myDirectivesPanel.add(myDirectivesForm.createComponent(), BorderLayout.CENTER);
        myTextBlocksPanel.add(myTextForm.createComponent(), BorderLayout.CENTER);
    }

    public JComponent createComponent() {
        return myMainPanel;
    }

    public boolean isModified(BladeInjectionMappingService mappingService) {
        BladeInjectionMappingService.BladeState state = mappingService.getState();
        // A change in the default flag by itself counts as a modification.
        if (state.isDefault() != myDefaultsCheckBox.isSelected()) {
            return true;
        }
        if (state.isDefault()) {
            // Both sides are default, so the contents of the disabled fields are not compared.
            return false;
        }

        if (myTextForm.isModified(state)) {
            return true;
        }

        return myDirectivesForm.isModified(state);
    }

    public void apply(BladeInjectionMappingService instance) {
        // A fresh state is built instead of editing the stored one. When the checkbox is ticked,
        // that state is handed over as constructed, without any sub-form values.
        BladeInjectionMappingService.BladeState state = new BladeInjectionMappingService.BladeState();
        boolean isDefault = myDefaultsCheckBox.isSelected();
        if (!isDefault) {
            state.setDefault(false);
            myTextForm.apply(state);
            myDirectivesForm.apply(state);
        }

        instance.resetFormState(state);
    }

    public void reset(BladeInjectionMappingService instance) {
        BladeInjectionMappingService.BladeState state = instance.getState();
        myDefaultsCheckBox.setSelected(state.isDefault());
        // Tabs are enabled only for a non-default state; the third argument applies the change to
        // all nested components as well.
        UIUtil.setEnabled(myTabbedPane, !myDefaultsCheckBox.isSelected(), true);
        myTextForm.reset(state);
        // The directives form receives the service itself, while the text form receives only its
        // state.
        myDirectivesForm.reset(instance);
    }

    private void setupUI() {
        myMainPanel = new JPanel();
        // Two rows and one column: the checkbox goes in row 0 anchored west, and the tab pane goes
        // in row 1 with a preferred size of 200x200.
        myMainPanel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        myTabbedPane = new JBTabbedPane();
        myMainPanel.add(myTabbedPane, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, new Dimension(200, 200), null));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        myTabbedPane.addTab(DynamicBundle.getBundle("messages/BladeBundle", BladeSettingsForm.class).getString("settings.tab.text.tags"), null, panel1, null);
        myTextBlocksPanel = new JPanel();
        myTextBlocksPanel.setLayout(new BorderLayout(0, 0));
        panel1.add(myTextBlocksPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        myTabbedPane.addTab(DynamicBundle.getBundle("messages/BladeBundle", BladeSettingsForm.class).getString("settings.tab.directives"), null, panel2, null);
        myDirectivesPanel = new JPanel();
        myDirectivesPanel.setLayout(new BorderLayout(0, 0));
        panel2.add(myDirectivesPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        myDefaultsCheckBox = new JBCheckBox();
        myDefaultsCheckBox.setSelected(true);
        this.loadButtonText(myDefaultsCheckBox, DynamicBundle.getBundle("messages/BladeBundle", BladeSettingsForm.class).getString("checkbox.use.default.settings"));
        myMainPanel.add(myDefaultsCheckBox, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return myMainPanel;
    }

    // Sets button text from a resource string in which '&' marks the mnemonic. The first '&'
    // followed by a non-'&' character makes that character the mnemonic, at its index in the
    // stripped text. '&&' yields a literal '&', and a trailing '&' is dropped. Example: "Use
    // &default" gives text "Use default", mnemonic 'd' and index 4, because four characters were
    // appended before it.
    private void loadButtonText(AbstractButton component, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                // A lone '&' at the very end stops the scan without appending anything.
                if (i == text.length()) break;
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
            component.setMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }
}
