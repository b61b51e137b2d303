/*
 * Flags curly-brace variable syntax inside interpolating string literals, as in "{$a}" or "${a}",
 * where dropping the braces leaves the parse unchanged, and offers a quick fix that rewrites the
 * variable without them. The visitor checks each Variable child of a literal with
 * isSimpleVariableExpression or isSimpleVariable. Both end in nextCharIsPartOfIdentifier, which
 * runs a fresh PhpLexer over the name plus the following character to see whether that character
 * would merge into the name. On the fly the opening and closing braces are reported separately; in
 * batch mode the whole variable is reported once. The quick fix climbs from whichever element was
 * reported to the Variable, so every descriptor leads to the same rewrite.
 */
package com.jetbrains.php.lang.inspections.codeStyle;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.lexer.FlexAdapter;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.lexer.PhpLexer;
import com.jetbrains.php.lang.lexer._PhpLexer;
import com.jetbrains.php.lang.lexer.managers.StatesManager;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ArrayIndex;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

import static com.intellij.util.ObjectUtils.notNull;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.DOLLAR_LBRACE;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.VARIABLE;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.chLBRACE;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.chRBRACE;
import static com.jetbrains.php.lang.psi.PhpPsiUtil.isOfType;

public class PhpUnnecessaryCurlyVarSyntaxInspection extends PhpInspection {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpStringLiteralExpression(StringLiteralExpression expression) {
        // Single-quoted strings do not interpolate, so they never hold brace syntax.
        if (expression.isSingleQuote()) return;

        for (Variable variable : PhpPsiUtil.<Variable>getChildren(expression, Variable.class::isInstance)) {
          PsiElement firstChild = variable.getFirstChild();

          // Either the variable opens with "{" and wraps a plain variable, a simple array access
          // or a simple field reference, or it passes isSimpleVariable, which also covers the
          // "${name}" opener.
          if (isOfType(firstChild, chLBRACE) && isSimpleVariableExpression(variable) || isSimpleVariable(variable)) {
            if (isOnTheFly) {
              // DOLLAR_LBRACE is the two-character "${", so the range (1,2) marks only its brace
              // and leaves the "$"; a plain "{" opener is marked as (0,1).
              TextRange firstChildRange = isOfType(firstChild, DOLLAR_LBRACE) ? TextRange.create(1, 2) : TextRange.create(0, 1);
              holder.registerProblem(firstChild, PhpBundle.message("inspection.message.unnecessary.curly.braces"),
                                     ProblemHighlightType.LIKE_UNUSED_SYMBOL, firstChildRange, PhpUnwrapCurlyBracesQuickFix.INSTANCE);

              // The last child is checked because a variable whose last child is not a "}" token
              // gets only the opening-brace problem.
              PsiElement closingBrace = variable.getLastChild();
              if (isOfType(closingBrace, chRBRACE)) {
                holder.registerProblem(closingBrace, PhpBundle.message("inspection.message.unnecessary.curly.braces"),
                                       ProblemHighlightType.LIKE_UNUSED_SYMBOL, PhpUnwrapCurlyBracesQuickFix.INSTANCE);
              }
            }
            else {
              // Batch mode reports one problem over the whole variable, with the default highlight
              // type.
              holder.registerProblem(variable, PhpBundle.message("inspection.message.unnecessary.curly.braces"), PhpUnwrapCurlyBracesQuickFix.INSTANCE);
            }
          }
        }
      }
    };
  }

  /**
   * For the "{...}" form: an array access on a plain variable whose index is absent, a variable or
   * a number ("{$a[1]}" becomes "$a[1]"); a field reference on a plain variable only if the next
   * character cannot extend the property name, so "{$o->p}x" is kept. Anything else falls through
   * to isSimpleVariable.
   */
  private static boolean isSimpleVariableExpression(Variable variable) {
    PhpPsiElement child = variable.getFirstPsiChild();

    if (child instanceof ArrayAccessExpression) {
      if (((ArrayAccessExpression)child).getValue() instanceof Variable) {
        ArrayIndex index = ((ArrayAccessExpression)child).getIndex();
        if (index == null) return true;

        PhpPsiElement value = index.getValue();
        return value instanceof Variable || isOfType(value, PhpElementTypes.NUMBER);
      }
      return false;
    }
    else if (child instanceof FieldReference) {
      return ((FieldReference)child).getClassReference() instanceof Variable && !nextCharIsPartOfIdentifier(variable);
    }

    return isSimpleVariable(variable);
  }

  /**
   * The token right after the opener must be a VARIABLE token, with no PSI child in between; for
   * "${...}" its text must not start with "$"; and the next character must not extend the name.
   */
  private static boolean isSimpleVariable(Variable variable) {
    PsiElement firstChild = variable.getFirstChild();
    PsiElement innerVariable = firstChild.getNextSibling();

    // "${$name}" is a variable variable, removing the braces would change its meaning
    return variable.getFirstPsiChild() == null && isOfType(innerVariable, VARIABLE) &&
           (!isOfType(firstChild, DOLLAR_LBRACE) || !innerVariable.getText().startsWith("$")) &&
           !nextCharIsPartOfIdentifier(variable);
  }

  /**
   * Returns true if the first char in the next PSI element could become a part of identifier like $foo->a or ->foo.
   */
  private static boolean nextCharIsPartOfIdentifier(Variable variable) {
    // With no next sibling, for example when the variable ends the literal, there is nothing that
    // could merge into the name.
    PsiElement sibling = variable.getNextSibling();
    if (sibling == null) return false;

    String text = sibling.getText();
    PsiElement innerVariable = variable.getFirstPsiChild();
    // The inner PSI child, such as the FieldReference in "{$o->p}", is tested when present,
    // otherwise the variable itself; an empty sibling text means no character to test.
    return !text.isEmpty() && willCharBecomePartOfIdentifier(notNull(innerVariable, variable), text.charAt(0));
  }

  private static boolean willCharBecomePartOfIdentifier(PsiElement element, char c) {
    // A new lexer is built on each call. Its state manager is reached by casting through
    // FlexAdapter and _PhpLexer.
    PhpLexer lexer = new PhpLexer(false);

    StatesManager sManager = ((_PhpLexer)((FlexAdapter)lexer.getOriginal()).getFlex()).sManager;

    // the char joins the identifier if the name followed by it is lexed as a single token
    String elementText = null;
    if (element instanceof FieldReference) {
      // For a field, the property name plus the character is lexed, for example "p" + "x" gives
      // "px", and the lexer is then moved to a further state.
      elementText = ((FieldReference)element).getName() + c;
      startInDoubleQuotes(lexer, sManager, elementText);
      sManager.toState(24);
    }
    else if (element instanceof Variable) {
      // For "$a" followed by "b" the text is "$ab". If the first token is all of "$ab", the "b"
      // would join the name, so the braces are needed; with "[" the first token is only "$a", so
      // it is false.
      elementText = "$" + ((Variable)element).getName() + c;
      startInDoubleQuotes(lexer, sManager, elementText);
    }
    // Elements that are neither a FieldReference nor a Variable leave elementText null and yield
    // false.
    return elementText != null && lexer.getTokenText().equals(elementText);
  }

  private static void startInDoubleQuotes(PhpLexer lexer, StatesManager sManager, String elementText) {
    // The lexer gets the text first; the state switch is then applied to the lexer that already
    // holds it.
    lexer.start(elementText);
    sManager.toState(6);
  }

  private static class PhpUnwrapCurlyBracesQuickFix implements LocalQuickFix {
    static final LocalQuickFix INSTANCE = new PhpUnwrapCurlyBracesQuickFix();
    @Override
    public @IntentionFamilyName @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.unwrap.curly.braces");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The start element is a brace token on the fly or the Variable itself in batch mode; the
      // non-strict climb handles both.
      Variable variable = (Variable)PhpPsiUtil.getParentByCondition(descriptor.getStartElement(), false, Variable.INSTANCEOF);
      if (variable == null) return;

      PsiElement innerVariable = variable.getFirstChild().getNextSibling();

      // For "${name}" the inner token lacks the "$", so the text is rebuilt from the name.
      // Otherwise the inner element's own text is used, such as "$a[1]". It is then wrapped in
      // double quotes and parsed into a replacement Variable.
      String innerVariableText = isOfType(variable.getFirstChild(), DOLLAR_LBRACE) ? "$" + variable.getName() : innerVariable.getText();
      variable.replace(PhpPsiElementFactory.createPhpPsiFromText(project, Variable.class, "\"" + innerVariableText + "\""));
    }
  }
}
