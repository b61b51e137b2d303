/*
 * Persists PhpCS configurations under the "phpcs_settings" root by filling in the hooks of the
 * generic base manager. Those hooks supply the tool type, the legacy attribute name that held the
 * old tool path, and how a local configuration is read back from XML.
 */
package com.jetbrains.php.tools.quality.phpcs;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.util.xmlb.XmlSerializer;
import com.jetbrains.php.tools.quality.QualityToolConfigurationBaseManager;
import com.jetbrains.php.tools.quality.QualityToolType;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCSConfigurationBaseManager extends QualityToolConfigurationBaseManager<PhpCSConfiguration> {
  private static final String PHP_CODE_SNIFFER_PATH = "phpCodeSnifferPath";
  @NlsSafe
  public static final String CODE_SNIFFER = "PHP_CodeSniffer";
  private static final String ROOT_NAME = "phpcs_settings";

  /**
   * Looks up the application-level service registered for this exact class, not either of the
   * subclasses in PhpCSConfigurationManager.
   */
  public static PhpCSConfigurationBaseManager getInstance() {
    return ApplicationManager.getApplication().getService(PhpCSConfigurationBaseManager.class);
  }

  @NotNull
  @Override
  protected QualityToolType<PhpCSConfiguration> getQualityToolType() {
    return PhpCSQualityToolType.INSTANCE;
  }

  @Override
  @NotNull
  protected String getOldStyleToolPathName() {
    return PHP_CODE_SNIFFER_PATH;
  }

  @Override
  @NotNull
  protected String getConfigurationRootName() {
    return ROOT_NAME;
  }

  @Override
  @Nullable
  protected PhpCSConfiguration loadLocal(Element root) {
    // XmlSerializer builds a new PhpCSConfiguration and fills it through its annotated setters, so
    // stored paths pass through deserialize.
    return XmlSerializer.deserialize(root, PhpCSConfiguration.class);
  }
}
