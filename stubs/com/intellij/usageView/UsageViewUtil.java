// Stand-in for the IDE platform's UsageViewUtil: helpers over found usages.
package com.intellij.usageView;

import com.intellij.openapi.util.Segment;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class UsageViewUtil {
  private UsageViewUtil() { }

  /** Drops usages that point at the same element and range as an earlier one. */
  public static UsageInfo @NotNull [] removeDuplicatedUsages(UsageInfo @NotNull [] usages) {
    Set<Object> seen = new HashSet<>();
    List<UsageInfo> result = new ArrayList<>();
    for (UsageInfo usage : usages) {
      PsiElement element = usage.getElement();
      Segment segment = usage.getSegment();
      Object key = element == null ? usage : List.of(element, segment == null ? "" : segment.getStartOffset() + ":" + segment.getEndOffset(),
                                                   usage.getClass());
      if (seen.add(key)) result.add(usage);
    }
    return result.toArray(UsageInfo.EMPTY_ARRAY);
  }

  public static @NotNull String getType(@NotNull PsiElement element) {
    return com.intellij.psi.ElementDescriptionUtil.getElementDescription(element, UsageViewTypeLocation.INSTANCE);
  }

  public static @NotNull String getShortName(@NotNull PsiElement element) {
    return com.intellij.psi.ElementDescriptionUtil.getElementDescription(element, UsageViewShortNameLocation.INSTANCE);
  }

  public static @NotNull String getLongName(@NotNull PsiElement element) {
    return com.intellij.psi.ElementDescriptionUtil.getElementDescription(element, UsageViewLongNameLocation.INSTANCE);
  }

  static final class ElementDescriptionUtilHolder {
    /** The default descriptions: the kind of element for the type location, else the name. */
    static String describe(PsiElement element, com.intellij.psi.ElementDescriptionLocation location) {
      return location == UsageViewTypeLocation.INSTANCE ? type(element) : name(element);
    }

    static String name(PsiElement element) {
      if (element instanceof com.intellij.psi.PsiNamedElement) {
        String name = ((com.intellij.psi.PsiNamedElement)element).getName();
        if (name != null) return name;
      }
      String text = element.getText();
      return text == null ? "" : text;
    }

    /** The kind that the find usages provider of the element's language names, else one made from the class name. */
    static String type(PsiElement element) {
      var provider = com.intellij.lang.findUsages.LanguageFindUsages.INSTANCE.forLanguage(element.getLanguage());
      String kind = provider == null ? "" : provider.getType(element);
      if (!kind.isEmpty()) return kind;
      String simple = element.getClass().getSimpleName();
      if (simple.endsWith("Impl")) simple = simple.substring(0, simple.length() - 4);
      StringBuilder sb = new StringBuilder();
      for (char c : simple.toCharArray()) {
        if (Character.isUpperCase(c) && sb.length() > 0) sb.append(' ');
        sb.append(Character.toLowerCase(c));
      }
      return sb.toString();
    }
  }
}
