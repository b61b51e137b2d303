/*
 * Entry point for one project that pairs a project-level store and an application-level store of
 * PhpCS configurations. Both stores save under the state name "PhpCodeSniffer" in php.xml; the
 * application copy has roaming disabled.
 */
package com.jetbrains.php.tools.quality.phpcs;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.RoamingType;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.tools.quality.QualityToolConfigurationBaseManager;
import com.jetbrains.php.tools.quality.QualityToolConfigurationManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCSConfigurationManager extends QualityToolConfigurationManager<PhpCSConfiguration> {

  public final static int DEFAULT_MAX_MESSAGES_PER_FILE = 50;
  /**
   * PhpCSConfiguration.getStandards appends this name and setStandards strips it, so it never
   * reaches storage.
   */
  public final static String CUSTOM_CODING_STANDARD = "Custom";

  public PhpCSConfigurationManager(@Nullable Project project) {
    super(project);
    // With a null project only the application store is assigned, and the project field keeps
    // whatever the superclass set.
    if (project != null) {
      myProjectManager = project.getService(PhpCSProjectConfigurationManager.class);
    }
    myApplicationManager = ApplicationManager.getApplication().getService(PhpCSAppConfigurationManager.class);
  }

  public static PhpCSConfigurationManager getInstance(@NotNull Project project) {
    return project.getService(PhpCSConfigurationManager.class);
  }

  /**
   * Project-level store, saved in the project's php.xml.
   */
  @State(name = "PhpCodeSniffer", storages = @Storage("php.xml"))
  static class PhpCSProjectConfigurationManager extends PhpCSConfigurationBaseManager {
  }

  /**
   * Application-level store; RoamingType.DISABLED keeps it on this machine.
   */
  @State(name = "PhpCodeSniffer", storages = @Storage(value = "php.xml", roamingType = RoamingType.DISABLED))
  static class PhpCSAppConfigurationManager extends PhpCSConfigurationBaseManager {
  }
}
