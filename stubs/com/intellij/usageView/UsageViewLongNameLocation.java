// Stand-in for the IDE platform's UsageViewLongNameLocation: the usage view location asking for the element's full name.
package com.intellij.usageView;

import com.intellij.psi.ElementDescriptionLocation;
import com.intellij.psi.ElementDescriptionProvider;
import org.jetbrains.annotations.Nullable;

public final class UsageViewLongNameLocation extends ElementDescriptionLocation {
  public static final UsageViewLongNameLocation INSTANCE = new UsageViewLongNameLocation();

  private UsageViewLongNameLocation() { }

  @Override
  public @Nullable ElementDescriptionProvider getDefaultProvider() {
    return (element, location) -> UsageViewUtil.ElementDescriptionUtilHolder.describe(element, this);
  }
}
