/*
 * Factory for the local configuration of one framework type, producing
 * PhpTestFrameworkConfigurationIml instances and a base settings form. It reports itself as
 * single-instance, so compareTo places it ahead of other factories of the same type.
 */
package com.jetbrains.php.testFramework;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.testFramework.ui.PhpTestFrameworkBaseConfigurableForm;
import com.jetbrains.php.testFramework.ui.PhpTestFrameworkConfigurableForm;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpTestFrameworkLocalFactory extends PhpTestFrameworkConfigurationFactory<PhpTestFrameworkConfiguration> {
  @Nls private final String myPresentableName;

  public PhpTestFrameworkLocalFactory(@NotNull PhpTestFrameworkType frameworkType, @Nullable PhpTestFrameworkFormDecorator decorator) {
    super(frameworkType, decorator);

    // Computed once from a localized pattern filled with the framework type's display name.
    myPresentableName = PhpBundle.message("0.local", getTestFrameworkType().getDisplayName());
  }

  @Override
  public boolean isSingleInstance() {
    return true;
  }

  @Override
  @NotNull
  @Nls
  public String getPresentableName() {
    return myPresentableName;
  }

  @Override
  public boolean accepts(@NotNull PhpTestFrameworkConfiguration config) {
    // Requires both the matching framework type and a local configuration.
    return super.accepts(config) && config.isLocal();
  }

  @Override
  @NotNull
  public PhpTestFrameworkConfigurableForm createBaseForm(@NotNull Project project, @NotNull PhpTestFrameworkConfiguration config) {
    return new PhpTestFrameworkBaseConfigurableForm<>(project, myTestFrameworkType, config);
  }

  @Override
  public PhpTestFrameworkConfiguration createNewInstance(@NotNull Project project,
                                                         @NotNull List<PhpTestFrameworkConfiguration> existingConfigurations) {
    // existingConfigurations is ignored; every call returns a new local configuration.
    return new PhpTestFrameworkConfigurationIml(myTestFrameworkType);
  }

  @Override
  public PhpTestFrameworkConfiguration createByInterpreter(@Nullable PhpInterpreter interpreter) {
    // A remote interpreter yields no local configuration, but a null interpreter still gets one.
    if (interpreter != null && interpreter.isRemote()) return null;

    return new PhpTestFrameworkConfigurationIml(myTestFrameworkType);
  }
}
