// Stand-in for the IDE platform's PropertyOwner: something whose state is kept under a property name.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;

public interface PropertyOwner {
  @NotNull String getPropertyName();
}
