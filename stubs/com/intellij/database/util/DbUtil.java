// Stand-in for the database plug-in's DbUtil: names of the project's data sources.
package com.intellij.database.util;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public final class DbUtil {
  private DbUtil() { }

  /** The name, as the project holds no data sources here that it could clash with. */
  public static @NotNull String generateUniqueDataSourceName(@NotNull Project project, @NotNull String name) {
    // Returns the name as given in this stub, unlike the plug-in, which avoids names already in
    // use.
    return name;
  }
}
