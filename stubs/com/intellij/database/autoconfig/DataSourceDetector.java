// Stand-in for the database plug-in's DataSourceDetector: finds the data sources that a project's configuration files describe (dataSourceDetector).
package com.intellij.database.autoconfig;

import com.intellij.database.Dbms;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSourceDetector {
  public static final ExtensionPointName<DataSourceDetector> EP_NAME = ExtensionPointName.create("com.intellij.database.dataSourceDetector");

  /** Whether a change of the file may change what the detector finds. */
  public abstract boolean isRelevantFile(@NotNull PsiFile file);

  public abstract void collectDataSources(@NotNull Project project, @NotNull Builder builder);

  /** A data source found: its name, kind, JDBC URL, user and password, and the file it was read from. */
  public record DataSource(@NotNull String name, @NotNull Dbms dbms, @NotNull String url, @Nullable String user, @Nullable String password,
                           @NotNull String comment, @Nullable PsiFile source) {
  }

  /** Collects the data sources that the detectors find. */
  public static class Builder {
    private final List<DataSource> myDataSources = new ArrayList<>();

    public @NotNull Builder add(@NotNull DataSource dataSource) {
      myDataSources.add(dataSource);
      return this;
    }

    public @NotNull List<DataSource> getDataSources() { return myDataSources; }
  }
}
