package com.jetbrains.php.workshop.generation;

import com.intellij.ide.util.projectWizard.SettingsStep;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.platform.ProjectGeneratorPeer;
import com.intellij.platform.WebProjectGenerator;
import com.intellij.ui.components.JBScrollPane;
import com.jetbrains.php.workshop.PhpStormWorkshopBundle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTextPane;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * validate always returns null and no background job is reported, so this step never blocks the
 * wizard; the listener is ignored because the settings never change state.
 */
public class PhpStormWorkshopPeer implements ProjectGeneratorPeer<PhpStormWorkshopType> {
  private final PhpStormWorkshopSettingsPanel myForm = new PhpStormWorkshopSettingsPanel();

  @Override
  public @NotNull JComponent getComponent() {
    return myForm;
  }

  @Override
  public void buildUI(@NotNull SettingsStep settingsStep) {
    // The text pane stays enabled so its text is not rendered greyed out, but it is read-only.
    final JTextPane textPane = new JTextPane();
    textPane.setEnabled(true);
    textPane.setText(PhpStormWorkshopBundle.message("workshop.description"));
    textPane.setEditable(false);
    final JBScrollPane descriptionScrollPanel = new JBScrollPane(textPane);
    descriptionScrollPanel.setBorder(
      BorderFactory.createTitledBorder(PhpStormWorkshopBundle.message("inspection.tool.in.browser.description.title")));
    settingsStep.addSettingsComponent(descriptionScrollPanel);
  }

  @Override
  public @NotNull PhpStormWorkshopType getSettings() {
    // Settings are read from the form on every call, not cached here.
    final PhpStormWorkshopType settings = myForm.getSettings();
    return settings;
  }

  @Override
  public @Nullable ValidationInfo validate() {
    return null;
  }

  @Override
  public boolean isBackgroundJobRunning() {
    return false;
  }

  @Override
  public void addSettingsStateListener(@NotNull WebProjectGenerator.SettingsStateListener listener) {
  }
}
