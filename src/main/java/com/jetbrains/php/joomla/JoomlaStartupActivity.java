/*
 * When a project opens, schedules a non-blocking read action that offers Joomla integration setup
 * once indexing has finished (smart mode); it runs on the application executor and is cancelled if
 * the project's Joomla settings service is disposed first.
 */
package com.jetbrains.php.joomla;

import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.jetbrains.php.joomla.init.JoomlaDetectionManager;
import com.jetbrains.php.joomla.settings.JoomlaDataService;

import org.jetbrains.annotations.NotNull;

public class JoomlaStartupActivity implements StartupActivity.DumbAware {

  @Override
  public void runActivity(@NotNull Project project) {
    ReadAction.nonBlocking(() -> {
      JoomlaDetectionManager.offerIntegrationSetup(project);
    })
      .inSmartMode(project)
      .expireWith(JoomlaDataService.getInstance(project))
      .submit(AppExecutorUtil.getAppExecutorService());
  }
}
