/*
 * Builds the settings form for the WordPress plugin project wizard and reports whether it is
 * valid. A single WPSettingsPanel is wrapped in a one-cell grid and prefilled with the last
 * WordPress path. Every change in that panel triggers a revalidation, and the result is sent to
 * all registered wizard listeners as a valid or invalid flag. getSettings reads the panel into a
 * fresh enabled WPDataService.State.
 */
package com.jetbrains.php.wordpress.generation;

import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.platform.WebProjectGenerator;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.jetbrains.php.wordpress.settings.WPDataService;
import com.jetbrains.php.wordpress.settings.WPSettingsPanel;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class WPCreateProjectForm {

    /**
     * The list is created after the UI is built. Listeners added later through
     * addSettingsStateListener receive every later change.
     */
    private final List<WebProjectGenerator.SettingsStateListener> myStateListeners;

    private WPSettingsPanel mySettingsPanel;
    private JPanel myMainPanel;

    public WPCreateProjectForm() {
        // The UI must be built first because the statements below use mySettingsPanel, which
        // createUIComponents creates inside the setup.
        $$$setupUI$$$();
        myStateListeners = new ArrayList<WebProjectGenerator.SettingsStateListener>();
        // At this point the listener list has just been created and is empty, so this call only
        // runs validate and notifies no one.
        fireStateChanged();
        final Runnable listener = () -> fireStateChanged();
        // The path is set before the change listener is registered, so loading the saved path does
        // not reach that listener.
        mySettingsPanel.setPath(WPDataService.getLastWPPath());
        mySettingsPanel.addComponentChangesListener(listener);
    }

    private void createUIComponents() {
        mySettingsPanel = new WPSettingsPanel(null, false);
    }

    public JComponent getContentPane() {
        return myMainPanel;
    }

    /**
     * Each call builds a new state with enabled set to true. Settings made through the wizard
     * therefore always enable WordPress support.
     */
    public WPProjectGeneratorSettings getSettings() {
        final WPDataService.State state = new WPDataService.State();
        state.setEnabled(true);
        mySettingsPanel.apply(state);
        return new WPProjectGeneratorSettings(state);
    }

    /**
     * A null result means the form is valid. Otherwise the panel's message is wrapped for the
     * wizard to display.
     */
    public ValidationInfo validate() {
        String validationMessage = mySettingsPanel.getValidationMessage();
        return validationMessage == null ? null : new ValidationInfo(validationMessage);
    }

    public void addSettingsStateListener(WebProjectGenerator.SettingsStateListener listener) {
        myStateListeners.add(listener);
    }

    private void fireStateChanged() {
        boolean settingsAreInValidState = validate() == null;
        for (WebProjectGenerator.SettingsStateListener listener : myStateListeners) {
            listener.stateChanged(settingsAreInValidState);
        }
    }

    /**
     * The settings panel's root fills the single cell of a 1x1 grid with no insets.
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        JPanel panel = new JPanel();
        myMainPanel = panel;
        panel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel.add(mySettingsPanel.$$$getRootComponent$$$(),
                new GridConstraints(0, 0, 1, 1, 1, 1, 3, 7, new Dimension(-1, 50), null, null));
    }

    public JComponent $$$getRootComponent$$$() {
        return myMainPanel;
    }
}
