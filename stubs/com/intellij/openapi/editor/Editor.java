// Stand-in for the IDE platform's Editor: a document shown with a caret and a selection.
package com.intellij.openapi.editor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Editor extends UserDataHolder {
  @NotNull Document getDocument();

  @NotNull CaretModel getCaretModel();

  @NotNull SelectionModel getSelectionModel();

  @Nullable Project getProject();

  default boolean isViewer() { return !getDocument().isWritable(); }
}
