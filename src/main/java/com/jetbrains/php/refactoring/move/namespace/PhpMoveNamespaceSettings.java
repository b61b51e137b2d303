/*
 * Groups the inputs of a namespace move: the target namespace name, the namespace declarations to
 * move and a map from path strings to file-creation info. Every field is final and is set only in
 * the constructor. Each getter returns the stored object itself.
 */
package com.jetbrains.php.refactoring.move.namespace;

import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.refactoring.PhpFileCreationInfo;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class PhpMoveNamespaceSettings {
  private final String newNamespace;
  private final Collection<PhpNamespace> myDeclarations;
  private final Map<String, PhpFileCreationInfo> myPathMappings;

  /**
   * The collection and the map are kept as given, without a copy.
   */
  public PhpMoveNamespaceSettings(@NotNull String newNamespace,
                                  @NotNull Collection<PhpNamespace> declarations,
                                  @NotNull Map<String, PhpFileCreationInfo> pathMappings) {
    this.newNamespace = newNamespace;
    myDeclarations = declarations;
    myPathMappings = pathMappings;
  }

  public @NotNull String getNewNamespace() {
    return newNamespace;
  }

  public @NotNull Collection<PhpNamespace> getDeclarations() {
    return myDeclarations;
  }

  public @NotNull Map<String, PhpFileCreationInfo> getPathMappings() {
    return myPathMappings;
  }
}
