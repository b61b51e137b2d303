// Stand-in for the build model's JpsJavaExtensionService: creates source root properties.
package org.jetbrains.jps.model.java;

import org.jetbrains.annotations.NotNull;

public class JpsJavaExtensionService {
  private static final JpsJavaExtensionService INSTANCE = new JpsJavaExtensionService();

  public static @NotNull JpsJavaExtensionService getInstance() { return INSTANCE; }

  public @NotNull JavaSourceRootProperties createSourceRootProperties(@NotNull String packagePrefix) {
    return new JavaSourceRootProperties(packagePrefix);
  }
}
