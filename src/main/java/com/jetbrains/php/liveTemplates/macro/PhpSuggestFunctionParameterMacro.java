/*
 * Fills a template segment with the name of the function parameter at the start offset, prefixed
 * with "$", and otherwise with the default "$a". getParameter finds the element there and asks
 * PhpWorkaroundUtil for its parameter. calculateResult wraps the name in a DelegatingTextResult
 * whose focus handling comes from a CompleteMacro result. The inserted text is therefore the
 * parameter name, while focusing the segment behaves as that completion result does.
 */
package com.jetbrains.php.liveTemplates.macro;

import com.intellij.codeInsight.CodeInsightSettings;
import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Result;
import com.intellij.codeInsight.template.TextResult;
import com.intellij.codeInsight.template.macro.CompleteMacro;
import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.lang.psi.elements.Parameter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpSuggestFunctionParameterMacro extends PhpMacroBase {
  public PhpSuggestFunctionParameterMacro() {
    super("phpSuggestFunctionParameter", "phpSuggestFunctionParameter()");
  }

  @Override
  protected @Nullable Result calculateResult(Expression @NotNull [] params, ExpressionContext context, boolean quick) {
    String parameterName = getParameterName(context);
    if (parameterName != null) {
      // The CompleteMacro is built with the inverse of the "select autopopup suggestions by chars"
      // setting, so its behaviour follows that user option.
      final CompleteMacro macro = new CompleteMacro(!CodeInsightSettings.getInstance().isSelectAutopopupSuggestionsByChars());
      // For example, a parameter named value yields the text "$value".
      return new DelegatingTextResult("$" + parameterName, macro.calculateResult(params, context));
    }
    // No parameter was found, so the inherited default "$a" is inserted instead of null.
    return new TextResult(getDefaultValue());
  }

  /**
   * Subclasses can override this to source the name differently. A null return makes
   * calculateResult fall back to the default.
   */
  protected @Nullable String getParameterName(@NotNull ExpressionContext context) {
    Parameter parameter = getParameter(context);
    return parameter != null ? parameter.getName() : null;
  }

  private static @Nullable Parameter getParameter(@NotNull ExpressionContext context) {
    PsiElement position = findElementAtCaret(context);
    return position != null ? PhpWorkaroundUtil.getFunctionParameter(position) : null;
  }

  // Inserts the given text, but lets the wrapped result react when the segment gets focus
  private static class DelegatingTextResult extends TextResult {
    /**
     * Used only for focus handling. The text and every other Result behaviour come from
     * TextResult.
     */
    private final Result delegate;

    DelegatingTextResult(@NotNull String text, @NotNull Result result) {
      super(text);
      delegate = result;
    }

    @Override
    public void handleFocused(PsiFile psiFile, Document document, int segmentStart, int segmentEnd) {
      delegate.handleFocused(psiFile, document, segmentStart, segmentEnd);
    }
  }
}
