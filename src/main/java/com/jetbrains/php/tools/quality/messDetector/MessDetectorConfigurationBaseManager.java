/*
 * Supplies the Mess Detector details that the generic quality-tool settings manager needs: the
 * tool type, the key for the old-style tool path, the XML root element name, and how one stored
 * element becomes a configuration. The base class drives loading and saving and calls these hooks.
 * Callers obtain the shared application-level instance through getInstance.
 */
package com.jetbrains.php.tools.quality.messDetector;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.util.xmlb.XmlSerializer;
import com.jetbrains.php.tools.quality.QualityToolConfigurationBaseManager;
import com.jetbrains.php.tools.quality.QualityToolType;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MessDetectorConfigurationBaseManager extends
    QualityToolConfigurationBaseManager<MessDetectorConfiguration> {
  /**
   * Key name handed to the base class through getOldStyleToolPathName.
   */
  private static final String MESS_DETECTOR_PATH = "messDetectorPath";

  @NlsSafe public static final String MESS_DETECTOR = "Mess Detector";
  /**
   * Root element name that the base class uses for this tool's stored configurations.
   */
  private static final String ROOT_NAME = "phpmd_settings";

  public static MessDetectorConfigurationBaseManager getInstance() {
    return ApplicationManager.getApplication()
        .getService(MessDetectorConfigurationBaseManager.class);
  }

  @NotNull
  @Override
  protected QualityToolType<MessDetectorConfiguration> getQualityToolType() {
    MessDetectorQualityToolType type = MessDetectorQualityToolType.INSTANCE;
    return type;
  }

  @NotNull
  @Override
  protected String getOldStyleToolPathName() {
    return MESS_DETECTOR_PATH;
  }

  @NotNull
  @Override
  protected String getConfigurationRootName() {
    return ROOT_NAME;
  }

  @Nullable
  @Override
  protected MessDetectorConfiguration loadLocal(Element element) {
    // XmlSerializer binds the element's attributes and children onto a new
    // MessDetectorConfiguration bean.
    return XmlSerializer.deserialize(element, MessDetectorConfiguration.class);
  }
}
