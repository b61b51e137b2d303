// Stand-in for the IDE platform's ElementDescriptionUtil: an element's description for a location, from the first provider that gives one.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

public final class ElementDescriptionUtil {
  private ElementDescriptionUtil() { }

  public static @NotNull String getElementDescription(@NotNull PsiElement element, @NotNull ElementDescriptionLocation location) {
    for (ElementDescriptionProvider provider : ElementDescriptionProvider.EP_NAME.getExtensionList()) {
      String description = provider.getElementDescription(element, location);
      if (description != null) return description;
    }
    ElementDescriptionProvider defaultProvider = location.getDefaultProvider();
    String description = defaultProvider == null ? null : defaultProvider.getElementDescription(element, location);
    if (description != null) return description;
    return element instanceof PsiNamedElement && ((PsiNamedElement)element).getName() != null ? ((PsiNamedElement)element).getName()
                                                                                              : element.getText();
  }
}
