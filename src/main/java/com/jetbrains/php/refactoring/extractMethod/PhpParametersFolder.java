package com.jetbrains.php.refactoring.extractMethod;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Decides what the call of an extracted function passes for each parameter. An input whose only
 * use is one bigger expression (such as $a['key']) may be folded: that expression is passed
 * instead of the variable. Nothing is folded unless registered with {@link #fold}.
 */
public class PhpParametersFolder {
  /**
   * Parameter name to the expression text passed for it instead of the variable.
   */
  private final Map<String, String> myFolded = new LinkedHashMap<>();

  public void fold(@NotNull String parameterName, @NotNull String expressionText) {
    myFolded.put(parameterName, expressionText);
  }

  public boolean isFolded(@NotNull String parameterName) {
    return myFolded.containsKey(parameterName);
  }

  @NotNull
  public List<String> generateCallArguments(@NotNull List<? extends PhpExtractMethodParameterInfo> parameters) {
    List<String> result = new ArrayList<>(parameters.size());
    for (PhpExtractMethodParameterInfo parameter : parameters) {
      String folded = myFolded.get(parameter.getName());
      result.add(folded != null ? folded : parameter.getArgumentText());
    }
    return result;
  }

  /**
   * In the new function's body, each folded expression becomes the parameter itself.
   */
  public void foldParameterUsagesInBodyIfNeeded(@NotNull PsiElement function, @NotNull Set<PhpPsiElement> inputVariables) {
    if (myFolded.isEmpty()) return;
    for (Map.Entry<String, String> entry : myFolded.entrySet()) {
      replaceText(function, entry.getValue(), entry.getKey());
    }
  }

  private static void replaceText(@NotNull PsiElement element, @NotNull String expressionText, @NotNull String parameterName) {
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof PhpPsiElement && expressionText.equals(child.getText())) {
        child = child.replace(com.jetbrains.php.lang.psi.PhpPsiElementFactory.createVariable(element.getProject(), parameterName, true));
      }
      else {
        replaceText(child, expressionText, parameterName);
      }
    }
  }
}
