// Stand-in for the IDE platform's UsageViewTypeLocation: the usage view location asking for the kind of element.
package com.intellij.usageView;

import com.intellij.psi.ElementDescriptionLocation;
import com.intellij.psi.ElementDescriptionProvider;
import org.jetbrains.annotations.Nullable;

public final class UsageViewTypeLocation extends ElementDescriptionLocation {
  public static final UsageViewTypeLocation INSTANCE = new UsageViewTypeLocation();

  private UsageViewTypeLocation() { }

  @Override
  public @Nullable ElementDescriptionProvider getDefaultProvider() {
    return (element, location) -> UsageViewUtil.ElementDescriptionUtilHolder.describe(element, this);
  }
}
