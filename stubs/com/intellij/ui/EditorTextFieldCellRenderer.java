// Stand-in for the IDE platform's EditorTextFieldCellRenderer: draws table cells as the text of a code editor.
package com.intellij.ui;

import com.intellij.lang.Language;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import javax.swing.table.TableCellRenderer;
import java.awt.*;

public abstract class EditorTextFieldCellRenderer implements TableCellRenderer {
  private final @Nullable Project myProject;
  private final @Nullable Language myLanguage;
  private RendererComponent myRendererComponent;

  /**
   * The parent is ignored here, so the renderer's editor is never released with it, unlike the
   * platform.
   */
  protected EditorTextFieldCellRenderer(@Nullable Project project, @Nullable Language language, @NotNull Disposable parent) {
    myProject = project;
    myLanguage = language;
  }

  protected abstract String getText(JTable table, Object value, int row, int column);

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column) {
    if (myRendererComponent == null) myRendererComponent = createRendererComponent(myProject, myLanguage, true);
    myRendererComponent.setText(getText(table, value, row, column));
    return myRendererComponent;
  }

  protected @NotNull RendererComponent createRendererComponent(@Nullable Project project, @Nullable Language language, boolean inheritFontFromLaF) {
    return new RendererComponent(project);
  }

  /** The component a cell is drawn with: a label over a document and its viewer editor. */
  public static class RendererComponent extends JPanel {
    private final EditorEx myEditor;
    private final JLabel myLabel = new JLabel();

    public RendererComponent(@Nullable Project project) {
      super(new BorderLayout());
      myEditor = (EditorEx)EditorFactory.getInstance().createEditor(EditorFactory.getInstance().createDocument(""), project);
      myEditor.setViewer(true);
      add(myLabel, BorderLayout.CENTER);
    }

    public EditorEx getEditor() {
      return myEditor;
    }

    public void setText(String text) {
      myLabel.setText(text);
      myEditor.getDocument().setText(text == null ? "" : text);
    }
  }
}
