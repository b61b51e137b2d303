// Stand-in for the IDE platform's WebModuleBuilder: sets up the module of a new web project in its content folder.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class WebModuleBuilder<T> {
  private String myName;
  private String myContentEntryPath;

  public @Nullable String getName() { return myName; }

  public void setName(@Nullable String name) { myName = name; }

  public @Nullable String getContentEntryPath() { return myContentEntryPath; }

  public void setContentEntryPath(@Nullable String path) { myContentEntryPath = path; }

  /** Called once the module exists. */
  public void setupModule(Module module) { }

  /** Creates the content folder and sets up the project's module (a project here has one module). */
  public @NotNull List<Module> commit(@NotNull Project project) {
    if (myContentEntryPath != null) {
      try {
        Path dir = Files.createDirectories(Path.of(myContentEntryPath));
        LocalFileSystem.getInstance().refreshAndFindFileByNioFile(dir);
      }
      catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    // Reuses the project's one module; the platform's builder creates a new module.
    Module module = ModuleManager.getInstance(project).getModules()[0];
    setupModule(module);
    return List.of(module);
  }
}
