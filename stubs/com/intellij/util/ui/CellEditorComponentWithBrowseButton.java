// Stand-in for the IDE platform's CellEditorComponentWithBrowseButton: a component with a "..." button used as a table cell editor.
package com.intellij.util.ui;

import com.intellij.openapi.ui.ComponentWithBrowseButton;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.table.TableCellEditor;
import java.awt.BorderLayout;

public class CellEditorComponentWithBrowseButton<Comp extends JComponent> extends JPanel {
  private final ComponentWithBrowseButton<Comp> myComponent;
  private final TableCellEditor myEditor;

  public CellEditorComponentWithBrowseButton(@NotNull ComponentWithBrowseButton<Comp> component, @NotNull TableCellEditor editor) {
    super(new BorderLayout());
    myComponent = component;
    myEditor = editor;
    add(component, BorderLayout.CENTER);
  }

  public @NotNull ComponentWithBrowseButton<Comp> getComponentWithButton() {
    return myComponent;
  }

  public Comp getChildComponent() {
    return myComponent.getChildComponent();
  }

  /** Ends the edit of the cell, as pressing Enter in the field does. */
  public void stopEditing() {
    myEditor.stopCellEditing();
  }
}
