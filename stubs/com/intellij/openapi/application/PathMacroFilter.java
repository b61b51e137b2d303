// Stand-in for the IDE platform's PathMacroFilter (keeps chosen settings attributes out of path-macro substitution).
package com.intellij.openapi.application;

import com.intellij.openapi.extensions.ExtensionPointName;
import org.jdom.Attribute;
import org.jetbrains.annotations.NotNull;

public abstract class PathMacroFilter {
  public static final ExtensionPointName<PathMacroFilter> EP_NAME = ExtensionPointName.create("com.intellij.pathMacroFilter");

  public boolean skipPathMacros(@NotNull Attribute attribute) {
    return false;
  }

}
