/*
 * Wizard peer for the Composer generator that delegates UI, settings, validation and listener
 * registration to a single ComposerCreateProjectForm, so getSettings reflects whatever the form
 * holds when it is called.
 */
package com.jetbrains.php.composer;

import com.intellij.ide.util.projectWizard.SettingsStep;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.platform.ProjectGeneratorPeer;
import com.intellij.platform.WebProjectGenerator;
import com.jetbrains.php.composer.json.cache.ComposerPackagesCache;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComposerProjectPeer implements ProjectGeneratorPeer<ComposerProjectSettings> {

    private final ComposerCreateProjectForm myForm = new ComposerCreateProjectForm();

    public ComposerProjectPeer() {
        // Reloads the Composer packages cache on a pooled thread, so building the peer does not
        // block the calling thread.
        ApplicationManager.getApplication().executeOnPooledThread(() -> ComposerPackagesCache.reload(null));
    }

    @Override
    public @NotNull JComponent getComponent() {
        return myForm.getContentPane();
    }

    @Override
    public void buildUI(@NotNull SettingsStep settingsStep) {
        settingsStep.addSettingsComponent(myForm.getContentPane());
    }

    @Override
    public @NotNull ComposerProjectSettings getSettings() {
        return myForm.getSettings();
    }

    @Override
    public @Nullable ValidationInfo validate() {
        return myForm.validate();
    }

    @Override
    public boolean isBackgroundJobRunning() {
        // Always reports no background job, even while the cache reload started in the constructor
        // may still be running.
        return false;
    }

    @Override
    public void addSettingsStateListener(@NotNull WebProjectGenerator.SettingsStateListener listener) {
        myForm.addSettingsStateListener(listener);
    }
}
