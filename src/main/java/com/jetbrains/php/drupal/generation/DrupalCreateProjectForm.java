/*
 * Wraps a DrupalSettingsPanel in a one-cell grid panel for the new-project wizard, preloaded with
 * the last Drupal path and version the data service remembers. Each panel change calls
 * fireStateChanged, which validates the panel and tells every registered listener whether the
 * settings are valid. getSettings copies the panel's values into a new, enabled
 * DrupalDataService.State wrapped in DrupalProjectGeneratorSettings.
 */
package com.jetbrains.php.drupal.generation;

import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.platform.WebProjectGenerator;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.jetbrains.php.drupal.settings.DrupalDataService;
import com.jetbrains.php.drupal.settings.DrupalSettingsPanel;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class DrupalCreateProjectForm {

  private final List<WebProjectGenerator.SettingsStateListener> myStateListeners;
  private DrupalSettingsPanel mySettingsPanel;
  private JPanel myMainPanel;

  public DrupalCreateProjectForm() {
    // This must run first because it creates mySettingsPanel through createUIComponents, and the
    // lines below dereference that panel.
    $$$setupUI$$$();
    myStateListeners = new ArrayList<>();
    // The listener list is still empty here, so this call only validates. Listeners added later
    // hear only about changes made after they were added.
    fireStateChanged();
    final Runnable listener = DrupalCreateProjectForm.this::fireStateChanged;
    mySettingsPanel.setDrupalDir(DrupalDataService.getLastDrupalPath());
    mySettingsPanel.setDrupalVersion(DrupalDataService.getLastDrupalVersion());
    mySettingsPanel.addComponentChangesListener(listener);
  }

  private void createUIComponents() {
    // The panel is created here, before the grid is laid out, so $$$setupUI$$$ can embed its root
    // component.
    mySettingsPanel = new DrupalSettingsPanel(null, false);
  }

  public JComponent getContentPane() {
    return myMainPanel;
  }

  public DrupalProjectGeneratorSettings getSettings() {
    final DrupalDataService.State state = new DrupalDataService.State();
    state.setEnabled(true);

    // The panel writes its path and version into the new state, which was already marked enabled.
    mySettingsPanel.apply(state);
    return new DrupalProjectGeneratorSettings(state);
  }

  public ValidationInfo validate() {
    final String validationMessage = mySettingsPanel.getValidationMessage();
    // A null message means the panel holds valid input, and null is then returned as "no error".
    if (validationMessage == null) {
      return null;
    }

    return new ValidationInfo(validationMessage);
  }

  public void addSettingsStateListener(WebProjectGenerator.SettingsStateListener listener) {
    myStateListeners.add(listener);
  }

  private void fireStateChanged() {
    ValidationInfo errorMessage = validate();
    boolean validSettings = errorMessage == null;

    for (WebProjectGenerator.SettingsStateListener listener : myStateListeners) {
      listener.stateChanged(validSettings);
    }
  }

  private void $$$setupUI$$$() {
    createUIComponents();
    JPanel panel = new JPanel();
    myMainPanel = panel;
    // The grid has one row, one column and no insets. The settings panel fills the single cell
    // with a preferred height of 110 and no preferred width (-1).
    panel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    panel.add(mySettingsPanel.$$$getRootComponent$$$(),
              new GridConstraints(0, 0, 1, 1, 1, 1, 3, 3, new Dimension(-1, 110), null, null));
  }

  public JComponent $$$getRootComponent$$$() {
    return myMainPanel;
  }

}
