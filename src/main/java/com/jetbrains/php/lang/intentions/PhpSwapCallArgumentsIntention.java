/*
 * Offers a PHP intention that swaps the two arguments of a call when the caret sits inside an
 * argument list holding exactly two of them. isAvailable finds the enclosing list and sets a label
 * showing both arguments. invoke finds the list again and delegates to swapFirstTwoArguments,
 * which other code can also call directly.
 */
package com.jetbrains.php.lang.intentions;

import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpSwapCallArgumentsIntention extends PsiElementBaseIntentionAction {
  @Override
  @NotNull
  public String getFamilyName() {
    return getFamilyNameText();
  }

  private static @Nullable
  ParameterList getParameterList(@NotNull PsiElement element) {
    // With strict set to false the element itself may be the list; the upward walk gives null if
    // it meets a Parameter before any ParameterList.
    return PsiTreeUtil.getParentOfType(element, ParameterList.class, false, Parameter.class);
  }

  public boolean isAvailable(@NotNull Project project, @NotNull Editor editor, @NotNull PsiElement element) {
    if (!PhpWorkaroundUtil.isIntentionAvailable(element)) return false;

    ParameterList parameterList = getParameterList(element);
    if (parameterList != null) {
      PsiElement[] parameters = parameterList.getParameters();
      // Lists with one, three or more arguments are rejected, so the label always names exactly
      // two arguments.
      if (parameters.length == 2) {
        // Each argument is cut to its first 20 characters with an ellipsis appended, so a
        // 30-character expression shows only its first 20 characters in the label.
        setText(PhpBundle.message("intention.swap.call.arguments.text1",
                                  StringUtil.first(parameters[0].getText(), 20, true),
                                  StringUtil.first(parameters[1].getText(), 20, true)));

        return true;
      }
    }

    return false;
  }

  public void invoke(@NotNull Project project, @NotNull Editor editor, @NotNull PsiElement element) {
    ParameterList parameterList = getParameterList(element);
    // Relies on isAvailable having already found a list for this same element.
    assert parameterList != null;

    swapFirstTwoArguments(parameterList);
  }

  public static void swapFirstTwoArguments(@NotNull ParameterList parameterList) {
    PsiElement[] parameters = parameterList.getParameters();
    // Fewer than two arguments leaves the list untouched; with more than two, only the first two
    // trade places.
    if (parameters.length < 2) return;

    // The first replace discards the original first argument, so a copy is taken beforehand to put
    // into the second slot.
    PsiElement temp = parameters[0].copy();
    parameters[0].replace(parameters[1]);
    parameters[1].replace(temp);
  }

  @IntentionFamilyName
  private static String getFamilyNameText() {
    return PhpBundle.message("intention.swap.call.arguments.family.name");
  }
}
