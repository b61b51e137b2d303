/*
 * Completes array keys in "$var[...]" with the names of capturing groups in regex patterns whose
 * results preg_match or preg_match_all stored into $var. Starting at the variable's access
 * instruction, it walks earlier control-flow instructions. At each call it checks whether the
 * matches argument is the same variable and the callee is one of those two global functions.
 * String literals inside the pattern argument are scanned through their injected RegExp files for
 * named groups. The collected names become quoted scalar arguments and go to
 * PhpCompletionContributor.addExpectedValues together with the current index value.
 */
package com.jetbrains.php.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ProcessingContext;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ArrayIndex;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionScalarArgument;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import org.intellij.lang.regexp.RegExpFile;
import org.intellij.lang.regexp.psi.RegExpGroup;
import org.jetbrains.annotations.NotNull;

public class PhpRegexpCapturedGroupNamesArrayIndexCompletionProvider extends CompletionProvider<CompletionParameters> {

  @Override
  protected void addCompletions(@NotNull CompletionParameters parameters,
                                @NotNull ProcessingContext context,
                                @NotNull CompletionResultSet result) {

    // The true flag makes the search strict, so it starts above the caret leaf.
    ArrayAccessExpression arrayAccess = PhpPsiUtil.getParentByCondition(parameters.getPosition(), true, ArrayAccessExpression.INSTANCEOF);
    if (arrayAccess == null) return;

    ArrayIndex index = arrayAccess.getIndex();
    if (index == null) return;

    PhpPsiElement indexValue = index.getValue();
    // The cast yields null when the array base is not a plain variable, for example a property
    // access. In that case no group names are collected.
    Variable variable = ObjectUtils.tryCast(arrayAccess.getValue(), Variable.class);
    Collection<String> capturedGroupNamesFromVariableUsage = collectCapturedGroupNamesFromVariableUsage(variable);
    PhpCompletionContributor.addExpectedValues(result,
                                               indexValue,
                                               capturedGroupNamesFromVariableUsage.stream().map(name -> createArgument(name)));
  }

  @NotNull
  private static PhpExpectedFunctionScalarArgument createArgument(String s) {
    // The name is wrapped in double quotes, so group "year" is offered as "\"year\"" and typed as
    // a string.
    return new PhpExpectedFunctionScalarArgument(StringUtil.wrapWithDoubleQuote(s), 0, 0, null, false, "\\string", false);
  }

  private Collection<String> collectCapturedGroupNamesFromVariableUsage(Variable variable) {
    PhpAccessVariableInstruction instruction =
      variable != null ? PhpControlFlowUtil.getAccessInstruction(variable, PhpAccessVariableInstruction.class) : null;
    // Without a variable or a control-flow instruction there is nothing to walk, and an empty list
    // is returned.
    if (instruction == null) return Collections.emptyList();

    // A set merges duplicates, so two preg_match calls that both define a group "id" yield a
    // single suggestion.
    Collection<String> res = new HashSet<>();
    PhpControlFlowUtil.processPreviousVariableAccesses(instruction, false, new PhpInstructionProcessor() {
      @Override
      public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
        // A write access returns false and so ends processing there; other accesses fall through
        // to the default handling.
        if (instruction.getAccess().isWrite()) return false;
        return super.processAccessVariableInstruction(instruction);
      }

      @Override
      public boolean processPhpCallInstruction(PhpCallInstruction instruction) {
        FunctionReference reference = instruction.getFunctionReference();
        ParameterList parameterList = reference.getParameterList();
        // Calls without a parameter list are passed over, and returning true keeps the walk going.
        if (parameterList == null) return true;

        // The matches argument is looked up by the name "matches" or by position index 2, the
        // third argument.
        Variable matchesArgument = ObjectUtils.tryCast(parameterList.getParameter("matches", 2), Variable.class);
        // All three conditions must hold: the matches argument is a plain variable, its name
        // equals the completed variable's name, and the call resolves to global preg_match or
        // preg_match_all.
        if (matchesArgument != null &&
            PhpLangUtil.equalsVariableNames(matchesArgument.getName(), variable.getName()) &&
            (PhpCodeInsightUtil.isGlobalFunctionCallWithName(reference, "preg_match") ||
             PhpCodeInsightUtil.isGlobalFunctionCallWithName(reference, "preg_match_all"))) {
          // The pattern is looked up by the name "pattern" or by position index 0.
          PsiElement patternArgument = parameterList.getParameter("pattern", 0);
          if (patternArgument == null) return true;

          // The non-strict search includes the argument itself when it is a literal, and it also
          // finds literals nested inside it, such as parts of a concatenation.
          for (StringLiteralExpression pattern : PhpPsiUtil.findChildrenNonStrict(patternArgument, StringLiteralExpression.class)) {
            addGroupNamesFromInjectedRegExp(pattern);
          }
        }

        // Returning true lets the backward walk go on to earlier calls after this one is handled.
        return true;
      }

      private void addGroupNamesFromInjectedRegExp(StringLiteralExpression pattern) {
        // A null result from the injection manager is replaced by an empty list, so the loop
        // simply does nothing.
        List<Pair<PsiElement, TextRange>> files = ObjectUtils.notNull(
          InjectedLanguageManager.getInstance(pattern.getProject()).getInjectedPsiFiles(pattern),
          Collections::emptyList
        );

        for (Pair<PsiElement, TextRange> pair : files) {
          PsiElement first = pair.getFirst();
          // Only injections that produced a RegExp file are scanned.
          if (first instanceof RegExpFile) {
            // Capturing groups that contain a parse error, such as an unfinished "(?<na", are
            // dropped. Unnamed groups like "(\d+)" have a null name and are filtered out as well.
            PsiTreeUtil.findChildrenOfType(first, RegExpGroup.class).stream()
                       .filter(RegExpGroup::isCapturing)
                       .filter(e -> PsiTreeUtil.findChildOfType(e, PsiErrorElement.class) == null)
                       .map(RegExpGroup::getGroupName)
                       .filter(Objects::nonNull)
                       .forEach(res::add);
          }
        }
      }
    });

    return res;
  }

}
