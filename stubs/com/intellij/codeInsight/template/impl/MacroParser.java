// Stand-in for the IDE platform's MacroParser: reads a live template variable's expression (a macro call, a "string" or another variable's name).
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Macro;
import com.intellij.codeInsight.template.Result;
import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MacroParser {
  private static final ExtensionPointName<Macro> MACROS = ExtensionPointName.create("com.intellij.liveTemplateMacro");

  private final String myText;
  private int myPos;

  private MacroParser(@NotNull String text) {
    myText = text;
  }

  /** The expression the text stands for; a blank text or an unknown macro gives no value. */
  public static @NotNull Expression parse(@Nullable String text) {
    if (text == null || text.isBlank()) return new ConstantNode((Result)null);
    // A whole quoted text is taken as written (postfix templates hand on expression text that way).
    if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
      return new ConstantNode(text.substring(1, text.length() - 1));
    }
    return new MacroParser(text).expression();
  }

  private Expression expression() {
    skipBlanks();
    if (myPos < myText.length() && myText.charAt(myPos) == '"') {
      StringBuilder value = new StringBuilder();
      for (myPos++; myPos < myText.length() && myText.charAt(myPos) != '"'; myPos++) {
        if (myText.charAt(myPos) == '\\' && myPos + 1 < myText.length()) myPos++;
        value.append(myText.charAt(myPos));
      }
      myPos++;
      return new ConstantNode(value.toString());
    }
    int start = myPos;
    while (myPos < myText.length() && (Character.isJavaIdentifierPart(myText.charAt(myPos)))) myPos++;
    String name = myText.substring(start, myPos);
    skipBlanks();
    if (myPos >= myText.length() || myText.charAt(myPos) != '(') return variable(name);
    myPos++;
    Macro macro = MACROS.getExtensionList().stream().filter(m -> m.getName().equals(name)).findFirst().orElse(null);
    MacroCallNode call = macro == null ? null : new MacroCallNode(macro);
    skipBlanks();
    while (myPos < myText.length() && myText.charAt(myPos) != ')') {
      Expression parameter = expression();
      if (call != null) call.addParameter(parameter);
      skipBlanks();
      if (myPos < myText.length() && myText.charAt(myPos) == ',') myPos++;
    }
    myPos++;
    return call != null ? call : new ConstantNode((Result)null);
  }

  /** Another variable of the template: its value as computed so far. */
  private static Expression variable(String name) {
    return new Expression() {
      @Override
      public @Nullable Result calculateResult(ExpressionContext context) { return context.getVariableValue(name); }
    };
  }

  private void skipBlanks() {
    while (myPos < myText.length() && Character.isWhitespace(myText.charAt(myPos))) myPos++;
  }
}
