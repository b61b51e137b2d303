/*
 * Connects the WordPress plugin wizard step to WPCreateProjectForm. Each peer owns one form,
 * created with the peer. The component, the settings, validation and state-listener registration
 * are all passed straight to that form, so the wizard and the form share one panel and one
 * listener list. No background work is ever reported.
 */
package com.jetbrains.php.wordpress.generation;

import com.intellij.ide.util.projectWizard.SettingsStep;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.platform.ProjectGeneratorPeer;
import com.intellij.platform.WebProjectGenerator;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WPProjectPeer implements ProjectGeneratorPeer<WPProjectGeneratorSettings> {

    private final WPCreateProjectForm myForm;

    public WPProjectPeer() {
        myForm = new WPCreateProjectForm();
    }

    @NotNull
    @Override
    public JComponent getComponent() {
        return myForm.getContentPane();
    }

    @Override
    public void buildUI(@NotNull SettingsStep settingsStep) {
        // The same content pane that getComponent returns is added to the settings step, so both
        // paths show one form instance.
        settingsStep.addSettingsComponent(myForm.getContentPane());
    }

    @NotNull
    @Override
    public WPProjectGeneratorSettings getSettings() {
        return myForm.getSettings();
    }

    @Nullable
    @Override
    public ValidationInfo validate() {
        return myForm.validate();
    }

    @Override
    public boolean isBackgroundJobRunning() {
        // Validation runs synchronously in the form, so the wizard never has to wait on this peer.
        return false;
    }

    @Override
    public void addSettingsStateListener(@NotNull WebProjectGenerator.SettingsStateListener listener) {
        myForm.addSettingsStateListener(listener);
    }
}
