/*
 * Abstract base for factories that create configurations of one test framework type and build
 * their settings forms. createForm gets a form from the subclass's createBaseForm and then lets
 * the optional decorator adjust it. accepts, createNewInstance and createByInterpreter decide
 * which configurations a factory handles or produces. compareTo orders factories by framework
 * type, then single-instance first, then by name.
 */
package com.jetbrains.php.testFramework;

import com.intellij.openapi.options.UnnamedConfigurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.NullableFunction;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.testFramework.ui.PhpTestFrameworkBaseConfigurableForm;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpTestFrameworkConfigurationFactory<S extends PhpTestFrameworkConfiguration>
      implements Comparable<PhpTestFrameworkConfigurationFactory> {
  @NotNull
  protected final PhpTestFrameworkType myTestFrameworkType;

  @Nullable
  protected final PhpTestFrameworkFormDecorator myDecorator;

  /**
   * Defaults to false; factories returning true sort ahead of others of the same type in
   * compareTo.
   */
  public boolean isSingleInstance() {
    return false;
  }

  @NotNull
  @Nls
  public abstract String getPresentableName();

  public PhpTestFrameworkConfigurationFactory(@NotNull PhpTestFrameworkType type, @Nullable PhpTestFrameworkFormDecorator decorator) {
    myTestFrameworkType = type;
    myDecorator = decorator;
  }

  @NotNull
  public PhpTestFrameworkType getTestFrameworkType() {
    return myTestFrameworkType;
  }

  /**
   * Framework types are compared by reference, so a configuration matches only when it holds this
   * exact type object.
   */
  public boolean accepts(@NotNull PhpTestFrameworkConfiguration config) {
    return getTestFrameworkType() == config.getFrameworkType();
  }

  @Nullable
  public UnnamedConfigurable createForm(@NotNull Project project, @NotNull PhpTestFrameworkConfiguration config) {
    // A null base form fails the instanceof test and comes back as null; a form of any other class
    // is also returned undecorated.
    UnnamedConfigurable form = createBaseForm(project, config);
    if (form instanceof PhpTestFrameworkBaseConfigurableForm && myDecorator != null) {
      return myDecorator.decorate(project, (PhpTestFrameworkBaseConfigurableForm)form);
    }

    return form;
  }

  @Nullable
  public abstract UnnamedConfigurable createBaseForm(@NotNull Project project, @NotNull PhpTestFrameworkConfiguration config);

  public abstract S createNewInstance(@NotNull Project project, @NotNull List<PhpTestFrameworkConfiguration> existingConfigurations);

  public abstract S createByInterpreter(@Nullable PhpInterpreter interpreter);

  public void fillSettingsByDefaultValue(@NotNull PhpTestFrameworkConfiguration local,
                                         @NotNull S settings,
                                         @NotNull NullableFunction<String, String> pathConverter) {
    // Each converted path overwrites the target only when non-empty, so a converter returning null
    // or "" keeps the value already in settings; for example a null executable result leaves the
    // current executable path in place, while the flag below is always copied.
    String remotePath = pathConverter.fun(local.getExecutablePath());
    if (StringUtil.isNotEmpty(remotePath)) {
      settings.setExecutablePath(remotePath);
    }

    String remoteConfigurationFile = pathConverter.fun(local.getConfigurationFilePath());
    if (StringUtil.isNotEmpty(remoteConfigurationFile)) {
      settings.setConfigurationFilePath(remoteConfigurationFile);
    }

    settings.setUseConfigurationFile(local.isUseConfigurationFile());
  }

  @Override
  public int compareTo(@NotNull PhpTestFrameworkConfigurationFactory factory) {
    int types = myTestFrameworkType.compareTo(factory.getTestFrameworkType());
    if (types != 0) {
      return types;
    }

    boolean isSingle = isSingleInstance();
    boolean otherSingle = factory.isSingleInstance();

    // With equal types, single-instance factories come first: a non-single factory compared with a
    // single one returns 1, and the reverse returns -1.
    if (!isSingle && otherSingle) {
      return 1;
    }
    else if (isSingle && !otherSingle) {
      return -1;
    }

    // The last tie-break is a case-sensitive name comparison, as the false argument requests.
    return StringUtil.compare(getPresentableName(), factory.getPresentableName(), false);
  }
}
