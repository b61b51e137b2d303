package com.jetbrains.php.lang.inspections.phpdoc;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.Range;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Reports integer arguments whose range (from PHPDoc "int&lt;0, 10&gt;" types or integer literals) lies outside every
 * range the parameter's PHPDoc type allows.
 */
public class PhpIntRangesMismatchInspection extends PhpInspection {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFunctionCall(FunctionReference reference) {
        Collection<Function> functions = reference.multiResolveStrict(Function.class);
        if (functions.size() != 1) return;
        Parameter[] parameters = functions.iterator().next().getParameters();
        PsiElement[] arguments = reference.getParameters();
        for (int i = 0; i < arguments.length && i < parameters.length; i++) {
          if (!(arguments[i] instanceof PhpTypedElement)) continue;
          String message = getErrorMessage(holder.getProject(), parameters[i].getGlobalType(),
                                           ((PhpTypedElement)arguments[i]).getGlobalType());
          if (message != null) holder.registerProblem(arguments[i], message);
        }
      }
    };
  }

  private static @Nullable List<Range<Integer>> ranges(@NotNull PhpType type, boolean literalsAsRanges) {
    List<Range<Integer>> ranges = new ArrayList<>();
    for (String part : type.getTypes()) {
      Range<Integer> range = PhpType.getIntRangeBounds(part);
      if (range == null && literalsAsRanges && part.matches("-?\\d+")) {
        int value;
        try {
          value = Integer.parseInt(part);
        }
        catch (NumberFormatException e) {
          return null;
        }
        range = new Range<>(value, value);
      }
      if (range == null) return null;
      ranges.add(range);
    }
    return ranges.isEmpty() ? null : ranges;
  }

  /**
   * The message for an argument whose every int range misses every range the declaration allows; null when the
   * types are not int ranges on both sides or when some ranges overlap.
   */
  public static @Nullable String getErrorMessage(@NotNull Project project, @NotNull PhpType declaredType, @NotNull PhpType argumentType) {
    List<Range<Integer>> declared = ranges(declaredType, false);
    List<Range<Integer>> actual = ranges(argumentType, true);
    if (declared == null || actual == null) return null;
    for (Range<Integer> range : actual) {
      for (Range<Integer> allowed : declared) {
        if (range.getFrom() <= allowed.getTo() && allowed.getFrom() <= range.getTo()) return null;
      }
    }
    return PhpBundle.message("inspection.message.int.range.mismatch", argumentType.toStringResolved(), declaredType.toStringResolved());
  }
}
