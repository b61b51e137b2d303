/*
 * Reports calls whose named arguments appear in an order that differs from the parameter order of
 * every resolved callee, and sorts them on request. The visitor finds the run of named arguments
 * and resolves each candidate function's parameter list. It flags the list only if
 * argumentsAlreadySorted fails for every candidate. The quick fix climbs to the argument list and
 * calls sortNamedArguments, which rewrites the names and values in place ordered by their mapped
 * parameter index.
 */
package com.jetbrains.php.lang.inspections.classes;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.annotator.PhpAnnotatorVisitor;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.ParameterListOwner;
import com.jetbrains.php.lang.psi.elements.impl.ParameterListImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpNamedArgumentsWithChangedOrderInspection extends PhpInspection {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpParameterList(ParameterList list) {
        List<PsiElement> arguments = Arrays.asList(list.getParameters());
        int firstIndex = ContainerUtil.indexOf(arguments, element -> isNamedArgument(element));
        // Equal first and last indices mean either no named argument (both are -1) or exactly one,
        // and a single name cannot be out of order.
        if (firstIndex == ContainerUtil.lastIndexOf(arguments, element -> isNamedArgument(element))) {
          return;
        }

        Collection<List<Parameter>> parameters = resolveParameters(list);
        // A candidate with no parameters cannot map any name, so the whole list is left unjudged.
        if (parameters.isEmpty() || ContainerUtil.exists(parameters, Collection::isEmpty)) {
          return;
        }

        // The problem is reported only when every candidate disagrees, so a call that matches the
        // order of any one resolved function gets no report.
        boolean allChanged = ContainerUtil.and(parameters, element -> !argumentsAlreadySorted(arguments, firstIndex, element));
        if (allChanged) {
          PsiElement identifier = ParameterListImpl.getNameIdentifier(arguments.get(firstIndex));
          if (identifier == null) {
            return;
          }
          // The highlight runs from the first named argument's identifier to the end of the last
          // argument, with both offsets taken relative to their parent.
          holder.registerProblem(list,
                                 TextRange.create(identifier.getTextRangeInParent().getStartOffset(),
                                                  ContainerUtil.getLastItem(arguments).getTextRangeInParent().getEndOffset()),
                                 PhpBundle.message("inspection.php.named.arguments.with.changed.order"),
                                 PhpSortArgumentsQuickFix.INSTANCE);
        }
      }
    };
  }

  private static @NotNull Collection<List<Parameter>> resolveParameters(ParameterList list) {
    ParameterListOwner owner = ObjectUtils.tryCast(list.getParent(), ParameterListOwner.class);
    // A parent that is not a ParameterListOwner yields no candidates, which the visitor treats as
    // nothing to check.
    Collection<Function> function = owner != null ? PhpAnnotatorVisitor.resolveFunctions(owner) : Collections.emptyList();
    return ContainerUtil.map(function, element -> Arrays.asList(element.getParameters()));
  }

  private static boolean isNamedArgument(PsiElement a) {
    return ParameterListImpl.getNameIdentifier(a) != null;
  }

  /**
   * Checks that mapped parameter indices never decrease from index onward. A positional argument
   * after a named one, or a name that maps to no parameter, counts as sorted, so it is not
   * reported. Example: names $b, $a against parameters ($a, $b) map to 1 then 0, and 0 < 1 returns
   * false.
   */
  private static boolean argumentsAlreadySorted(List<PsiElement> arguments, int index, List<Parameter> parameters) {
    int lastIndex = -1;
    for (int i = index; i < arguments.size(); i++) {
      PsiElement nameIdentifier = ParameterListImpl.getNameIdentifier(arguments.get(i));
      if (nameIdentifier == null) return true;

      int parameterIndex = PhpWorkaroundUtil.resolveMappedParameterIndex(nameIdentifier.getText(), parameters);
      if (parameterIndex < 0) return true;

      // Equal indices, as from a repeated name, are not treated as out of order.
      if (parameterIndex < lastIndex) return false;
      lastIndex = parameterIndex;
    }
    return true;
  }

  @Override
  protected @Nullable PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    return PhpLanguageLevel.PHP800;
  }

  public static void sortNamedArguments(@NotNull Project project, ParameterList list) {
    List<PsiElement> arguments = Arrays.asList(list.getParameters());

    int index = ContainerUtil.indexOf(arguments, element -> isNamedArgument(element));
    // Without any named argument there is nothing to sort.
    if (index < 0) return;

    // Sorts the tail from the first named argument by mapped parameter index and pairs each name
    // with a copy of its element. requireNonNull throws if an unnamed argument sits in that tail.
    // The copies are taken before any replace call, so later steps read the original elements
    // rather than ones already overwritten.
    List<Pair<String, PsiElement>> sortedArguments = IntStream.range(index, arguments.size())
      .mapToObj(arguments::get)
      .sorted(Comparator.comparingInt(PhpWorkaroundUtil::resolveMappedParameterIndex))
      .map(a -> {
        return Pair.create(Objects.requireNonNull(ParameterListImpl.getNameIdentifier(a)).getText(), a.copy());
      })
      .collect(Collectors.toList());

    // Example: names $c, $a for parameters ($a, $b, $c) sort to $a then $c, so slot 0 gets name a
    // and a's element and slot 1 gets c's; the name and the element are replaced by separate
    // calls.
    for (int i = index; i < arguments.size(); i++) {
      Pair<String, PsiElement> sortedPair = sortedArguments.get(i - index);

      PsiElement identifier = ParameterListImpl.getNameIdentifier(arguments.get(i));
      assert identifier != null;
      identifier.replace(PhpPsiElementFactory.createNamedArgumentNameIdentifier(project, sortedPair.getFirst()));
      arguments.get(i).replace(sortedPair.getSecond());
    }
  }

  private static class PhpSortArgumentsQuickFix implements LocalQuickFix {
    /**
     * The fix holds no state, so one instance serves every report.
     */
    private static final LocalQuickFix INSTANCE = new PhpSortArgumentsQuickFix();

    @Override
    public @IntentionFamilyName @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.sort.arguments");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // Climbs from the reported element to its argument list; if there is no list, there is
      // nothing to sort.
      ParameterList list = (ParameterList)PhpPsiUtil.getParentByCondition(descriptor.getStartElement(), false, ParameterList.INSTANCEOF);
      if (list == null) {
        return;
      }
      PhpNamedArgumentsWithChangedOrderInspection.sortNamedArguments(project, list);
    }
  }
}
