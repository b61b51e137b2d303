// Stand-in for the IDE platform's FileChooserDescriptor: what a file chooser lets the user pick.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileChooserDescriptor {
  private final boolean myChooseFiles;
  private final boolean myChooseFolders;
  private final boolean myChooseJars;
  private final boolean myChooseJarsAsFiles;
  private final boolean myChooseJarContents;
  private final boolean myChooseMultiple;
  private String myTitle = "";
  private String myDescription = "";

  public FileChooserDescriptor(boolean chooseFiles, boolean chooseFolders, boolean chooseJars, boolean chooseJarsAsFiles,
                               boolean chooseJarContents, boolean chooseMultiple) {
    myChooseFiles = chooseFiles;
    myChooseFolders = chooseFolders;
    myChooseJars = chooseJars;
    myChooseJarsAsFiles = chooseJarsAsFiles;
    myChooseJarContents = chooseJarContents;
    myChooseMultiple = chooseMultiple;
  }

  public boolean isChooseFiles() { return myChooseFiles; }

  public boolean isChooseFolders() { return myChooseFolders; }

  public boolean isChooseMultiple() { return myChooseMultiple; }

  public String getTitle() { return myTitle; }

  public void setTitle(@Nullable String title) { myTitle = title; }

  public @NotNull FileChooserDescriptor withTitle(@Nullable String title) { setTitle(title); return this; }

  public String getDescription() { return myDescription; }

  public void setDescription(@Nullable String description) { myDescription = description; }

  public @NotNull FileChooserDescriptor withDescription(@Nullable String description) { setDescription(description); return this; }

  /** Whether the file may be picked: a folder only when folders may be picked, a plain file only when files may. */
  public boolean isFileSelectable(@Nullable VirtualFile file) {
    if (file == null) return false;
    return file.isDirectory() ? myChooseFolders : myChooseFiles;
  }

  /** Whether the chooser lists the file: folders always (to go into them), files when files may be picked; hidden ones only on request. */
  public boolean isFileVisible(VirtualFile file, boolean showHiddenFiles) {
    // Only a leading dot makes a file hidden in this stub, unlike the platform, which also asks
    // the file system whether the file is hidden.
    if (!showHiddenFiles && file.getName().startsWith(".")) return false;
    return file.isDirectory() || myChooseFiles;
  }
}
