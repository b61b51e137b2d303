/*
 * Chooser settings that let the user pick one PHP file or a directory and hide every other file
 * from view.
 */
package com.jetbrains.php.ui;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.lang.PhpFileType;

import org.jetbrains.annotations.Nullable;

public class PhpFileChooserDescriptor extends FileChooserDescriptor {
  public PhpFileChooserDescriptor() {
    // Files and folders can be chosen; jars, jar contents and multiple selection are disabled.
    super(true, true, false, false, false, false);
  }

  @Override
  public boolean isFileSelectable(@Nullable VirtualFile file) {
    // The null guard exists only here; isFileVisible passes its file straight to isDirOrPhpFile.
    return file != null && isDirOrPhpFile(file);
  }

  public boolean isFileVisible(VirtualFile file, boolean showHiddenFiles) {
    return isDirOrPhpFile(file);
  }

  private boolean isDirOrPhpFile(VirtualFile file) {
    return file.isDirectory() || FileTypeRegistry.getInstance().isFileOfType(file, PhpFileType.INSTANCE);
  }
}
