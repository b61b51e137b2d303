package com.jetbrains.php.codeInsight.highlighting;

import com.intellij.codeInsight.highlighting.HighlightUsagesHandlerBase;
import com.intellij.codeInsight.highlighting.HighlightUsagesHandlerFactoryBase;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Consumer;
import com.jetbrains.php.config.PhpCustomFormatFunction;
import com.jetbrains.php.config.PhpCustomFormatFunctionsProvider;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.List;

/**
 * With the caret in the format string of a format function call (sprintf, printf and the format
 * functions from the settings), highlights the format string and the arguments it formats.
 */
public class PhpHighlightFormatStringParametersHandlerFactory extends HighlightUsagesHandlerFactoryBase {
  @Override
  public @Nullable HighlightUsagesHandlerBase<?> createHighlightUsagesHandler(@NotNull Editor editor, @NotNull PsiFile file,
                                                                             @NotNull PsiElement target) {
    // Non-strict, so the target itself may be the string literal.
    StringLiteralExpression string = PsiTreeUtil.getParentOfType(target, StringLiteralExpression.class, false);
    FunctionReference reference = PsiTreeUtil.getParentOfType(string, FunctionReference.class);
    if (string == null || reference == null) return null;
    int formatStringIndex = getFormatStringIndex(file.getProject(), reference);
    PsiElement formatString = formatStringIndex < 0 ? null : reference.getParameter(formatStringIndex);
    // The string must lie inside the format-string argument itself: in sprintf('%s', 'x'), a caret
    // in 'x' highlights nothing.
    if (formatString == null || !PsiTreeUtil.isAncestor(formatString, string, false)) return null;
    // Captured now, so the usages come from the call as it was when the handler was created.
    PsiElement[] arguments = reference.getParameters();
    return new PhpHighlightUsagesHandlerBase<PsiElement>(editor, file) {
      @Override
      public @NotNull List<PsiElement> getTargets() {
        return Collections.singletonList(formatString);
      }

      @Override
      protected void selectTargets(@NotNull List<? extends PsiElement> targets, @NotNull Consumer<? super List<? extends PsiElement>> selectionConsumer) {
        // Every target is used without asking the user to choose.
        selectionConsumer.consume(targets);
      }

      @Override
      public void computeUsages(@NotNull List<? extends PsiElement> targets) {
        myReadUsages.add(formatString.getTextRange());
        // Only the arguments after the format string are highlighted. With format index 1,
        // fprintf($h, '%d', $n) highlights '%d' and $n, but not $h.
        for (int i = formatStringIndex + 1; i < arguments.length; i++) {
          myReadUsages.add(getArgumentRangeUnpackingAware(arguments[i]));
        }
      }
    };
  }

  /**
   * The index of the format string among the call's arguments, from the format functions the
   * providers know; -1 when the called function is not a format function.
   */
  public static int getFormatStringIndex(@NotNull Project project, @NotNull FunctionReference reference) {
    PsiElement resolved = reference.resolve();
    // The resolved function's FQN is preferred; an unresolved call falls back to the FQN written
    // at the call.
    String fqn = resolved instanceof Function ? ((Function)resolved).getFQN() : reference.getFQN();
    if (fqn == null) return -1;
    for (PhpCustomFormatFunctionsProvider provider : PhpCustomFormatFunctionsProvider.EP_NAME.getExtensionList()) {
      for (PhpCustomFormatFunction function : provider.getCustomFormatFunctions(project)) {
        // Function names are compared ignoring case, as PHP does; the first match across providers
        // wins.
        if (StringUtil.equalsIgnoreCase(function.getFunctionFqn(), fqn)) return function.getFormatParameterIndex();
      }
    }
    return -1;
  }

  /**
   * The range of an argument, with the "..." before it when the argument is unpacked.
   */
  public static @NotNull TextRange getArgumentRangeUnpackingAware(@NotNull PsiElement argument) {
    PsiElement prev = argument.getPrevSibling();
    while (prev instanceof PsiWhiteSpace) prev = prev.getPrevSibling();
    // For a spread argument "... $args", the range starts at "...", skipping the whitespace
    // between them.
    if (PhpPsiUtil.isOfType(prev, PhpTokenTypes.opVARIADIC)) {
      return new TextRange(prev.getTextRange().getStartOffset(), argument.getTextRange().getEndOffset());
    }
    return argument.getTextRange();
  }
}
