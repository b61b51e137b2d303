/*
 * First stage shared by the unreferenced filters. It returns 0 or 1 when it can decide, and -1 to
 * hand the element to a subclass. Disallowed kinds, entry points, elements that are not
 * suspicious, members the context does not check and anonymous classes give 0. A field gives 1
 * when it is not referenced from a file node and is only read or only written.
 */
package com.jetbrains.php.lang.inspections.deadcode.filters;

import com.intellij.codeInspection.GlobalInspectionContext;
import com.intellij.codeInspection.GlobalInspectionTool;
import com.intellij.codeInspection.ex.GlobalInspectionContextBase;
import com.intellij.codeInspection.reference.RefElement;
import com.intellij.codeInspection.reference.RefElementImpl;
import com.intellij.codeInspection.reference.RefFile;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefClass;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefElement;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefField;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

public class PhpUnreferencedFilter extends PhpRefUnreachableFilter {
  public PhpUnreferencedFilter(@NotNull GlobalInspectionTool tool, @NotNull GlobalInspectionContext context) {
    super(tool, context);
  }

  @Override
  public int getElementProblemCount(@NotNull PhpRefElement refElement) {
    boolean isAllowed = IS_ELEMENT_ALLOWED.value(refElement);

    boolean notShown = refElement.isEntry();
    // Either condition alone hides the element, because the flags are combined with or.
    notShown |= !((RefElementImpl)refElement).isSuspicious();

    if (!isAllowed || notShown) return 0;
    if (!((GlobalInspectionContextBase)myContext).isToCheckMember(refElement, myTool)) return 0;
    // A field with a reference from a RefFile skips the one-direction test and falls through to
    // -1.
    if (refElement instanceof PhpRefField && !isExternallyReferenced(refElement)) {
      PhpRefField refField = (PhpRefField)refElement;
      // Exclusive or is true when exactly one access kind was seen: a field read but never written
      // counts as a problem. A field with both or neither falls through.
      boolean wasUsedInOneDirection = refField.isForReading() ^ refField.isForWriting();
      if (wasUsedInOneDirection) return 1;
    }
    if (refElement instanceof PhpRefClass) {
      if (((PhpRefClass)refElement).isAnonymous()) return 0;
    }
    // Sentinel meaning undecided; subclasses turn it into 0 or 1.
    return -1;
  }

  /**
   * True when any incoming reference comes from a file node instead of another declaration.
   */
  protected static boolean isExternallyReferenced(RefElement element) {
    return StreamEx.of(element.getInReferences()).anyMatch(reference -> reference instanceof RefFile);
  }
}
