package com.jetbrains.php.lang.classAlias;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Recognises the calls that declare a class alias (such as {@code class_alias('Original', 'Alias')} or a
 * framework's own registration function): which calls they are, the alias and the original class they name,
 * and how to rename the alias.
 */
public interface PhpClassAliasProvider {
  /**
   * Providers are registered under this extension point name.
   */
  ExtensionPointName<PhpClassAliasProvider> EP_NAME = ExtensionPointName.create("com.jetbrains.php.classAliasProvider");

  /** Text that every file with such a declaration contains; files without it are not looked at. */
  @NotNull CharSequence getSearchString();

  /**
   * Whether this call declares an alias that this provider recognises.
   */
  boolean isClassAliasDeclaration(@NotNull FunctionReference reference);

  /** The fully qualified name of the alias the call declares, or null when it cannot be read. */
  @Nullable String getAliasFqn(@NotNull FunctionReference reference);

  /** The fully qualified name of the class the alias stands for, or null when it cannot be read. */
  @Nullable String getOriginalFqn(@NotNull FunctionReference reference);

  /** The node that holds the alias's name, the one a rename changes. */
  @Nullable ASTNode getNameNode(@NotNull FunctionReference reference);

  /**
   * Renames the alias by changing the text that nameNode holds to newName.
   */
  void setName(@NotNull ASTNode nameNode, @NotNull String newName, @NotNull Project project);

  /** Raised when what the provider recognises changes, so the alias indexes are built again. */
  int getVersion();
}
