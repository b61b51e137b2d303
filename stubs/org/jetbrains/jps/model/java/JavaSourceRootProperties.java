// Stand-in for the build model's JavaSourceRootProperties: the package (namespace) prefix of a source root.
package org.jetbrains.jps.model.java;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.jps.model.JpsElement;

public class JavaSourceRootProperties implements JpsElement {
  private String myPackagePrefix;

  public JavaSourceRootProperties(@NotNull String packagePrefix) { myPackagePrefix = packagePrefix; }

  public @NotNull String getPackagePrefix() { return myPackagePrefix; }

  public void setPackagePrefix(@NotNull String packagePrefix) { myPackagePrefix = packagePrefix; }
}
