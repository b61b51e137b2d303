/*
 * Application-service manager that loads and stores PHP CS Fixer configurations under the
 * phpcsfixer_settings root, binding the generic base manager to the PHP CS Fixer tool type. Local
 * entries are rebuilt by XML-deserializing the element into a PhpCSFixerConfiguration. The
 * phpCSFixerPath name is handed to the base class as the key of the older single-path format.
 */
package com.jetbrains.php.tools.quality.phpCSFixer;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.util.xmlb.XmlSerializer;
import com.jetbrains.php.tools.quality.QualityToolConfigurationBaseManager;
import com.jetbrains.php.tools.quality.QualityToolType;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCSFixerConfigurationBaseManager extends QualityToolConfigurationBaseManager<PhpCSFixerConfiguration> {
  private static final String PHP_CS_FIXER_PATH = "phpCSFixerPath";
  public static final @NlsSafe String CS_FIXER = "PHP CS Fixer";
  private static final String ROOT_NAME = "phpcsfixer_settings";

  @Override
  protected @NotNull QualityToolType<PhpCSFixerConfiguration> getQualityToolType() {
    return PhpCSFixerQualityToolType.INSTANCE;
  }

  @Override
  protected @NotNull String getOldStyleToolPathName() {
    return PHP_CS_FIXER_PATH;
  }

  @Override
  protected @NotNull String getConfigurationRootName() {
    return ROOT_NAME;
  }

  /**
   * The mapping relies on the attribute-annotated accessors of PhpCSFixerConfiguration; Transient
   * accessors are not read from the element.
   */
  @Override
  protected @Nullable PhpCSFixerConfiguration loadLocal(Element element) {
    return XmlSerializer.deserialize(element, PhpCSFixerConfiguration.class);
  }

  /**
   * Looks the manager up as an application-level service, not a project-level one.
   */
  public static PhpCSFixerConfigurationBaseManager getInstance() {
    return ApplicationManager.getApplication().getService(PhpCSFixerConfigurationBaseManager.class);
  }
}
