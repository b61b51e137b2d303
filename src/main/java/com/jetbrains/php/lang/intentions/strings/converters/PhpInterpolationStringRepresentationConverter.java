/*
 * Treats a non-single-quoted PHP string literal as a run of literal text pieces and embedded
 * expressions, and builds such a literal back from parts. getStringParts walks the literal's
 * children and emits one part per text token or embedded Variable; most parts are created lazily.
 * createExpression and createExpressionContent join each part's interpolation text: literal
 * contents as they are, numbers as their literal text, anything else wrapped in `{...}`. The
 * result is single-quoted only when every part is a single-quoted literal.
 */
package com.jetbrains.php.lang.intentions.strings.converters;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.SmartList;
import com.jetbrains.php.lang.intentions.PhpReplaceQuotesIntention;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;

import java.util.List;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides a way to work with string as string literal with interpolation parts
 */
public class PhpInterpolationStringRepresentationConverter implements PhpStringRepresentationConverter<StringLiteralExpression> {
  public static final PhpInterpolationStringRepresentationConverter INSTANCE = new PhpInterpolationStringRepresentationConverter();

  @NotNull
  @Override
  public List<PhpStringPartDescriptor> getStringParts(@NotNull StringLiteralExpression string, @Nullable Editor editor) {
    List<PhpStringPartDescriptor> result = new SmartList<>();
    PsiElement child = string.getFirstChild();
    boolean singleQuote = string.isSingleQuote();
    while(child != null) {
      Project project = string.getProject();
      if (PhpPsiUtil.isOfType(child, PhpTokenTypes.STRING_LITERAL, PhpTokenTypes.HEREDOC_CONTENTS)) {
        String childText = child.getText();
        // The raw token text is kept together with the literal's quoting flag, so the part can be
        // interpreted under the right escaping rules later.
        result.add(new PhpStringLiteralLazyStringPartDescriptor(project, childText, singleQuote));
      }
      else if (child instanceof Variable) {
        PhpPsiElement innerExpression = ((Variable)child).getFirstPsiChild();
        if (innerExpression != null) {
          // For `"${arr['k']}"` the inner expression is `arr['k']` without a dollar sign, so `$`
          // is prefixed to parse it as the array access `$arr['k']`.
          if (PhpPsiUtil.isOfType(child.getFirstChild(), PhpTokenTypes.DOLLAR_LBRACE) && innerExpression instanceof ArrayAccessExpression) {
            result.add(new PhpLazyStringPartDescriptor(() -> PhpPsiElementFactory
              .createPhpPsiFromText(project, ArrayAccessExpression.class, "$" + innerExpression.getText()), ArrayAccessExpression.class, PhpElementTypes.ARRAY_ACCESS_EXPRESSION));
          } else {
            // Other embedded forms with an inner expression, such as `{$obj->prop}`, contribute
            // that inner element directly.
            result.add(new PhpStringPartDescriptorImpl(innerExpression));
          }
        }
        else {
          // A plain `$name` has no inner PSI child, so a fresh variable is created from its name
          // only when the part's element is requested.
          String name = ((Variable)child).getName();
          result.add(new PhpLazyStringPartDescriptor(() -> PhpPsiElementFactory.createVariable(project, name, true), Variable.class, PhpStubElementTypes.VARIABLE));
        }
      }
      // Children that match neither branch add no part.
      child = child.getNextSibling();
    }
    return result;
  }

  @Override
  public boolean isAvailable(@NotNull StringLiteralExpression string, @Nullable Editor editor) {
    // Single-quoted literals are excluded because PHP does not interpolate variables in them.
    return !string.isSingleQuote() && PhpPsiUtil.getChildByCondition(string, Variable.INSTANCEOF) != null;
  }

  @NotNull
  @Override
  public StringLiteralExpression createExpression(@NotNull Project project, @NotNull List<PsiElement> parts) {
    boolean useSingleQuote = allLiteralsAreSingleQuoted(parts);
    StringLiteralExpression expression = PhpPsiElementFactory
      .createStringLiteralExpression(project, createExpressionContent(parts, useSingleQuote), useSingleQuote);
    return expression;
  }

  @NotNull
  public static String createExpressionContent(@NotNull List<? extends PsiElement> parts) {
    return createExpressionContent(parts, allLiteralsAreSingleQuoted(parts));
  }

  @NotNull
  private static String createExpressionContent(@NotNull List<? extends PsiElement> parts, boolean useSingleQuote) {
    return StreamEx.of(parts)
      .map(e -> getContentForInterpolation(e, useSingleQuote))
      .joining();
  }

  public static boolean allLiteralsAreSingleQuoted(@NotNull List<? extends PsiElement> parts) {
    // Traced cases: `'a'`,`'b'` give [true] and so true; `'a'`,`"b"` give [true,false] and so
    // false; `"a"` gives [false] and so false; an empty list passes allMatch but collects nothing,
    // so the result is false.
    if (!parts.stream().allMatch(StringLiteralExpression.class::isInstance)) return false;
    List<Boolean> singleQuotes = StreamEx.of(parts)
      .select(StringLiteralExpression.class)
      .map(StringLiteralExpression::isSingleQuote)
      .distinct()
      .limit(2)
      .collect(Collectors.toList());
    return singleQuotes.size() == 1 && singleQuotes.get(0);
  }

  @Override
  public @Nullable StringLiteralExpression getTargetElement(@NotNull PsiElement element) {
    return PhpPsiUtil.getParentByCondition(element, false, StringLiteralExpression.INSTANCEOF);
  }

  @NotNull
  private static String getContentForInterpolation(@NotNull PsiElement e, boolean singleQuote) {
    if (e instanceof StringLiteralExpression) {
      // A single-quoted literal placed into a double-quoted result has its quotes converted first,
      // so its contents follow double-quote escaping.
      if (!singleQuote && ((StringLiteralExpression)e).isSingleQuote()) {
        return PhpReplaceQuotesIntention
          .createLiteralWithChangedQuotes((StringLiteralExpression)e).getContents();
      }
      return ((StringLiteralExpression)e).getContents();
    }
    if (PhpPsiUtil.isOfType(e, PhpElementTypes.NUMBER)) {
      // A number is inserted as plain text, e.g. `42` adds `42` with no braces.
      return PhpPsiUtil.getLiteralText(e);
    }
    return String.format("{%s}", e.getText());
  }
}
