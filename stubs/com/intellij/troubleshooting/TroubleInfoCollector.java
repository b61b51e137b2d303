// Stand-in for the IDE platform's TroubleInfoCollector: one section of the troubleshooting report; toString names it.
package com.intellij.troubleshooting;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public interface TroubleInfoCollector {
  ExtensionPointName<TroubleInfoCollector> EP_SETTINGS = ExtensionPointName.create("com.intellij.troubleInfoCollector");

  @NotNull String collectInfo(@NotNull Project project);
}
