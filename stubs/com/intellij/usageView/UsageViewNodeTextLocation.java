// Stand-in for the IDE platform's UsageViewNodeTextLocation: the usage view location asking for the element's text in a usage view node.
package com.intellij.usageView;

import com.intellij.psi.ElementDescriptionLocation;
import com.intellij.psi.ElementDescriptionProvider;
import org.jetbrains.annotations.Nullable;

public final class UsageViewNodeTextLocation extends ElementDescriptionLocation {
  public static final UsageViewNodeTextLocation INSTANCE = new UsageViewNodeTextLocation();

  private UsageViewNodeTextLocation() { }

  @Override
  public @Nullable ElementDescriptionProvider getDefaultProvider() {
    return (element, location) -> UsageViewUtil.ElementDescriptionUtilHolder.describe(element, this);
  }
}
