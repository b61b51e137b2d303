/*
 * Flags a spread operator applied to an array literal in a function or method call, such as
 * f(...[1, 2]), and offers a fix that replaces it with the literal's values as plain arguments.
 * The visitor finds the first unpacked argument. It goes on only if that argument is a literal
 * without key => value entries, and only if unwrapping it would leave every unpacked argument
 * after all positional ones. It then resolves the callee. The result is a regular problem when the
 * literal is the last argument and no earlier argument is unpacked or bound to a variadic
 * parameter, and otherwise an informational hint shown only on the fly.
 */
package com.jetbrains.php.lang.inspections.codeSmell;

import com.google.common.collect.ImmutableList;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpDeprecationInspection;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.impl.ArrayCreationExpressionImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUnnecessarySpreadOperatorForFunctionCallArgumentInspection extends PhpInspection {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFunctionCall(FunctionReference reference) {
        final List<PsiElement> arguments = Arrays.asList(reference.getParameters());
        // Gives -1 when no argument is unpacked; getUnpackedLiteral then returns null and the call
        // is skipped.
        int firstUnpackedArgumentIndex = ContainerUtil.indexOf(arguments, PhpPsiUtil::isArgumentUnpacking);

        // The unpacked argument is the literal itself, so its previous sibling is the `...` token
        // that both reports are placed on.
        ArrayCreationExpression firstUnpackedArgument = getUnpackedLiteral(arguments, firstUnpackedArgumentIndex);
        // Literals with any key => value entry are skipped. For f(...[1, ...$a, 2]) the order
        // check fails too, because unwrapping would put the positional 2 after the unpacked $a.
        if (firstUnpackedArgument == null ||
            ArrayCreationExpressionImpl.children(firstUnpackedArgument).anyMatch(ArrayHashElement.class::isInstance) ||
            !spreadArgumentsFromArrayDontFollowPositional(firstUnpackedArgument, arguments, firstUnpackedArgumentIndex)) {

          return;
        }

        // Resolution may yield several candidates or none; with none, resolvedToVarArgParameter is
        // false for every argument.
        final Collection<Function> functions = reference.multiResolveStrict(Function.class);

        // Example: f(...[1, 2], $x) has the literal at index 0 of 2 arguments, so 0 < 1 and only
        // the hint is given. f($a, ...[1, 2]) gets the full problem unless $a maps to a variadic
        // parameter in every resolved function.
        if (firstUnpackedArgumentIndex < arguments.size() - 1
            || argumentMayBeGroupedWithSpread(arguments, firstUnpackedArgumentIndex, functions)) {
          // only an informational hint if there is an extra argument after the array literal
          // or if it cannot be safely grouped with other arguments for a variadic parameter
          if (isOnTheFly) {
            holder.registerProblem(firstUnpackedArgument.getPrevSibling(),
                                   PhpBundle.message("inspection.message.spread.operator.can.be.unwrapped"),
                                   ProblemHighlightType.INFORMATION,
                                   PhpUnwrapSpreadOperatorQuickFix.INSTANCE);
          }
          return;
        }

        holder.registerProblem(
          firstUnpackedArgument.getPrevSibling(),
          PhpBundle.message("inspection.message.spread.operator.over.literal.unnecessary.for.arguments.resolved.to.variadic.parameter"),
          PhpUnwrapSpreadOperatorQuickFix.INSTANCE
        );
      }

      @Override
      public void visitPhpMethodReference(MethodReference reference) {
        visitPhpFunctionCall(reference);
      }
    };
  }

  /**
   * Checks whether any argument before {@code firstUnpackedArgumentIndex} is itself unpacked with {@code ...}
   * or resolves to a variadic parameter in all resolved functions.
   */
  private static boolean argumentMayBeGroupedWithSpread(List<PsiElement> arguments,
                                                        int firstUnpackedArgumentIndex,
                                                        Collection<Function> functions) {
    // For index 0 the range is empty and the result is false.
    return IntStream.range(0, firstUnpackedArgumentIndex).anyMatch(
      i -> PhpPsiUtil.isArgumentUnpacking(arguments.get(i)) || resolvedToVarArgParameter(arguments, i, functions)
    );
  }

  private static @Nullable ArrayCreationExpression getUnpackedLiteral(List<PsiElement> arguments, int index) {
    // A negative index means nothing is unpacked. An unpacked argument that is not an array
    // literal also yields null.
    return index >= 0 ? ObjectUtils.tryCast(arguments.get(index), ArrayCreationExpression.class) : null;
  }

  private static boolean resolvedToVarArgParameter(List<PsiElement> arguments, int index, Collection<Function> functions) {
    // Needs a non-empty set of candidates that all agree; a single non-variadic match makes the
    // result false.
    return index >= 0 && !functions.isEmpty() && ContainerUtil.all(functions, f -> resolvedToVarArgParameter(f, arguments, index));
  }

  private static boolean spreadArgumentsFromArrayDontFollowPositional(ArrayCreationExpression argument,
                                                                      List<PsiElement> arguments,
                                                                      int arrayArgumentIndex) {
    final List<? extends PhpPsiElement> arrayValues = ((ArrayCreationExpressionImpl)argument).values().collect(Collectors.toList());
    return spreadArgumentsDontFollowPositional(arguments, arrayArgumentIndex, arrayValues);
  }

  public static boolean spreadArgumentsDontFollowPositional(List<PsiElement> arguments,
                                                            int argumentIndex,
                                                            List<? extends PsiElement> valuesFromArgument) {
    // With no unpacked value inside the literal there is nothing to order, so the check passes.
    int firstArrayUnpackedArgument = ContainerUtil.indexOf(valuesFromArgument, PhpPsiUtil::isArgumentUnpacking);
    if (firstArrayUnpackedArgument < 0) {
      return true;
    }
    // Example: [1, ...$a, ...$b] passes the first test. Then every argument after the literal must
    // be unpacked too, since after unwrapping they would follow $b.
    return allFollowingElementsAreUnpacked(valuesFromArgument, firstArrayUnpackedArgument) &&
           allFollowingElementsAreUnpacked(arguments, argumentIndex);
  }

  private static boolean allFollowingElementsAreUnpacked(final List<? extends PsiElement> elements, final int index) {
    // Only positions after index are tested; when index is the last position the range is empty
    // and allMatch gives true.
    return IntStream.range(index + 1, elements.size()).allMatch(i -> PhpPsiUtil.isArgumentUnpacking(elements.get(i)));
  }

  private static boolean resolvedToVarArgParameter(Function f, List<PsiElement> arguments, int index) {
    List<Parameter> parameters = Arrays.asList(f.getParameters());
    // A negative result means the argument matched no parameter of f, which counts as not
    // variadic.
    int i = PhpDeprecationInspection.resolveParameterIndex(arguments, parameters, index);
    return i >= 0 && parameters.get(i).isVariadic();
  }

  private static class PhpUnwrapSpreadOperatorQuickFix implements LocalQuickFix {
    /**
     * The fix holds no state, so one shared instance serves every report.
     */
    public static final LocalQuickFix INSTANCE = new PhpUnwrapSpreadOperatorQuickFix();

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.unwrap.spread.operator");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The problem was registered on the `...` token, so its next sibling is the literal.
      final ArrayCreationExpressionImpl element = (ArrayCreationExpressionImpl) descriptor.getStartElement().getNextSibling();

      // Copying runs first because it anchors on the sibling before the `...` token. The deletion
      // then removes that token together with the literal.
      copyArrayValuesBeforeLiteral(project, element);
      deleteUnpackedArgument(element);
    }

    private static void deleteUnpackedArgument(ArrayCreationExpressionImpl element) {
      element.getParent().deleteChildRange(element.getPrevSibling(), element);
    }

    private static void copyArrayValuesBeforeLiteral(@NotNull Project project, ArrayCreationExpressionImpl element) {
      final TextRange valuesRange = getValuesRange(element);
      // An empty literal has no items, so nothing is copied and the fix only deletes the spread
      // argument.
      if (valuesRange == null) {
        return;
      }

      // The values' text, commas included, is reparsed as an argument list; for [1, 2] the range
      // covers "1, 2".
      final ParameterList copiedArguments =
        PhpPsiElementFactory.createArgumentList(project, valuesRange.substring(element.getText()));

      // The anchor is the nearest non-whitespace sibling before `...`, such as the comma after the
      // previous argument. For a first argument there is none, so the literal itself serves, and
      // it is still removed afterwards.
      PsiElement argument = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(element.getPrevSibling(), true);
      if (argument == null) {
        argument = element;
      }

      // Each inserted copy becomes the next anchor, so the children keep their original order.
      for (PsiElement child = copiedArguments.getFirstChild(); child != null; child = child.getNextSibling()) {
        argument = argument.getParent().addAfter(child, argument);
      }
    }

    @Nullable
    private static TextRange getValuesRange(ArrayCreationExpressionImpl element) {
      final ImmutableList<PhpPsiElement> elements = ArrayCreationExpressionImpl.children(element).toList();
      final PhpPsiElement firstItem = ContainerUtil.getFirstItem(elements);
      final PhpPsiElement lastItem = ContainerUtil.getLastItem(elements);
      // Offsets are relative to the literal, so the range cuts its own text, running from the
      // first item's start to the last item's end and leaving out the brackets.
      return firstItem == null || lastItem == null ? null : TextRange
        .create(firstItem.getTextRangeInParent().getStartOffset(), lastItem.getTextRangeInParent().getEndOffset());
    }
  }
}
