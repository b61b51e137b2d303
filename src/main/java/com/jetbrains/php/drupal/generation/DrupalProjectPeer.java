/*
 * Adapts one DrupalCreateProjectForm to the project generator peer interface. Every method except
 * isBackgroundJobRunning delegates to that single form instance, so the component, the settings,
 * validation and listeners all reflect the same user input.
 */
package com.jetbrains.php.drupal.generation;

import com.intellij.ide.util.projectWizard.SettingsStep;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.platform.ProjectGeneratorPeer;
import com.intellij.platform.WebProjectGenerator;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DrupalProjectPeer implements ProjectGeneratorPeer<DrupalProjectGeneratorSettings> {
  /**
   * Created once per peer, so getComponent and buildUI both hand out the same content pane whose
   * fields getSettings later reads.
   */
  private final DrupalCreateProjectForm myForm = new DrupalCreateProjectForm();

  @NotNull
  public JComponent getComponent() {
    final JComponent contentPane = myForm.getContentPane();
    return contentPane;
  }

  public void buildUI(@NotNull SettingsStep settingsStep) {
    settingsStep.addSettingsComponent(myForm.getContentPane());
  }

  @Override
  @NotNull
  public DrupalProjectGeneratorSettings getSettings() {
    final DrupalProjectGeneratorSettings settings = myForm.getSettings();
    return settings;
  }

  @Nullable
  @Override
  public ValidationInfo validate() {
    return myForm.validate();
  }

  /**
   * Hard-coded to false because this peer starts no background work of its own.
   */
  public boolean isBackgroundJobRunning() {
    return false;
  }

  public void addSettingsStateListener(@NotNull WebProjectGenerator.SettingsStateListener listener) {
    myForm.addSettingsStateListener(listener);
  }
}
