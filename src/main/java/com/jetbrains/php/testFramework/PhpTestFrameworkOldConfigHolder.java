/*
 * Extension point whose registered holders each name a framework type, list that type's
 * configurations for a project and can remove all of them.
 */
package com.jetbrains.php.testFramework;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;

import java.util.List;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

@Deprecated(forRemoval = true)
@ApiStatus.Internal
public abstract class PhpTestFrameworkOldConfigHolder {

  static final ExtensionPointName<PhpTestFrameworkOldConfigHolder> EP_NAME =
    ExtensionPointName.create("com.jetbrains.php.testFramework.phpTestOldConfigHolder");

  public static PhpTestFrameworkOldConfigHolder @NotNull [] getInstances() {
    // Returns every holder registered under the extension point name.
    return EP_NAME.getExtensions();
  }

  public abstract @NotNull PhpTestFrameworkType getFrameworkType();

  public abstract List<PhpTestFrameworkConfiguration> getConfigurations(@NotNull Project project);

  public abstract void removeAllConfigurations(@NotNull Project project);
}
