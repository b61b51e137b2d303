/*
 * Project-level service holding the Blade template-debug settings, such as the cache path,
 * persisted under "BladeDebugConfiguration" in php.xml. getInstance is how the settings page and
 * path mapper reach it.
 */
package com.jetbrains.php.blade.debug;

import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.debug.template.PhpTemplateDebugStateService;

@State(name = "BladeDebugConfiguration",
  storages = {@Storage("php.xml")})
public class BladeDebugStateService extends PhpTemplateDebugStateService {
  public BladeDebugStateService(Project project) {
    super(project);
  }

  public static BladeDebugStateService getInstance(Project project) {
    return project.getService(BladeDebugStateService.class);
  }
}
