// Stand-in for the IDE platform's ScratchFileService: scratch files under the configuration folder, with a language chosen per file.
package com.intellij.ide.scratch;

import com.intellij.lang.Language;
import com.intellij.lang.PerFileMappings;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ScratchFileService {
  public enum Option { existing_only, create_if_missing, create_new_always }

  private static final ScratchFileService INSTANCE = new ScratchFileService();

  private final Map<VirtualFile, Language> myLanguages = new ConcurrentHashMap<>();
  private final PerFileMappings<Language> myMappings = new PerFileMappings<>() {
    @Override
    public @Nullable Language getMapping(@Nullable VirtualFile file) { return file == null ? null : myLanguages.get(file); }

    @Override
    public void setMapping(@Nullable VirtualFile file, @Nullable Language value) {
      if (file == null) return;
      if (value == null) myLanguages.remove(file); else myLanguages.put(file, value);
    }
  };

  public static @NotNull ScratchFileService getInstance() { return INSTANCE; }

  /** The folder of the root's scratch files. */
  public @NotNull String getRootPath(@NotNull RootType rootType) {
    return Path.of(PathManager.getConfigPath(), "scratches", rootType.getId()).toString();
  }

  /** The scratch file at the path below the root: null when missing unless it is to be created (then with a new name if it must be new). */
  public @Nullable VirtualFile findFile(@NotNull RootType rootType, @NotNull String pathName, @NotNull Option option) throws IOException {
    Path root = Path.of(getRootPath(rootType));
    Path path = root.resolve(pathName);
    if (option == Option.create_new_always) {
      String name = path.getFileName().toString();
      int dot = name.lastIndexOf('.');
      for (int i = 1; Files.exists(path); i++) {
        path = path.resolveSibling(dot < 0 ? name + i : name.substring(0, dot) + i + name.substring(dot));
      }
    }
    if (!Files.exists(path)) {
      if (option == Option.existing_only) return null;
      Files.createDirectories(path.getParent());
      Files.createFile(path);
    }
    VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(path);
    if (file == null) throw new IOException("Cannot open " + path);
    return file;
  }

  public @NotNull PerFileMappings<Language> getScratchesMapping() { return myMappings; }
}
