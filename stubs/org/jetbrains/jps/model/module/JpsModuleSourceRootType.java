// Stand-in for the build model's JpsModuleSourceRootType: the kind of a source root (sources, tests...).
package org.jetbrains.jps.model.module;

import org.jetbrains.jps.model.JpsElement;

public interface JpsModuleSourceRootType<P extends JpsElement> {
  default boolean isForTests() { return false; }
}
