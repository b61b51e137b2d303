/*
 * Backs the wizard's settings step with one ComposerPanel, built in the constructor. The same
 * panel is returned by getComponent and added by buildUI. getSettings copies the panel's
 * use-Composer flag and its two dependency lists into a PhpNewProjectSettings, which the generator
 * reads in generateProject. Validation always passes, no background work is reported, and
 * listeners are not kept.
 */
package com.jetbrains.php.config.generation;

import com.intellij.ide.util.projectWizard.SettingsStep;
import com.intellij.openapi.observable.properties.PropertyGraph;
import com.intellij.openapi.ui.DialogPanel;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.platform.ProjectGeneratorPeer;
import com.intellij.platform.WebProjectGenerator;
import com.jetbrains.php.ComposerDependency;
import com.jetbrains.php.ComposerPanel;

import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpEmptyProjectPeer implements ProjectGeneratorPeer<PhpEmptyProjectPeer.PhpNewProjectSettings> {

  private final ComposerPanel myComposerPanel;

  public PhpEmptyProjectPeer() {
    // The panel is built only once, so getComponent and buildUI always hand out this same
    // instance.
    myComposerPanel = new ComposerPanel(new PropertyGraph());
  }

  @Override
  public @NotNull JComponent getComponent() {
    DialogPanel panel = myComposerPanel.getPanel();
    return panel;
  }

  @SuppressWarnings("DuplicatedCode")
  @Override
  public void buildUI(@NotNull SettingsStep settingsStep) {
    settingsStep.addSettingsComponent(myComposerPanel.getPanel());
  }

  @Override
  public @NotNull PhpNewProjectSettings getSettings() {
    // The use-Composer flag is read as a value at call time. The dependency lists are stored as
    // the panel returns them, and no copy is made here.
    return new PhpNewProjectSettings(
      myComposerPanel.getUseComposerProperty().get(),
      myComposerPanel.getRequireDependencies(),
      myComposerPanel.getRequireDevDependencies());
  }

  @Override
  public @Nullable ValidationInfo validate() {
    // Returning null means no error, so this peer never blocks the wizard.
    return null;
  }

  @Override
  public boolean isBackgroundJobRunning() {
    return false;
  }

  /**
   * The listener is not stored, so it is never told about changes to the settings.
   */
  @Override
  public void addSettingsStateListener(@NotNull WebProjectGenerator.SettingsStateListener listener) {

  }

  /**
   * Carries the wizard choices from getSettings to generateProject. Every field is final and is
   * set only by the constructor.
   */
  public static class PhpNewProjectSettings {
    private final boolean myUseComposer;
    private final List<ComposerDependency> myRequireDependencies;
    private final List<ComposerDependency> myRequireDevDependencies;

    /**
     * Regular dependencies come before dev dependencies, which matches the argument order in
     * getSettings.
     */
    public PhpNewProjectSettings(boolean useComposer,
                                 List<ComposerDependency> requireDependencies, List<ComposerDependency> requireDevDependencies) {
      myUseComposer = useComposer;
      myRequireDependencies = requireDependencies;
      myRequireDevDependencies = requireDevDependencies;
    }

    public boolean isUseComposer() {
      return myUseComposer;
    }

    public List<ComposerDependency> getRequireDependencies() {
      return myRequireDependencies;
    }

    public List<ComposerDependency> getRequireDevDependencies() {
      return myRequireDevDependencies;
    }
  }
}
