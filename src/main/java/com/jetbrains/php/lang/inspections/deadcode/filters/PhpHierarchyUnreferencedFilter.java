/*
 * Extends the strict filter so that a class or class member it would report is cleared when a
 * related element is used. Used means referenced, reachable or an entry point. Duplicate
 * declarations are checked directly. For members, the super-member chain is walked depth-first;
 * for classes, the subclasses are walked. The walk shares one visited set, so every element is
 * tested at most once and cycles end. Other element kinds keep the parent's count unchanged.
 */
package com.jetbrains.php.lang.inspections.deadcode.filters;

import com.intellij.codeInspection.ex.GlobalInspectionContextImpl;
import com.jetbrains.php.lang.inspections.deadcode.PhpUnusedDeclarationInspection;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefClass;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefClassMember;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefElement;

import gnu.trove.THashSet;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class PhpHierarchyUnreferencedFilter extends PhpStrictUnreferencedFilter {
  @NotNull
  private static final Set<PhpRefElement> EMPTY_REF_ELEMENTS = new THashSet<>();

  public PhpHierarchyUnreferencedFilter(@NotNull PhpUnusedDeclarationInspection tool, @NotNull GlobalInspectionContextImpl context) {
    super(tool, context);
  }

  @Override
  public int getElementProblemCount(@NotNull PhpRefElement refElement) {
    int problemCount = super.getElementProblemCount(refElement);
    if (problemCount > 0 && (refElement instanceof PhpRefClassMember || refElement instanceof PhpRefClass)) {
      Collection<? extends PhpRefElement> duplicates = refElement instanceof PhpRefClass
                                                       ? ((PhpRefClass)refElement).getDuplicates() 
                                                       : ((PhpRefClassMember)refElement).getDuplicates();
      // Only each duplicate itself is tested; the hierarchies of duplicates are not walked.
      for (PhpRefElement duplicate : duplicates) {
        if (isUsed(duplicate)) {
          return 0;
        }
      }

      // The fresh visited set means hierarchy walks from different elements share no state. The
      // element itself is marked as seen, so only related elements are checked for use.
      Set<PhpRefElement> visited = new THashSet<>();
      visited.add(refElement);
      for (PhpRefElement hierarchyElement : getHierarchyElements(refElement)) {
        if (hasReferencedElementInHierarchy(hierarchyElement, visited)) {
          return 0;
        }
      }
    }
    return problemCount;
  }

  private static boolean isUsed(@NotNull PhpRefElement element) {
    return element.isReferenced() || element.isReachable() || element.isEntry();
  }

  /**
   * A false result from add means the element was already seen, which stops cycles and repeat
   * visits. For example, an unused member whose super member is referenced returns true on the
   * first step up.
   */
  private static boolean hasReferencedElementInHierarchy(@NotNull PhpRefElement element, @NotNull Set<PhpRefElement> usedMembers) {
    if (usedMembers.add(element)) {
      if (isUsed(element)) {
        return true;
      }
      for (PhpRefElement refElement : getHierarchyElements(element)) {
        if (hasReferencedElementInHierarchy(refElement, usedMembers)) {
          return true;
        }
      }
    }
    return false;
  }

  @NotNull
  private static Collection<? extends PhpRefElement> getHierarchyElements(@NotNull PhpRefElement element) {
    // Members walk upward to the members they override, while classes walk downward to their
    // subclasses.
    if (element instanceof PhpRefClassMember) {
      return ((PhpRefClassMember)element).getSuperMembers();
    }
    if (element instanceof PhpRefClass) {
      return ((PhpRefClass)element).getSubClasses();
    }
    return EMPTY_REF_ELEMENTS;
  }
}
