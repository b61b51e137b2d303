// Stand-in for the IDE platform's moduleBuilder extension bean: names a module builder class for the new-project wizard.
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.annotations.NotNull;

public class ModuleBuilderBean {
  public static final ExtensionPointName<ModuleBuilderBean> EP_NAME = ExtensionPointName.create("com.intellij.moduleBuilder");

  public String builderClass;

  /** A new builder of the named class. */
  public @NotNull Object createBuilder() throws ReflectiveOperationException {
    return Class.forName(builderClass, true, ModuleBuilderBean.class.getClassLoader()).getConstructor().newInstance();
  }
}
