/*
 * Defines the Composer log file type, tied to ComposerLogLanguage and marked read-only. Its
 * default extension forms the name of the console's in-memory file. The nested
 * WritingAccessProvider refuses write requests for files of this type: requestWriting returns them
 * as the denied ones, and isPotentiallyWritable reports them as not writable.
 */
package com.jetbrains.php.composer.actions.log;

import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.WritingAccessProvider;
import com.intellij.util.SmartList;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.composer.actions.log.lang.ComposerLogLanguage;

import icons.PhpIcons;

import java.util.Collection;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class ComposerLogFileType extends LanguageFileType {
  public static final ComposerLogFileType INSTANCE = new ComposerLogFileType();

  private ComposerLogFileType() {
    super(ComposerLogLanguage.INSTANCE);
  }

  @Override
  @NotNull
  public String getName() {
    return "Composer Log";
  }

  @NotNull
  @Override
  public String getDescription() {
    return PhpBundle.message("filetype.composer.log.description");
  }

  @NotNull
  @Override
  public String getDefaultExtension() {
    return "composerLog";
  }

  @Override
  public Icon getIcon() {
    return PhpIcons.Composer;
  }

  @Override
  public boolean isReadOnly() {
    return true;
  }

  /**
   * Asks the FileTypeRegistry whether the file is of this type.
   */
  public static boolean belongsToMe(@NotNull VirtualFile file) {
    return FileTypeRegistry.getInstance().isFileOfType(file, INSTANCE);
  }

  public static class FileWritingAccessProvider extends WritingAccessProvider {
    @NotNull
    @Override
    public Collection<VirtualFile> requestWriting(@NotNull Collection<? extends VirtualFile> files) {
      final SmartList<VirtualFile> result = new SmartList<>();
      for (VirtualFile file : files) {
        // Files of other types are never returned, so an empty input gives an empty list.
        if (!belongsToMe(file)) continue;
        result.add(file);
      }
      return result;
    }

    @Override
    public boolean isPotentiallyWritable(@NotNull VirtualFile file) {
      // False only for files of this type.
      return !belongsToMe(file);
    }
  }
}
