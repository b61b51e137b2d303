// Stand-in for the IDE platform's FileEditorManager: the files open in a project's editor tabs and their text editors (nothing is painted).
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class FileEditorManager {
  private static final Key<FileEditorManager> KEY = Key.create("stand-in FileEditorManager");
  private final List<VirtualFile> myOpenFiles = new ArrayList<>();
  private VirtualFile mySelected;
  private Project myProject;

  /** The project whose editor tabs these are. */
  public @NotNull Project getProject() {
    return myProject;
  }

  public static @NotNull FileEditorManager getInstance(@NotNull Project project) {
    synchronized (FileEditorManager.class) {
      FileEditorManager manager = project.getUserData(KEY);
      if (manager == null) {
        manager = new com.intellij.openapi.fileEditor.ex.FileEditorManagerEx();
        project.putUserData(KEY, manager);
        manager.myProject = project;
      }
      return manager;
    }
  }

  /** Opens the file in a tab (or selects its tab when already open). */
  public synchronized FileEditor @NotNull [] openFile(@NotNull VirtualFile file, boolean focusEditor) {
    // Neither fileOpened nor fileClosed is published here, while the platform sends both on the
    // project's message bus.
    if (!myOpenFiles.contains(file)) myOpenFiles.add(file);
    select(file);
    // No editors are given back, unlike the platform, which returns the editors it opened for the
    // file.
    return FileEditor.EMPTY_ARRAY;
  }

  public synchronized void closeFile(@NotNull VirtualFile file) {
    myOpenFiles.remove(file);
    myTextEditors.remove(file);
    if (file.equals(mySelected)) select(myOpenFiles.isEmpty() ? null : myOpenFiles.get(myOpenFiles.size() - 1));
  }

  /** Selects the tab and tells the project's listeners when the selection changed. */
  private void select(@Nullable VirtualFile file) {
    if (java.util.Objects.equals(file, mySelected)) return;
    mySelected = file;
    myProject.getMessageBus().syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER).selectionChanged(new FileEditorManagerEvent(this));
  }

  public synchronized boolean isFileOpen(@NotNull VirtualFile file) { return myOpenFiles.contains(file); }

  public synchronized VirtualFile @NotNull [] getOpenFiles() { return myOpenFiles.toArray(VirtualFile.EMPTY_ARRAY); }

  public synchronized VirtualFile @NotNull [] getSelectedFiles() {
    return mySelected == null ? VirtualFile.EMPTY_ARRAY : new VirtualFile[]{mySelected};
  }

  public synchronized @Nullable VirtualFile getSelectedFile() { return mySelected; }

  private final java.util.Map<VirtualFile, com.intellij.openapi.editor.Editor> myTextEditors = new java.util.HashMap<>();

  /** The text editor of the selected tab: the one openTextEditor made for the selected file, or null. */
  public synchronized @Nullable com.intellij.openapi.editor.Editor getSelectedTextEditor() {
    return mySelected == null ? null : myTextEditors.get(mySelected);
  }

  /** Opens the file of the descriptor in a text editor (made once a file) with the caret at the descriptor's offset. */
  public synchronized @Nullable com.intellij.openapi.editor.Editor openTextEditor(@NotNull OpenFileDescriptor descriptor, boolean focusEditor) {
    VirtualFile file = descriptor.getFile();
    com.intellij.openapi.editor.Document document = FileDocumentManager.getInstance().getDocument(file);
    if (document == null) return null;
    com.intellij.openapi.editor.Editor editor =
      myTextEditors.computeIfAbsent(file, f -> new com.intellij.openapi.editor.impl.EditorImpl(document, descriptor.getProject(), f));
    openFile(file, focusEditor);
    int offset = descriptor.getOffset();
    if (offset >= 0) editor.getCaretModel().moveToOffset(Math.min(offset, document.getTextLength()));
    return editor;
  }

  /** Opens the place in its editor; the editors of the file are given back (none for a file without text). */
  public @NotNull java.util.List<FileEditor> openEditor(@NotNull OpenFileDescriptor descriptor, boolean focusEditor) {
    openTextEditor(descriptor, focusEditor);
    return java.util.Collections.emptyList();
  }
}
