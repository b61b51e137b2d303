/*
 * Gives PHP members a diagram visibility level from their access modifier and orders the levels as
 * public, protected, private. The three levels live in one shared static array.
 * getVisibilityLevels, doGetVisibilityLevel and COMPARATOR therefore all hand out the same
 * instances, and the comparator can rank them by their index.
 */
package com.jetbrains.php.uml;

import com.intellij.diagram.AbstractUmlVisibilityManager;
import com.intellij.diagram.VisibilityLevel;
import com.intellij.uml.utils.DiagramBundle;
import com.intellij.util.ArrayUtil;
import com.jetbrains.php.lang.psi.elements.PhpElementWithModifier;
import com.jetbrains.php.lang.psi.elements.PhpModifier;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUmlVisibilityManager extends AbstractUmlVisibilityManager {

  /**
   * The array order is the ranking COMPARATOR uses. The private entry also carries the label for
   * showing all members.
   */
  private static final VisibilityLevel[] levels = {
      new VisibilityLevel(PhpModifier.Access.PUBLIC.toString()),
      new VisibilityLevel(PhpModifier.Access.PROTECTED.toString()),
      new VisibilityLevel(PhpModifier.Access.PRIVATE.toString(), DiagramBundle.message("visibility.level.all"))
  };

  // Orders by position in levels; unknown levels sort after known ones.
  static final Comparator<VisibilityLevel> COMPARATOR = (o1, o2) -> {
    int ind1 = ArrayUtil.indexOf(levels, o1);
    int ind2 = ArrayUtil.indexOf(levels, o2);
    // For example, public (index 0) against private (index 2) gives -2, so public sorts first.
    return (ind1 == ind2) ? 0 : ind1 < 0 ? 1 : ind1 - ind2;
  };


  @Override
  public VisibilityLevel @NotNull [] getVisibilityLevels() {
    return levels;
  }

  @Override
  public VisibilityLevel getVisibilityLevel(@Nullable Object element) {
    return doGetVisibilityLevel(element);
  }

  @Nullable
  static VisibilityLevel doGetVisibilityLevel(@Nullable Object element) {
    if (element instanceof PhpElementWithModifier) {
      PhpModifier modifier = ((PhpElementWithModifier)element).getModifier();

      if (modifier.isPublic()) {
        return levels[0];
      }

      if (modifier.isProtected()) {
        return levels[1];
      }

      if (modifier.isPrivate()) {
        return levels[2];
      }
    }

    // Elements without a modifier, or whose modifier matches none of the three checks, get no
    // level.
    return null;
  }

  @Override
  public @NotNull Comparator<VisibilityLevel> getComparator() {
    return COMPARATOR;
  }
}
