// Stand-in for the IDE platform's smartTree Sorter: orders the children of structure tree nodes.
package com.intellij.ide.util.treeView.smartTree;

import com.intellij.navigation.ItemPresentation;
import org.jetbrains.annotations.NotNull;

import java.util.Comparator;

public interface Sorter extends TreeAction {
  Sorter[] EMPTY_ARRAY = new Sorter[0];
  String ALPHA_SORTER_ID = "ALPHA_COMPARATOR";

  @SuppressWarnings("rawtypes") @NotNull Comparator getComparator();

  boolean isVisible();

  Sorter ALPHA_SORTER = new Sorter() {
    @Override
    public @NotNull Comparator<?> getComparator() {
      return (Comparator<Object>)(o1, o2) -> {
        String s1 = toString(o1);
        String s2 = toString(o2);
        return s1.compareToIgnoreCase(s2);
      };
    }

    private String toString(Object o) {
      if (o instanceof TreeElement) {
        String text = ((TreeElement)o).getPresentation().getPresentableText();
        return text == null ? "" : text;
      }
      if (o instanceof Group) {
        ItemPresentation presentation = ((Group)o).getPresentation();
        return presentation.getPresentableText() == null ? "" : presentation.getPresentableText();
      }
      return String.valueOf(o);
    }

    @Override public boolean isVisible() { return true; }
    // No icon here; the platform's alphabetical sorter shows one.
    @Override public @NotNull ActionPresentation getPresentation() { return new ActionPresentationData("Sort Alphabetically", null, null); }
    @Override public @NotNull String getName() { return ALPHA_SORTER_ID; }
  };
}
