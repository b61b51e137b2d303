// Stand-in for the IDE platform's FileTypeManager: the file types registered in the descriptors, found by file name.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.Field;
import java.util.*;

public class FileTypeManager {
  public static final ExtensionPointName<FileTypeBean> EP_NAME = ExtensionPointName.create("com.intellij.fileType");
  private static final FileTypeManager ourInstance = new FileTypeManager();

  private final Map<String, FileType> myByExtension = new HashMap<>();
  private final Map<String, FileType> myByFileName = new HashMap<>();
  private final Map<String, FileType> myByName = new LinkedHashMap<>();
  private boolean myLoaded;

  public static @NotNull FileTypeManager getInstance() { return ourInstance; }

  private synchronized void ensureLoaded() {
    if (myLoaded) return;
    myLoaded = true;
    for (FileTypeBean bean : EP_NAME.getExtensionList()) {
      FileType type = instantiate(bean);
      myByName.put(type.getName(), type);
      for (String extension : split(bean.extensions)) myByExtension.put(extension.toLowerCase(Locale.ROOT), type);
      for (String fileName : split(bean.fileNames)) myByFileName.put(fileName, type);
      if (type instanceof LanguageFileType languageType && split(bean.extensions).isEmpty()) {
        for (String extension : languageType.getExtensions()) myByExtension.putIfAbsent(extension.toLowerCase(Locale.ROOT), type);
      }
    }
  }

  private static @NotNull List<String> split(@Nullable String list) {
    List<String> result = new ArrayList<>();
    if (list == null) return result;
    for (String part : list.split(";")) {
      if (!part.isBlank()) result.add(part.trim());
    }
    return result;
  }

  private static @NotNull FileType instantiate(@NotNull FileTypeBean bean) {
    try {
      Class<?> aClass = Class.forName(bean.implementationClass, true, bean.getPluginDescriptor().getPluginClassLoader());
      Field field = aClass.getDeclaredField(bean.fieldName != null ? bean.fieldName : "INSTANCE");
      field.setAccessible(true);
      return (FileType)field.get(null);
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("cannot create file type " + bean.name + " from " + bean.implementationClass, e);
    }
  }

  /** Registers a type for its extensions at run time (what a file type factory would do). */
  public synchronized void associateExtension(@NotNull FileType type, @NotNull String extension) {
    ensureLoaded();
    myByName.put(type.getName(), type);
    myByExtension.put(extension.toLowerCase(Locale.ROOT), type);
  }

  public synchronized @NotNull FileType getFileTypeByFileName(@NotNull String fileName) {
    ensureLoaded();
    FileType byName = myByFileName.get(fileName);
    if (byName != null) return byName;
    int dot = fileName.lastIndexOf('.');
    return dot < 0 ? PlainTextFileType.INSTANCE : getFileTypeByExtension(fileName.substring(dot + 1));
  }

  public synchronized @NotNull FileType getFileTypeByExtension(@NotNull String extension) {
    ensureLoaded();
    return myByExtension.getOrDefault(extension.toLowerCase(Locale.ROOT), PlainTextFileType.INSTANCE);
  }

  public @NotNull FileType getFileTypeByFile(@NotNull VirtualFile file) { return getFileTypeByFileName(file.getName()); }

  public synchronized @Nullable FileType findFileTypeByName(@NotNull String name) {
    ensureLoaded();
    return myByName.get(name);
  }

  public synchronized FileType @NotNull [] getRegisteredFileTypes() {
    ensureLoaded();
    return myByName.values().toArray(FileType.EMPTY_ARRAY);
  }
}
