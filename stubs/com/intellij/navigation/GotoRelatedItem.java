// Stand-in for the IDE platform's GotoRelatedItem: an element offered by "go to related symbol", with its group.
package com.intellij.navigation;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GotoRelatedItem {
  private final PsiElement myElement;
  private final String myGroup;

  public GotoRelatedItem(@NotNull PsiElement element, @NotNull String group) {
    myElement = element;
    myGroup = group;
  }

  public GotoRelatedItem(@NotNull PsiElement element) {
    this(element, "");
  }

  public static @NotNull List<GotoRelatedItem> createItems(@NotNull Collection<? extends PsiElement> elements) {
    return createItems(elements, "");
  }

  public static @NotNull List<GotoRelatedItem> createItems(@NotNull Collection<? extends PsiElement> elements, @NotNull String group) {
    List<GotoRelatedItem> items = new ArrayList<>(elements.size());
    for (PsiElement element : elements) items.add(new GotoRelatedItem(element, group));
    return items;
  }

  public @Nullable PsiElement getElement() { return myElement; }

  public @NotNull String getGroup() { return myGroup; }

  public void navigate() {
    if (myElement instanceof NavigationItem) ((NavigationItem)myElement).navigate(true);
  }
}
