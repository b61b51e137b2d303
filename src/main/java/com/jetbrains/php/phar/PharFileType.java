/*
 * Singleton file type for phar archives: binary, read-only, shown with the archive icon, default
 * extension "phar", and localized names from `PhpBundle`. `isPhar` asks the file type registry
 * whether a file has this type, which `IgnorePharAction` uses to filter selections.
 */
package com.jetbrains.php.phar;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.PhpBundle;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public final class PharFileType implements FileType {
  public static final @NonNls String EXTENSION = "phar";

  /**
   * The private constructor keeps this as the sole instance, which is the one `isPhar` compares
   * against.
   */
  public final static PharFileType INSTANCE = new PharFileType();

  private PharFileType() { }

  @Override
  public @NonNls @NotNull String getName() {
    return "PHAR";
  }

  @Override
  public @NotNull String getDescription() {
    return PhpBundle.message("filetype.phar.description");
  }

  @Override
  public @NotNull @Nls String getDisplayName() {
    return PhpBundle.message("filetype.phar.display.name");
  }

  @Override
  public @NlsSafe @NotNull String getDefaultExtension() {
    return EXTENSION;
  }

  @Override
  public Icon getIcon() {
    return AllIcons.FileTypes.Archive;
  }

  @Override
  public boolean isBinary() {
    return true;
  }

  @Override
  public boolean isReadOnly() {
    return true;
  }

  public static boolean isPhar(@NotNull VirtualFile file) {
    return FileTypeRegistry.getInstance().isFileOfType(file, INSTANCE);
  }
}
