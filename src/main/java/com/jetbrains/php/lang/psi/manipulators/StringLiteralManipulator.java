/*
 * Lets the platform edit the text inside a PHP string literal: getRangeInElement marks the
 * editable part, and handleContentChange splices new text into that part and rebuilds the literal.
 */
package com.jetbrains.php.lang.psi.manipulators;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.AbstractElementManipulator;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;

import org.jetbrains.annotations.NotNull;

public class StringLiteralManipulator extends AbstractElementManipulator<StringLiteralExpression> {
  public StringLiteralExpression handleContentChange(@NotNull StringLiteralExpression expr, @NotNull TextRange range, String newContent)
    throws IncorrectOperationException {
    // Replaces only the covered slice of the full text, so "'abc'" with range 1 to 4 and content
    // "xy" becomes "'xy'", and that string is handed to updateText.
    return (StringLiteralExpression)expr.updateText(range.replace(expr.getText(), newContent));
  }

  @NotNull
  public TextRange getRangeInElement(@NotNull final StringLiteralExpression element) {
    return element.getValueRange();
  }
}
