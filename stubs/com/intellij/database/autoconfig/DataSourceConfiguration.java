// Stand-in for the database plug-in's DataSourceConfiguration: the connection properties that a detector read from a project's configuration.
package com.intellij.database.autoconfig;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.Nullable;

public abstract class DataSourceConfiguration {
  public abstract @Nullable String getDatabase();

  public abstract @Nullable String getHost();

  public abstract @Nullable String getUserName();

  public abstract @Nullable String getPassword();

  public abstract @Nullable VirtualFile getApplicationRoot();
}
