// Stand-in for the IDE platform's DefaultFileTypeSpecificInputFilter: accepts the files of the given file types.
package com.intellij.util.indexing;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public class DefaultFileTypeSpecificInputFilter implements FileBasedIndex.InputFilter {
  private final List<FileType> myFileTypes;

  public DefaultFileTypeSpecificInputFilter(FileType @NotNull ... fileTypes) {
    myFileTypes = List.of(fileTypes);
  }

  @Override
  public boolean acceptInput(@NotNull VirtualFile file) {
    FileType type = FileTypeManager.getInstance().getFileTypeByFile(file);
    for (FileType fileType : myFileTypes) {
      if (fileType == type || fileType.getName().equals(type.getName())) return true;
    }
    return false;
  }
}
