/*
 * Describes the Laravel artisan tool by reusing the Symfony console component provider, changing
 * only the name and framework id. Descriptions therefore carry the id that getFrameworkId reports.
 */
package com.jetbrains.php.framework.generators.laravel;

import com.jetbrains.php.FrameworkBundle;
import com.jetbrains.php.framework.data.FrameworkDescription;
import com.jetbrains.php.framework.generators.symfonycomponent.ComponentData;
import com.jetbrains.php.framework.generators.symfonycomponent.SymfonyComponentDescriptionProvider;
import com.jetbrains.php.framework.generators.symfonycomponent.SymfonyComponentUtils;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class LaravelComponentDescriptionProvider extends SymfonyComponentDescriptionProvider {

  /**
   * LaravelCommandLineComposerConfig compares configured commands against this id to avoid
   * registering a second Laravel tool.
   */
  @NonNls
  public static final String FRAMEWORK_ID = "com.laravel.component";

  @Override
  public FrameworkDescription getFrameworkDescription(ComponentData frameworkData) {
    // Path, alias and version pass through unchanged; only the display name and id are
    // Laravel-specific.
    return SymfonyComponentUtils.getFrameworkDescription(frameworkData.getPath(),
                                                         frameworkData.getAlias(),
                                                         FrameworkBundle.message("framework.laravel.component.name"),
                                                         FRAMEWORK_ID,
                                                         frameworkData.getVersion());
  }

  @Override
  @NotNull
  public String getFrameworkName() {
    return FrameworkBundle.message("framework.laravel.component.name");
  }

  @Override
  public String getFrameworkId() {
    return FRAMEWORK_ID;
  }

}
