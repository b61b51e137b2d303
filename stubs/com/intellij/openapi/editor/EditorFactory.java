// Stand-in for the IDE platform's EditorFactory: creates documents and editors and keeps the editors open until released.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EditorFactory {
  private static final EditorFactory ourInstance = new EditorFactory();
  private final List<Editor> myEditors = new CopyOnWriteArrayList<>();

  public static @NotNull EditorFactory getInstance() { return ourInstance; }

  public @NotNull Document createDocument(@NotNull CharSequence text) { return new DocumentImpl(text); }

  public @NotNull Editor createEditor(@NotNull Document document) { return createEditor(document, null); }

  public @NotNull Editor createEditor(@NotNull Document document, @Nullable Project project) { return createEditor(document, project, (VirtualFile)null); }

  public @NotNull Editor createEditor(@NotNull Document document, @Nullable Project project, @Nullable VirtualFile file) {
    Editor editor = new EditorImpl(document, project, file);
    myEditors.add(editor);
    return editor;
  }

  /** An editor for the given use (the kind does not change the stand-in's editor). */
  public @NotNull Editor createEditor(@NotNull Document document, @Nullable Project project, @NotNull EditorKind kind) {
    return createEditor(document, project, (VirtualFile)null);
  }

  public @NotNull Editor createViewer(@NotNull Document document) {
    EditorImpl editor = (EditorImpl)createEditor(document);
    editor.setViewer(true);
    return editor;
  }

  /**
   * Only drops the editor from the list here; the platform's factory also disposes it.
   */
  public void releaseEditor(@NotNull Editor editor) { myEditors.remove(editor); }

  public Editor @NotNull [] getAllEditors() { return myEditors.toArray(new Editor[0]); }

  public Editor @NotNull [] getEditors(@NotNull Document document) {
    return myEditors.stream().filter(e -> e.getDocument() == document).toArray(Editor[]::new);
  }
}
