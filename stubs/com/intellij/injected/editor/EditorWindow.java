// Stand-in for the IDE platform's EditorWindow: the editor of an injected fragment, a window onto its host's editor.
package com.intellij.injected.editor;

import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;

public interface EditorWindow extends Editor {
  /** The host's editor. */
  @NotNull Editor getDelegate();
}
