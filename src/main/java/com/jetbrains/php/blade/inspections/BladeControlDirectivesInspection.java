/*
 * Reports Blade control directives that lack an opening or a closing partner. checkFile builds a
 * fresh problem list for each call and hands it to a directive-stack subclass, then runs the
 * stack's handleFile over the file. The subclass supplies the test for whether a directive closes
 * the top stack entry, plus two report methods that add descriptors to that shared list. Non-Blade
 * files, and Blade files with no problems, fall back to the superclass result.
 */
package com.jetbrains.php.blade.inspections;

import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.blade.BladeBundle;
import com.jetbrains.php.blade.parser.BladeDirectiveStack;
import com.jetbrains.php.blade.psi.BladeFileImpl;
import com.jetbrains.php.blade.psi.BladePsiDirective;
import com.jetbrains.php.blade.psi.BladeTokenTypes;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BladeControlDirectivesInspection extends BladeInspection {

  @Override
  public ProblemDescriptor @Nullable [] checkFile(@NotNull PsiFile file,
                                                  @NotNull InspectionManager manager,
                                                  boolean isOnTheFly) {
    if (!(file instanceof BladeFileImpl)) {
      return super.checkFile(file, manager, isOnTheFly);
    }

    final BladeFileImpl bladeFile = (BladeFileImpl) file;
    final List<ProblemDescriptor> result = new ArrayList<>();

    final BladeDirectiveStack stack = new MyBladeDirectiveStack(manager, isOnTheFly, result);

    stack.handleFile(bladeFile);

    // When the walk found nothing, the superclass result is returned instead of an empty array.
    if (result.isEmpty()) {
      return super.checkFile(file, manager, isOnTheFly);
    }

    // Passing the shared empty array lets toArray allocate an array of exactly the list's size.
    return result.toArray(ProblemDescriptor.EMPTY_ARRAY);
  }

  /**
   * Stack bound to a single checkFile call; the manager, the on-the-fly flag and the result list
   * are the ones that call created.
   */
  private static final class MyBladeDirectiveStack extends BladeDirectiveStack {

    private final InspectionManager myManager;
    private final boolean myIsOnTheFly;
    private final List<ProblemDescriptor> myResult;

    private MyBladeDirectiveStack(InspectionManager manager, boolean isOnTheFly, List<ProblemDescriptor> result) {
      myManager = manager;
      myIsOnTheFly = isOnTheFly;
      myResult = result;
    }

    protected boolean directiveClosesCurrentData(BladePsiDirective directive) {
      final DirectiveData data = myData.peek();
      boolean closesCurrentData = directive.closes(data.myDirective);

      if (!closesCurrentData) {
        return false;
      }

      if (data.myDirective.getDirectiveElementType() == BladeTokenTypes.ELSE_DIRECTIVE) {
        // Popping and then pushing the same entry back leaves the stack unchanged for the caller,
        // while exposing the entry beneath it for the second test.
        if (myData.size() > 1) {
          // an @else closes the current data only if it also closes the directive beneath it
          myData.pop();

          final DirectiveData previousData = myData.peek();

          myData.push(data);

          return directive.closes(previousData.myDirective);
        } else {
          return true;
        }
      } else {
        return true;
      }
    }

    protected void reportMissingOpeningProblem(BladePsiDirective directive) {
      reportProblem(BladeBundle.message("inspection.control.directives.missing.opening.directive"),
        directive,
        myManager, myIsOnTheFly, myResult);
    }

    protected void reportMissingClosingProblem(BladePsiDirective directive) {
      reportProblem(BladeBundle.message("inspection.control.directives.directive.is.not.closed"),
        directive,
        myManager, myIsOnTheFly, myResult);
    }

    /**
     * Each call adds one descriptor on the whole directive, with no quick fixes;
     * GENERIC_ERROR_OR_WARNING takes its severity from the inspection profile.
     */
    private static void reportProblem(@InspectionMessage String template,
                                      @NotNull BladePsiDirective directive,
                                      @NotNull InspectionManager manager,
                                      boolean isOnTheFly,
                                      List<ProblemDescriptor> result) {
      final ProblemDescriptor descriptor = manager.createProblemDescriptor(
        directive,
        template,
        isOnTheFly,
        LocalQuickFix.EMPTY_ARRAY,
        ProblemHighlightType.GENERIC_ERROR_OR_WARNING
      );
      result.add(descriptor);
    }
  }
}
