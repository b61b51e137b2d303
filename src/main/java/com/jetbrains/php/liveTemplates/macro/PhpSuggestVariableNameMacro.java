/*
 * Suggests variable names for a template segment from the PSI around its start offset. getNames
 * collects suggestions based on where the parent element sits and, when the parent is typed, on
 * its PHP type. calculateResult inserts the first suggestion with a "$" prefix.
 * calculateLookupItems offers every suggestion as a "$"-prefixed lookup item.
 */
package com.jetbrains.php.liveTemplates.macro;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInsight.lookup.LookupFocusDegree;
import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Result;
import com.intellij.codeInsight.template.TextResult;
import com.intellij.psi.PsiElement;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.refactoring.PhpNameSuggestionUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpSuggestVariableNameMacro extends PhpMacroBase {
  public PhpSuggestVariableNameMacro() {
    super("phpSuggestVariableName", "phpSuggestVariableName()");
  }

  @Override
  protected @Nullable Result calculateResult(Expression @NotNull [] params, ExpressionContext context, boolean quick) {
    // getFirstItem returns null for an empty list, so no suggestions means no result.
    String name = ContainerUtil.getFirstItem(getNames(context));
    return name != null ? new TextResult("$" + name) : null;
  }

  @Override
  public LookupElement @Nullable [] calculateLookupItems(Expression @NotNull [] params, ExpressionContext context) {
    Collection<String> names = getNames(context);
    // With no suggestions, null is returned rather than an empty array.
    if (names.isEmpty()) return null;

    return names.stream().map(name -> LookupElementBuilder.create("$" + name)).toArray(LookupElement[]::new);
  }

  private static @NotNull Collection<String> getNames(@NotNull ExpressionContext context) {
    final PsiElement place = findElementAtCaret(context);
    if (place == null) {
      return Collections.emptyList();
    }

    // Place-based names are added first, so they win the inserted value. The list keeps
    // duplicates, so a name proposed by both sources appears twice among the lookup items.
    final List<String> results = new SmartList<>();
    // Suggestions are computed for the parent because the element found at the offset is a leaf.
    final PsiElement parent = place.getParent();
    results.addAll(PhpNameSuggestionUtil.variableNameByPlace(parent));
    if (parent instanceof PhpTypedElement) {
      results.addAll(PhpNameSuggestionUtil.variableNameByType((PhpTypedElement) parent, context.getProject(), true));
    }
    return results;
  }

  @Override
  public @NotNull LookupFocusDegree getLookupFocusDegree() {
    // The lookup opens with no item focused, so typing is not replaced by a suggestion unless one
    // is picked explicitly.
    return LookupFocusDegree.UNFOCUSED;
  }

}
