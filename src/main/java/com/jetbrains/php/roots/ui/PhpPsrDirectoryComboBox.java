package com.jetbrains.php.roots.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.PathUtil;
import com.jetbrains.php.roots.PhpDirectoryByPsrProvider;

import javax.swing.JComboBox;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An editable choice of the directory for a namespace: it offers the directories the PSR source
 * folders give for the namespace, the first one selected.
 */
public class PhpPsrDirectoryComboBox extends JComboBox<String> {
  protected final @NotNull Project myProject;
  private @Nullable VirtualFile myBaseDirectory;
  /**
   * The namespace of the base directory; suggestions for other namespaces are placed relative to
   * it.
   */
  private @NotNull String myBaseNamespace = "";

  public PhpPsrDirectoryComboBox(@NotNull Project project) {
    myProject = project;
    setEditable(true);
  }

  /**
   * Sets the directory the suggestions start from and fills in those for the namespace.
   */
  public void init(@Nullable VirtualFile baseDirectory, @NotNull String namespace) {
    myBaseDirectory = baseDirectory;
    myBaseNamespace = namespace;
    updateDirectories(namespace);
  }

  /**
   * Replaces the offered directories with those for the namespace.
   */
  public void updateDirectories(@NotNull String namespace) {
    // Until init gives a directory, nothing is offered and the current items stay.
    if (myBaseDirectory == null) return;
    List<String> directories = suggestDirectories(namespace, myBaseDirectory);
    // Old items are cleared even when nothing is suggested, which leaves the box empty with no
    // selection.
    removeAllItems();
    for (String directory : directories) {
      // Paths are shown with forward slashes on every OS.
      addItem(PathUtil.toSystemIndependentName(directory));
    }
    if (!directories.isEmpty()) setSelectedIndex(0);
  }

  public @NotNull List<String> suggestDirectories(@NotNull String namespace, @NotNull VirtualFile directory) {
    // The default provider still gives a path under the directory when no source folder fits the
    // namespace.
    return PhpDirectoryByPsrProvider.getDefaultProvider().suggestDirectories(myProject, namespace, directory, myBaseNamespace);
  }

  /**
   * The directory as chosen or typed, without surrounding blanks.
   */
  public @NotNull String getSelectedPath() {
    // When editable, the editor's text is read, so a typed path counts even before it is committed
    // as the selection.
    Object item = isEditable() ? getEditor().getItem() : getSelectedItem();
    // A null item gives an empty string.
    return StringUtil.notNullize(item == null ? null : item.toString()).trim();
  }
}
