/*
 * Joins a project-level and an application-level PHP CS Fixer configuration store into one manager
 * that the inherited logic works with. It also defines the constants shared by the configuration
 * classes: the default message cap, the Custom standard marker and the separator for stored
 * standards.
 */
package com.jetbrains.php.tools.quality.phpCSFixer;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.RoamingType;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.tools.quality.QualityToolConfigurationBaseManager;
import com.jetbrains.php.tools.quality.QualityToolConfigurationManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCSFixerConfigurationManager extends QualityToolConfigurationManager<PhpCSFixerConfiguration> {
  public static final int DEFAULT_MAX_MESSAGES_PER_FILE = 50;
  public static final String CUSTOM_CODING_STANDARD = "Custom";
  /**
   * Joins standards into one stored string and splits them back in PhpCSFixerConfiguration.
   */
  public static final String STANDARDS_SEPARATOR = ";";

  /**
   * The project store is set only when a project is given, so a null project leaves only the
   * application store; the application store is always fetched.
   */
  public PhpCSFixerConfigurationManager(@Nullable Project project) {
    super(project);
    if (project != null) {
      myProjectManager = project.getService(PhpCSFixerProjectConfigurationManager.class);
    }
    myApplicationManager = ApplicationManager.getApplication().getService(PhpCSFixerAppConfigurationManager.class);
  }

  public static PhpCSFixerConfigurationManager getInstance(@NotNull Project project) {
    return project.getService(PhpCSFixerConfigurationManager.class);
  }

  /**
   * Project store, kept in the project's php.xml under the PhpCSFixer state name.
   */
  @State(name = "PhpCSFixer", storages = @Storage("php.xml"))
  static class PhpCSFixerProjectConfigurationManager extends PhpCSFixerConfigurationBaseManager {
  }

  /**
   * Application store under the same state name in the application-level php.xml, with roaming
   * disabled so settings sync leaves it out.
   */
  @State(name = "PhpCSFixer", storages = @Storage(value = "php.xml", roamingType = RoamingType.DISABLED))
  static class PhpCSFixerAppConfigurationManager extends PhpCSFixerConfigurationBaseManager {
  }
}
