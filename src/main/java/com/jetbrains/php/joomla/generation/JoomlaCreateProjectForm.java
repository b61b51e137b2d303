/*
 * Builds the settings form for a new project around a single settings panel. The constructor lays
 * out the UI, pre-fills the panel with the last used paths and routes each panel change to
 * fireStateChanged. That method validates the panel and tells every registered listener whether
 * the settings are valid. getSettings turns the panel contents into an enabled state wrapped in
 * generator settings.
 */
package com.jetbrains.php.joomla.generation;

import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.platform.WebProjectGenerator;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.jetbrains.php.joomla.settings.JoomlaDataService;
import com.jetbrains.php.joomla.settings.JoomlaSettingsPanel;

import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class JoomlaCreateProjectForm {
  private final List<WebProjectGenerator.SettingsStateListener> myStateListeners;
  private JPanel myMainPanel;
  private JoomlaSettingsPanel mySettingsPanel;

  public JoomlaCreateProjectForm() {
    setupUi();
    // This list must exist before fireStateChanged runs, since that method iterates it. At this
    // point it is empty, so the next call validates but notifies no one.
    myStateListeners = new ArrayList<>();
    fireStateChanged();

    Runnable listener = () -> fireStateChanged();

    mySettingsPanel.setPath(JoomlaDataService.getLastJoomlaPath());
    mySettingsPanel.setJoomlaConfigPathField(JoomlaDataService.getLastJoomlaConfigPath());
    // From here on, every change in the panel revalidates it and notifies the listeners added
    // through addSettingsStateListener.
    mySettingsPanel.addComponentChangesListener(listener, JoomlaDataService.getLastJoomlaConfigPath());
  }

  private void createUIComponents() {
    // Runs first inside setupUi, so the panel exists before it is added to the layout.
    mySettingsPanel = new JoomlaSettingsPanel(null, false, true);
  }

  public JComponent getContentPane() {
    return myMainPanel;
  }

  public JoomlaProjectGeneratorSettings getSettings() {
    // A fresh state is marked enabled, then the panel copies its field values into it.
    JoomlaDataService.State state = new JoomlaDataService.State();
    state.setEnabled(true);
    mySettingsPanel.apply(state);
    return new JoomlaProjectGeneratorSettings(state);
  }

  public ValidationInfo validate() {
    String validationMessage = mySettingsPanel.getValidationMessage();
    // A null message means the panel is valid, so null is returned; otherwise the message is
    // wrapped for the dialog.
    return validationMessage == null ? null : new ValidationInfo(validationMessage);
  }

  public void addSettingsStateListener(WebProjectGenerator.SettingsStateListener listener) {
    myStateListeners.add(listener);
  }

  private void fireStateChanged() {
    // The same validity flag goes to each listener in registration order.
    boolean validSettings = validate() == null;
    for (WebProjectGenerator.SettingsStateListener listener : myStateListeners) {
      listener.stateChanged(validSettings);
    }
  }

  private void setupUi() {
    createUIComponents();
    final JPanel panel1 = new JPanel();
    myMainPanel = panel1;
    // A 1×1 grid with no insets; the panel fills the single cell and may shrink or grow in both
    // directions.
    panel1.setLayout(
      new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    panel1.add(mySettingsPanel.$$$getRootComponent$$$(),
               new GridConstraints(0, 0, 1, 1, 1, 1, GridConstraints.SIZEPOLICY_CAN_SHRINK |
                                                     GridConstraints.SIZEPOLICY_CAN_GROW,
                                   GridConstraints.SIZEPOLICY_CAN_SHRINK |
                                   GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
  }

  /** @noinspection ALL */
  public JComponent $$$getRootComponent$$$() {
    return myMainPanel;
  }
}
