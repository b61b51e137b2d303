/*
 * Counts one problem for each element that is of an allowed kind, that the global context says to
 * check for this tool, and that the reference graph marks suspicious. Every other element counts
 * zero. The tool and context are kept for subclasses.
 */
package com.jetbrains.php.lang.inspections.deadcode.filters;

import com.intellij.codeInspection.GlobalInspectionContext;
import com.intellij.codeInspection.GlobalInspectionTool;
import com.intellij.codeInspection.ex.GlobalInspectionContextBase;
import com.intellij.codeInspection.reference.RefElementImpl;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefElement;

import org.jetbrains.annotations.NotNull;

public class PhpRefUnreachableFilter extends PhpCommonRefFilter {
  @NotNull
  protected final GlobalInspectionTool myTool;
  @NotNull
  protected final GlobalInspectionContext myContext;

  public PhpRefUnreachableFilter(@NotNull GlobalInspectionTool tool, @NotNull GlobalInspectionContext context) {
    myTool = tool;
    myContext = context;
  }

  @Override
  public int getElementProblemCount(@NotNull PhpRefElement refElement) {
    boolean isAllowed = IS_ELEMENT_ALLOWED.value(refElement);
    if (!isAllowed) {
      return 0;
    }

    // The context must be a GlobalInspectionContextBase, and the element a RefElementImpl on the
    // next line, or these casts throw.
    if (!((GlobalInspectionContextBase)myContext).isToCheckMember(refElement, myTool)) return 0;
    return ((RefElementImpl)refElement).isSuspicious() ? 1 : 0;
  }
}
