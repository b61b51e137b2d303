// Stand-in for the IDE platform's InspectionToolProvider: gives inspection classes in bulk (inspectionToolProvider).
package com.intellij.codeInspection;

import org.jetbrains.annotations.NotNull;

public interface InspectionToolProvider {
  Class @NotNull [] getInspectionClasses();
}
