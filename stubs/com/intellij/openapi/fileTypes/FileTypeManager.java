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

  /** The names and patterns of files every tool ignores, separated by semicolons. */
  public @NotNull String getIgnoredFilesList() { return "*.pyc;*.pyo;*.rbc;*.yarb;*~;.DS_Store;.git;.hg;.svn;CVS;__pycache__;_svn;vssver.scc;vssver2.scc"; }

  private synchronized void ensureLoaded() {
    if (myLoaded) return;
    myLoaded = true;
    for (FileTypeBean bean : EP_NAME.getExtensionList()) {
      FileType type;
      try {
        type = instantiate(bean);
      }
      catch (RuntimeException | LinkageError e) {
        // A file type whose class refuses to initialize is left out, as the platform leaves out a failing plug-in part.
        Throwable cause = e.getCause() != null ? e.getCause() : e;
        com.intellij.openapi.diagnostic.Logger.getInstance(FileTypeManager.class)
          .warn("file type " + bean.name + " (" + bean.implementationClass + ") is not registered: " + cause.getMessage());
        continue;
      }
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
    // the longest registered extension wins ("blade.php" before "php")
    for (int dot = fileName.indexOf('.'); dot >= 0; dot = fileName.indexOf('.', dot + 1)) {
      FileType byExtension = myByExtension.get(fileName.substring(dot + 1).toLowerCase(Locale.ROOT));
      if (byExtension != null) return byExtension;
    }
    // An unmatched name gives plain text here; the platform gives its unknown file type instead.
    return PlainTextFileType.INSTANCE;
  }

  public synchronized @NotNull FileType getFileTypeByExtension(@NotNull String extension) {
    ensureLoaded();
    // An unregistered extension also gives plain text, where the platform gives its unknown file
    // type.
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

  /** The extensions and file names registered for the type. */
  public synchronized @NotNull List<FileNameMatcher> getAssociations(@NotNull FileType type) {
    ensureLoaded();
    List<FileNameMatcher> result = new ArrayList<>();
    for (Map.Entry<String, FileType> entry : myByExtension.entrySet()) {
      if (entry.getValue().equals(type)) result.add(new ExtensionFileNameMatcher(entry.getKey()));
    }
    for (Map.Entry<String, FileType> entry : myByFileName.entrySet()) {
      if (entry.getValue().equals(type)) result.add(new ExactFileNameMatcher(entry.getKey()));
    }
    return result;
  }

  public synchronized void associate(@NotNull FileType type, @NotNull FileNameMatcher matcher) {
    ensureLoaded();
    if (matcher instanceof ExtensionFileNameMatcher) {
      associateExtension(type, ((ExtensionFileNameMatcher)matcher).getExtension());
    }
    else if (matcher instanceof ExactFileNameMatcher) {
      myByName.put(type.getName(), type);
      myByFileName.put(((ExactFileNameMatcher)matcher).getFileName(), type);
    }
  }

  public synchronized void removeAssociation(@NotNull FileType type, @NotNull FileNameMatcher matcher) {
    ensureLoaded();
    if (matcher instanceof ExtensionFileNameMatcher) {
      myByExtension.remove(((ExtensionFileNameMatcher)matcher).getExtension(), type);
    }
    else if (matcher instanceof ExactFileNameMatcher) {
      myByFileName.remove(((ExactFileNameMatcher)matcher).getFileName(), type);
    }
  }
}
