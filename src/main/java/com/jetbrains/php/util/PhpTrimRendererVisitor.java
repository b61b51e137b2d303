/*
 * Renders a PSI element as a short one-line summary by visiting it and appending text to a single
 * builder, then clipping the result. Composite PHP elements recurse into their children, leaf
 * tokens append their own text, and whitespace is dropped. Control structures, functions,
 * parameter lists and array contents collapse to "..." placeholders. getTrimmedText creates a
 * fresh visitor for each call, because the builder is never reset, and returns the clipped string.
 */
package com.jetbrains.php.util;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ArrayUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.DoWhile;
import com.jetbrains.php.lang.psi.elements.For;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.If;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpMatchExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.PhpSwitch;
import com.jetbrains.php.lang.psi.elements.PhpThrowExpression;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Try;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.While;
import com.jetbrains.php.lang.psi.elements.impl.FunctionImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

/**
 * Generates a shortened text representation of a PsiElement, replacing
 * bodies, parameters and array contents with "...".
 */
public final class PhpTrimRendererVisitor extends PhpElementVisitor {

  /**
   * Holds the unclipped rendering; clipping happens only in toString.
   */
  private final @NotNull StringBuilder builder = new StringBuilder();
  private final int myMaxLength;
  private final int mySuffixLength;

  private PhpTrimRendererVisitor(int maxLength, int suffixLength) {
    myMaxLength = maxLength;
    mySuffixLength = suffixLength;
  }

  @Override
  public String toString() {
    // Clips the rendering to myMaxLength with an ellipsis, keeping its last mySuffixLength
    // characters.
    return StringUtil.shortenTextWithEllipsis(builder.toString(), myMaxLength, mySuffixLength);
  }

  /**
   * Whitespace tokens are skipped, so these spaces keep instanceof and the tsLIT_OPS tokens apart
   * from their operands; without them "$a instanceof B" would render as "$ainstanceofB".
   */
  private static boolean isWhiteSpaceBeforeRequired(IElementType type) {
    return PhpTokenTypes.kwINSTANCEOF.equals(type) || PhpTokenTypes.tsLIT_OPS.contains(type);
  }

  private static boolean isWhiteSpaceAfterRequired(IElementType type) {
    // kwNEW needs only a trailing space, giving "new Foo" rather than "newFoo".
    return PhpTokenTypes.kwINSTANCEOF.equals(type) || PhpTokenTypes.tsLIT_OPS.contains(type) || PhpTokenTypes.kwNEW.equals(type);
  }

  @Override
  public void visitElement(@NotNull PsiElement element) {
    // Fallback for any element with no more specific visit method: its full source text is
    // appended, padded as the two helpers above decide.
    IElementType elementType = element.getNode().getElementType();
    if (isWhiteSpaceBeforeRequired(elementType)) {
      builder.append(' ');
    }
    builder.append(element.getText());
    if (isWhiteSpaceAfterRequired(elementType)) {
      builder.append(' ');
    }
  }

  @Override
  public void visitPhpElement(PhpPsiElement o) {
    // Recursing into children, instead of appending getText, lets the specific visit methods below
    // shorten nested parts.
    o.acceptChildren(this);
  }

  @Override
  public void visitPhpVariable(Variable variable) {
    // Rebuilds the variable from a dollar sign and its name rather than visiting its tokens.
    builder.append("$");
    builder.append(variable.getName());
  }

  @Override
  public void visitPhpArrayCreationExpression(ArrayCreationExpression arrayCreationExpression) {
    // Keeps the original array syntax. An empty array renders as "[]" or "array()", and a
    // non-empty one as "[...]" or "array(...)", whatever its elements.
    boolean shortArray = arrayCreationExpression.isShortSyntax();
    builder.append(shortArray ? "[" : "array(");

    if (PhpPsiUtil.getChildOfType(arrayCreationExpression, PhpElementTypes.HASH_ARRAY_ELEMENT) != null ||
        PhpPsiUtil.getChildOfType(arrayCreationExpression, PhpElementTypes.ARRAY_VALUE) != null) {
      builder.append("...");
    }

    builder.append(shortArray ? "]" : ")");
  }

  @Override
  public void visitPhpArrayAccessExpression(ArrayAccessExpression arrayAccess) {
    // Value and index are rendered recursively, so "$a[$i]" keeps both parts, while a missing
    // index leaves the brackets empty.
    final PsiElement value = arrayAccess.getValue();
    if (value != null) value.accept(this);
    builder.append("[");
    final PsiElement index = arrayAccess.getIndex();
    if (index != null) index.accept(this);
    builder.append("]");
  }

  @Override
  public void visitPhpParameterList(ParameterList parameterList) {
    // Shows only whether parameters exist, as "..." or nothing at all.
    if (parameterList.getParameters().length > 0) {
      builder.append("...");
    }
  }

  @Override
  public void visitPhpStringLiteralExpression(StringLiteralExpression stringLiteralExpression) {
    // Whitespace runs collapse to single spaces and the ends are trimmed. The contents are then
    // clipped to 23 characters keeping the last 3, and wrapped in the literal's own quote style.
    String contents = StringUtil.trim(StringUtil.collapseWhiteSpace(stringLiteralExpression.getContents()));
    boolean quote = stringLiteralExpression.isSingleQuote();
    builder.append(quote ? "'" : "\"");
    builder.append(StringUtil.shortenTextWithEllipsis(contents, 23, 3));
    builder.append(quote ? "'" : "\"");
  }

  @Override
  public void visitPhpFunction(Function f) {
    // Arrow closures render as "fn(...)=>..." and every other function as "function(...){...}",
    // with "..." inside the parentheses only when there are parameters. Names and bodies are never
    // shown.
    if (f.isClosure() && FunctionImpl.isShortArrowFunction(f)) {
      builder.append("fn(");
      if (f.getParameters().length > 0) {
        builder.append("...");
      }
      builder.append(")=>...");
    }
    else {
      builder.append("function(");
      if (f.getParameters().length > 0) {
        builder.append("...");
      }
      builder.append("){...}");
    }
  }

  @Override
  public void visitPhpIf(If ifStatement) {
    builder.append("if (");
    final PhpPsiElement condition = ifStatement.getCondition();
    if (condition != null) {
      condition.accept(this);
    }
    builder.append(") {...}");
  }

  @Override
  public void visitPhpFor(For forStatement) {
    builder.append("for (");
    // Only the first initial expression is rendered; the condition and the update expressions are
    // replaced by "...".
    PhpPsiElement element = ArrayUtil.getFirstElement(forStatement.getInitialExpressions());
    if (element != null) {
      element.accept(this);
    }
    builder.append("...) {...}");
  }

  @Override
  public void visitPhpWhile(While whileStatement) {
    builder.append("while (");
    final PhpPsiElement condition = whileStatement.getCondition();
    if (condition != null) {
      condition.accept(this);
    }
    builder.append(") {...}");
  }

  @Override
  public void visitPhpDoWhile(DoWhile doWhileStatement) {
    final PhpPsiElement condition = doWhileStatement.getCondition();
    // The condition is appended after the placeholder body, following do-while's source order.
    builder.append("do {...} while (");
    if (condition != null) {
      condition.accept(this);
    }
    builder.append(")");
  }

  @Override
  public void visitPhpSwitch(PhpSwitch switchStatement) {
    builder.append("switch (");
    final PsiElement argument = switchStatement.getArgument();
    if (argument != null) {
      argument.accept(this);
    }
    builder.append(") {...}");
  }

  @Override
  public void visitPhpForeach(ForeachStatement foreachStatement) {
    builder.append("foreach (");
    // Only the iterated expression is shown; the key and value variables fall under "...".
    final PsiElement array = foreachStatement.getArray();
    if (array != null) {
      array.accept(this);
    }
    builder.append("...) {...}");
  }

  @Override
  public void visitPhpTry(Try tryStatement) {
    // Nothing from the try, catch or finally parts is rendered.
    builder.append("try {...}");
  }

  @Override
  public void visitPhpMatchExpression(PhpMatchExpression matchExpression) {
    PhpExpression expression = matchExpression.getArgument();
    builder.append("match (");
    if (expression != null) {
      expression.accept(this);
    }
    builder.append(") {...}");
  }

  @Override
  public void visitPhpThrowExpression(PhpThrowExpression throwExpression) {
    final PhpExpression expression = throwExpression.getArgument();
    // Unlike return, no semicolon is appended.
    builder.append("throw ");
    if (expression != null) {
      expression.accept(this);
    }
  }

  @Override
  public void visitPhpReturn(PhpReturn returnStatement) {
    final PsiElement expression = returnStatement.getArgument();
    // The space is added only when there is an argument, giving "return;" or "return $x;".
    builder.append("return");
    if (expression != null) {
      builder.append(" ");
      expression.accept(this);
    }
    builder.append(";");
  }

  @Override
  public void visitWhiteSpace(@NotNull PsiWhiteSpace space) {
    // whitespace is left out of the rendered text
  }

  public static @NotNull String getTrimmedText(@NotNull PsiElement element, int maxLength, int suffixLength) {
    // Uses a fresh visitor, since the builder keeps everything appended to it.
    PhpTrimRendererVisitor visitor = new PhpTrimRendererVisitor(maxLength, suffixLength);
    element.accept(visitor);
    String s = visitor.toString();
    return s;
  }

}
