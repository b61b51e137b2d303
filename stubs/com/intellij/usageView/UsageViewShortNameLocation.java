// Stand-in for the IDE platform's UsageViewShortNameLocation: the usage view location asking for the element's name.
package com.intellij.usageView;

import com.intellij.psi.ElementDescriptionLocation;
import com.intellij.psi.ElementDescriptionProvider;
import org.jetbrains.annotations.Nullable;

public final class UsageViewShortNameLocation extends ElementDescriptionLocation {
  public static final UsageViewShortNameLocation INSTANCE = new UsageViewShortNameLocation();

  private UsageViewShortNameLocation() { }

  @Override
  public @Nullable ElementDescriptionProvider getDefaultProvider() {
    return (element, location) -> UsageViewUtil.ElementDescriptionUtilHolder.describe(element, this);
  }
}
