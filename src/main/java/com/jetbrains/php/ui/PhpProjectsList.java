/*
 * Swing list of IDE projects that allows at most one selection, each row showing the project's
 * name with the PHP project icon. setProjects replaces the whole model, and getSelectedProject
 * reads the current choice.
 */
package com.jetbrains.php.ui;

import com.intellij.openapi.project.Project;
import com.intellij.ui.CollectionListModel;
import com.intellij.ui.SimpleListCellRenderer;
import com.intellij.ui.components.JBList;
import com.jetbrains.php.PhpIcons;

import java.util.List;

import javax.swing.ListSelectionModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpProjectsList extends JBList<Project> {
  public PhpProjectsList() {
    setCellRenderer(SimpleListCellRenderer.<Project>create((label, value, index) -> {
      // Rows with a null value get no text or icon from this renderer.
      if (value != null) {
        label.setText(value.getName());
        label.setIcon(PhpIcons.PROJECT_ICON);
      }
    }));
    getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
  }

  public void setProjects(@NotNull final List<Project> projects) {
    setModel(new CollectionListModel<>(projects));
  }

  @Nullable
  public Project getSelectedProject() {
    return getSelectedValue();
  }
}
