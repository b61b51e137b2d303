/*
 * A combo box of projects that shows each one by name with the project icon. setProjects replaces
 * the model with the given list and selects a project, and getSelectedProject returns the
 * selection cast to Project.
 */
package com.jetbrains.php.debug.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.ui.CollectionComboBoxModel;
import com.intellij.ui.SimpleListCellRenderer;
import com.intellij.ui.components.JBLabel;
import com.jetbrains.php.PhpIcons;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PhpProjectComboBox extends ComboBox<Project> {
  public PhpProjectComboBox() {
    setRenderer(SimpleListCellRenderer.create(
                                      (label, item, index) -> {
                                        // A null item leaves the label without text or icon.
                                        if (item != null) {
                                          label.setText(item.getName());
                                          label.setIcon(PhpIcons.PROJECT_ICON);
                                        }
                                      }));
  }

  public Project getSelectedProject() {
    return (Project)getSelectedItem();
  }

  public void setProjects(final @NotNull List<Project> projects, final @NotNull Project selected) {
    // A new model replaces any earlier list on each call.
    setModel(new CollectionComboBoxModel<>(projects));
    setSelectedItem(selected);
  }
}
