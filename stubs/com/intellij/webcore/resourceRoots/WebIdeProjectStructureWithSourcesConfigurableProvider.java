// Stand-in for the IDE platform's WebIdeProjectStructureWithSourcesConfigurableProvider: makes the "Directories" page (content and source roots per module).
package com.intellij.webcore.resourceRoots;

import com.intellij.application.options.ModuleAwareProjectConfigurable;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public class WebIdeProjectStructureWithSourcesConfigurableProvider {
  private final Project myProject;

  public WebIdeProjectStructureWithSourcesConfigurableProvider(@NotNull Project project) { myProject = project; }

  public @NotNull Configurable createConfigurable() {
    return new ModuleAwareProjectConfigurable<WebIdeProjectStructureWithSourceConfigurable>(myProject, "Directories", "reference.settings.project.structure") {
      @Override
      protected @NotNull WebIdeProjectStructureWithSourceConfigurable createModuleConfigurable(@NotNull Module module) {
        return new WebIdeProjectStructureWithSourceConfigurable(module);
      }
    };
  }
}
