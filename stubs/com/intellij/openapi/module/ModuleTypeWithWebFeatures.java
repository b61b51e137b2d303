// Stand-in for the IDE platform's ModuleTypeWithWebFeatures: tells whether a module supports web languages (every module of the stand-in does).
package com.intellij.openapi.module;

import org.jetbrains.annotations.NotNull;

public final class ModuleTypeWithWebFeatures {
  private ModuleTypeWithWebFeatures() {
  }

  public static boolean isAvailable(@NotNull Module module) { return !module.isDisposed(); }
}
