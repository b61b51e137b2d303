/*
 * Flags PHP call arguments and assignments where a name from one word group meets a different word
 * of the same group, such as passing $y where the parameter is named $x. Names are split into
 * words, lowercased and matched against fixed groups. Each match becomes a NameGroup that records
 * the position of the matched word. A problem is reported only when every match on one side
 * differs in position, within the same group, from every match on the other side.
 */
package com.jetbrains.php.lang.inspections.probablyBug;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.text.NameUtilCore;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.annotator.PhpAnnotatorVisitor;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.type.PhpParamsInspection;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpSuspiciousNameCombinationInspection extends PhpInspection {
  /**
   * Each list holds words that stand as alternatives to one another, and a word's position in its
   * list is what tells two members apart; adding a list here extends both the call check and the
   * assignment check.
   */
  private final Collection<NameGroup> myNamedGroups =
    List.of(new NameGroup("needle", "haystack"),
            new NameGroup("x", "y"),
            new NameGroup("top", "bottom", "left", "right"),
            new NameGroup("year", "month", "week", "day", "hour", "minute", "second"));

  /**
   * The instances in myNamedGroups act as templates with index 0; forWord builds a per-match copy
   * that shares the word list and records which word matched.
   */
  private static class NameGroup {
    private final List<String> myWords;
    private int myIndex;

    private NameGroup(String... words) {
      myWords = Arrays.asList(words);
    }

    private NameGroup(int index, List<String> words) {
      myIndex = index;
      myWords = words;
    }

    @Nullable
    public NameGroup forWord(String word) {
      // indexOf is case-sensitive, so callers pass lowercased words; "month" in the time group
      // yields index 1.
      int idx = myWords.indexOf(word);
      return idx >= 0 ? new NameGroup(idx, myWords) : null;
    }

    public boolean isMismatched(NameGroup group) {
      // Words from different lists never count as mismatched, so a match on "x" compared with a
      // match on "top" returns false.
      return group.myIndex != myIndex && myWords.equals(group.myWords);
    }
  }

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFunctionCall(FunctionReference reference) {
        PsiElement[] arguments = reference.getParameters();
        // Cheap pre-check so that function resolution runs only when at least one named argument
        // matches some group.
        if (!ContainerUtil.exists(arguments, element -> element instanceof PhpNamedElement &&
                                                        !findNameGroup(element).isEmpty())) return;

        Collection<Function> resolvedFunctions = PhpAnnotatorVisitor.resolveFunctions(reference);
        for (int i = 0; i < arguments.length; i++) {
          PhpNamedElement argument = ObjectUtils.tryCast(arguments[i], PhpNamedElement.class);
          if (argument == null) continue;
          Collection<NameGroup> group = findNameGroup(argument);
          if (group.isEmpty()) return;

          // Takes one mapped parameter per resolved function for position i, so a call that
          // resolves to several candidates is checked against all of them.
          Collection<Parameter> parameters = getParameters(resolvedFunctions, arguments, i);
          if (parameters.isEmpty()) return;

          Collection<NameGroup> parametersNamedGroups = parameters.stream().flatMap(p -> findNameGroup(p).stream()).collect(Collectors.toList());
          // Reports only if every parameter match conflicts with every argument match; argument $y
          // against parameter $x gives index 1 versus 0 in the x/y group.
          if (!allMismatched(group, parametersNamedGroups)) continue;

          // The message names the first candidate's parameter even when several functions
          // resolved.
          String parameterName = ContainerUtil.getFirstItem(parameters).getName();
          String argumentName = argument.getName();
          holder.registerProblem(argument,
                                 PhpBundle.message("inspection.message.should.probably.not.be.passed.as.parameter", argumentName, parameterName));
        }
      }

      @Override
      public void visitPhpAssignmentExpression(AssignmentExpression assignmentExpression) {
        PhpPsiElement variable = assignmentExpression.getVariable();
        PhpPsiElement value = assignmentExpression.getValue();
        // Plain variable-to-variable assignments are skipped, so only assignments where at least
        // one side is not a Variable are compared.
        if (variable == null || value == null || variable instanceof Variable && value instanceof Variable) return;
        Collection<NameGroup> variableGroup = findNameGroup(variable);
        Collection<NameGroup> valueGroup = findNameGroup(value);
        if (allMismatched(valueGroup, variableGroup)) {
          holder.registerProblem(variable, PhpBundle.message("inspection.message.should.probably.not.be.assigned", variable.getText(), value.getText()));
        }
      }
    };
  }

  /**
   * Returns false when either side has no matches, and otherwise requires every cross pair to be
   * mismatched; "topX" against "y" returns false because top and y sit in different lists.
   */
  private static boolean allMismatched(Collection<NameGroup> group, Collection<NameGroup> otherGroup) {
    if (group.isEmpty() || otherGroup.isEmpty()) return false;

    for (NameGroup f : group) {
      for (NameGroup s : otherGroup) {
        if (!f.isMismatched(s)) return false;
      }
    }
    return true;
  }

  private @NotNull Collection<NameGroup> findNameGroup(@Nullable PsiElement p) {
    // Named elements and references are read by name; anything else, including null, yields no
    // matches.
    String name = p instanceof PhpNamedElement ? ((PhpNamedElement)p).getName() : p instanceof PhpReference ? ((PhpReference)p).getName() : null;
    if (name == null) return Collections.emptyList();
    // Splits the name into words, lowercases each, and keeps one NameGroup per list that contains
    // the word; "maxX" gives a single x/y match at index 0.
    return StreamEx.of(NameUtilCore.splitNameIntoWords(name))
      .map(word -> StringUtil.toLowerCase(word.trim()))
      .flatMap(word -> myNamedGroups.stream().map(group -> group.forWord(word)))
      .nonNull()
      .toList();
  }

  private static @NotNull Collection<Parameter> getParameters(Collection<Function> resolvedFunctions,
                                                              PsiElement[] arguments,
                                                              int i) {
    return ContainerUtil.map(resolvedFunctions, f -> PhpParamsInspection.getMappedParam(Arrays.asList(arguments),
                                                                                        Arrays.asList(f.getParameters()), i));
  }
}
