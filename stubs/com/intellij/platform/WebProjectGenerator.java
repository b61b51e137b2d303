// Stand-in for the IDE platform's WebProjectGenerator: a generator that fills a new project's folder from the settings of its peer.
package com.intellij.platform;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;

public abstract class WebProjectGenerator<T> {
  /** Told whether the peer's settings are valid whenever they change. */
  public interface SettingsStateListener {
    void stateChanged(boolean validSettings);
  }

  public abstract @Nls @NotNull String getName();

  public abstract @Nullable String getDescription();

  public @Nullable Icon getIcon() { return null; }

  /** Whether the generator is listed first among the generators. */
  public boolean isPrimaryGenerator() { return false; }

  public @Nullable String getHelpId() { return null; }

  public abstract void generateProject(@NotNull Project project, @NotNull VirtualFile baseDir, @NotNull T settings, @NotNull Module module);

  public abstract @NotNull ProjectGeneratorPeer<T> createPeer();
}
