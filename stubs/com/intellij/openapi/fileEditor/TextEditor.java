// Stand-in for the IDE platform's TextEditor: a file editor showing the file's text in an editor.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;

public interface TextEditor extends FileEditor {
  @NotNull Editor getEditor();
}
