/*
 * Decides whether a PHP live template may be offered at a caret offset. The public
 * isInContext(file, offset) first requires the language at the offset to be PHP, then picks the
 * element at the caret and hands it to each subclass's element test. Those tests are built from
 * the private static helpers below. Every nested context except the general PHP one names
 * PhpCodeTemplateContextType as its base. Class, interface and trait member contexts share one
 * base that also requires the element's direct parent to be a PhpClass.
 */
package com.jetbrains.php.liveTemplates;

import com.intellij.codeInsight.template.EverywhereContextType;
import com.intellij.codeInsight.template.TemplateContextType;
import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiUtilCore;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.highlighter.PhpFileSyntaxHighlighter;
import com.jetbrains.php.lang.lexer.PhpCodeFragmentLexer;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpTemplateContextType extends TemplateContextType {
  protected PhpTemplateContextType(@NotNull @NonNls String id,
                                   @NotNull @Nls String presentableName,
                                   @Nullable Class<? extends TemplateContextType> baseContextType) {
    super(id, presentableName, baseContextType);
  }

  @Override
  public boolean isInContext(@NotNull PsiFile file, int offset) {
    // isKindOf also accepts dialects derived from PHP, so PHP embedded in another file type is
    // tested at its own offset.
    Language language = PsiUtilCore.getLanguageAtOffset(file, offset);
    if (language.isKindOf(PhpLanguage.INSTANCE)) {
      PsiElement element = file.findElementAt(offset);
      // A caret sitting in whitespace, for example just after "return ", is judged by the token
      // before it. The offset > 0 guard keeps offset - 1 from going negative at the start of the
      // file.
      if (element instanceof PsiWhiteSpace && offset > 0) {
        element = file.findElementAt(offset - 1);
      }

      // A null element (no token at the offset) is never in context, so subclasses always receive
      // a non-null element.
      return element != null && isInContext(element);
    }

    return false;
  }

  protected abstract boolean isInContext(@NotNull final PsiElement element);

  @NotNull
  @Override
  public SyntaxHighlighter createHighlighter() {
    // Template bodies for these contexts are highlighted with a PHP highlighter over a
    // code-fragment lexer, not over a whole-file lexer.
    return new PhpFileSyntaxHighlighter(new PhpCodeFragmentLexer(true, null));
  }

  public static class PhpCodeTemplateContextType extends PhpTemplateContextType {
    @NlsSafe private static final String PHP = "PHP";

    protected PhpCodeTemplateContextType() {
      // The id doubles as the presentable name. EverywhereContextType as base makes this the root
      // under which all other PHP contexts nest.
      super(PHP, PHP, EverywhereContextType.class);
    }

    @Override
    protected boolean isInContext(@NotNull PsiElement element) {
      // Any PHP position qualifies once the language check in isInContext(file, offset) has
      // passed.
      return true;
    }
  }

  public static class PhpStringLiteralTemplateContextType extends PhpTemplateContextType {
    protected PhpStringLiteralTemplateContextType() {
      super("PHP String Literal", PhpBundle.message("live.template.name.string.literal"), PhpCodeTemplateContextType.class);
    }

    @Override
    protected boolean isInContext(@NotNull PsiElement element) {
      return isStringLiteral(element);
    }
  }

  public static class PhpCommentTemplateContextType extends PhpTemplateContextType {
    protected PhpCommentTemplateContextType() {
      super("PHP Comment", PhpBundle.message("live.template.name.comment"), PhpCodeTemplateContextType.class);
    }

    @Override
    protected boolean isInContext(@NotNull PsiElement element) {
      return isComment(element);
    }
  }

  public static class PhpExpressionTemplateContextType extends PhpTemplateContextType {
    protected PhpExpressionTemplateContextType() {
      super("PHP Expression", PhpBundle.message("live.template.name.expression"), PhpCodeTemplateContextType.class);
    }

    @Override
    protected boolean isInContext(@NotNull PsiElement element) {
      // Parameters, field references, strings and comments are rejected before the expression
      // test, because each can itself sit inside or be a PhpExpression.
      if (isFunctionParameter(element) ||
          isFieldReference(element) ||
          isStringLiteral(element) ||
          isComment(element)) {
        return false;
      }

      return isExpression(element);
    }
  }

  public static class PhpStatementTemplateContextType extends PhpTemplateContextType {
    protected PhpStatementTemplateContextType() {
      super("PHP Statement", PhpBundle.message("live.template.name.statement"), PhpCodeTemplateContextType.class);
    }

    @Override
    protected boolean isInContext(@NotNull PsiElement element) {
      // String literals and comments are excluded, so a caret inside a string that starts a
      // statement does not count as a statement position.
      if (isStringLiteral(element) || isComment(element)) {
        return false;
      }

      return isStatement(element);
    }
  }

  private static boolean isStringLiteral(@NotNull PsiElement element) {
    return PhpPsiUtil.getParentByCondition(element, StringLiteralExpression.INSTANCEOF) != null;
  }

  private static boolean isComment(@NotNull PsiElement element) {
    // The false flag makes the element itself count, so a caret directly on a comment token
    // matches.
    return PhpPsiUtil.getParentByCondition(element, false, PhpPsiUtil.PSI_COMMENT_INSTANCEOF) != null;
  }

  private static boolean isFunctionParameter(@NotNull PsiElement element) {
    // The result of the first lookup is passed straight into the second. A Function is reported
    // only when it is found above a Parameter that was found above the element, each lookup also
    // passing Statement as a bounding condition.
    Parameter parameter = (Parameter)PhpPsiUtil.getParentByCondition(element, true, Parameter.INSTANCEOF, Statement.INSTANCEOF);
    PsiElement function = PhpPsiUtil.getParentByCondition(parameter, true, Function.INSTANCEOF, Statement.INSTANCEOF);

    return function != null;
  }

  private static boolean isFieldReference(@NotNull PsiElement element) {
    return PhpPsiUtil.getParentByCondition(element, true, FieldReference.INSTANCEOF, Statement.INSTANCEOF) != null;
  }

  private static boolean isExpression(@NotNull PsiElement element) {
    return PhpPsiUtil.getParentByCondition(element, true, PhpExpression.INSTANCEOF, Statement.INSTANCEOF) != null;
  }

  private static boolean isStatement(@NotNull PsiElement element) {
    // The statement lookup is given GroupStatement as a bounding condition, so blocks are not
    // counted as statements here.
    Statement statement = (Statement)PhpPsiUtil.getParentByCondition(element, true, Statement.INSTANCEOF, GroupStatement.INSTANCEOF);

    // The element must begin exactly where the statement begins. In "$a = 1;" the caret on "$a"
    // starts at the statement's offset and matches, while the caret on "1" does not.
    return statement != null &&
           statement.getTextRange().getStartOffset() == element.getTextRange().getStartOffset();
  }

  private abstract static class PhpClassMemberTemplateContextTypeBase extends PhpTemplateContextType {
    protected PhpClassMemberTemplateContextTypeBase(@NotNull String id,
                                                    @NotNull @Nls String presentableName,
                                                    @Nullable Class<? extends TemplateContextType> baseContextType) {
      super(id, presentableName, baseContextType);
    }

    @Override
    protected boolean isInContext(@NotNull PsiElement element) {
      // Only the direct parent is checked, so the caret must be at member level in the class body.
      // A caret inside a method body has another parent and fails.
      final PsiElement parent = element.getParent();

      return parent instanceof PhpClass && isInContext((PhpClass)parent);
    }

    protected abstract boolean isInContext(@NotNull PhpClass phpClass);
  }

  public static class PhpClassMemberTemplateContextType extends PhpClassMemberTemplateContextTypeBase {
    protected PhpClassMemberTemplateContextType() {
      super("PHP Class Member", PhpBundle.message("live.template.class.member"), PhpCodeTemplateContextType.class);
    }

    @Override
    protected boolean isInContext(@NotNull PhpClass phpClass) {
      // PhpClass also represents interfaces and traits, so both are excluded to leave plain
      // classes, including abstract ones.
      return !phpClass.isInterface() && !phpClass.isTrait();
    }
  }

  public static class PhpInterfaceMemberTemplateContextType extends PhpClassMemberTemplateContextTypeBase {
    protected PhpInterfaceMemberTemplateContextType() {
      super("PHP Interface Member", PhpBundle.message("live.template.interface.member"), PhpCodeTemplateContextType.class);
    }

    @Override
    protected boolean isInContext(@NotNull PhpClass phpClass) {
      return phpClass.isInterface();
    }
  }

  public static class PhpTraitMemberTemplateContextType extends PhpClassMemberTemplateContextTypeBase {
    protected PhpTraitMemberTemplateContextType() {
      super("PHP Trait Member", PhpBundle.message("live.template.trait.member"), PhpCodeTemplateContextType.class);
    }

    @Override
    protected boolean isInContext(@NotNull PhpClass phpClass) {
      return phpClass.isTrait();
    }
  }
}
