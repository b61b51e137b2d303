/*
 * Offers a completion item that inserts a function's required arguments as a live template, one
 * editable variable per argument. getTemplate builds the template text and variables, and the
 * constructor wraps that template in a LiveTemplateLookupElementImpl. Every lookup behaviour
 * (lookup string, rendering, auto-completion policy, popup visibility, insertion) is forwarded to
 * that delegate. Each template variable gets its suggestions from a macro that is fixed to one
 * parameter's name.
 */
package com.jetbrains.php.completion;

import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.AutoCompletionPolicy;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Macro;
import com.intellij.codeInsight.template.impl.ConstantNode;
import com.intellij.codeInsight.template.impl.LiveTemplateLookupElement;
import com.intellij.codeInsight.template.impl.LiveTemplateLookupElementImpl;
import com.intellij.codeInsight.template.impl.MacroCallNode;
import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.liveTemplates.macro.PhpSuggestFunctionParameterMacro;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class PhpSmartFunctionParametersLookupElement extends LookupElement {
  @NonNls public static final String TEMPLATE_NAME = "params";
  private final LiveTemplateLookupElement delegate;

  public PhpSmartFunctionParametersLookupElement(@NotNull Function function) {
    delegate = new LiveTemplateLookupElementImpl(getTemplate(function), true);
  }

  public static TemplateImpl getTemplate(@NotNull Function function) {
    Parameter[] parameters = function.getParameters();
    // length starts at the full parameter count and the loop shrinks it: for (a, b = 1, c = 2) it
    // ends at 1, while for (a = 1, b) it stays 2 because the scan stops at the first required
    // parameter seen from the end.
    int length = parameters.length;
    // Trailing optional parameters are left out of the template
    for (int i = length - 1; i >= 0; i--) {
      if (parameters[i].isOptional()) {
        length--;
      }
      else {
        break;
      }
    }
    // Each argument takes seven characters ("$VAR0$,") while the index is one digit, so this is
    // only a starting capacity; with no required parameters the template text is empty.
    StringBuilder string = new StringBuilder(length * 7);
    for (int i = 0; i < length; i++) {
      // Produces text such as "$VAR0$,$VAR1$", where each $...$ marks a template variable that
      // addVariable below defines.
      string.append("$VAR").append(i).append('$');
      if (i + 1 < length) {
        string.append(',');
      }
    }
    final TemplateImpl template = new TemplateImpl(TEMPLATE_NAME, string.toString(), "PHP");
    template.setDescription(PhpBundle.message("template.smart.completion.function.parameters.description"));
    template.setToReformat(true);
    for (int i = 0; i < length; i++) {
      Parameter parameter = parameters[i];
      Macro macro = new PhpPredefinedSuggestFunctionParameterMacro(parameter.getName());
      // Each variable's value comes from a macro tied to the parameter at the same index, with an
      // empty default; the final true makes the template stop at that variable.
      template.addVariable("VAR" + i, new MacroCallNode(macro), new ConstantNode(""), true);
    }
    return template;
  }

  /**
   * Suggests values for a known parameter name instead of working the name out from the expression
   * context.
   */
  private static final class PhpPredefinedSuggestFunctionParameterMacro extends PhpSuggestFunctionParameterMacro {
    private final String myParameterName;

    private PhpPredefinedSuggestFunctionParameterMacro(@NotNull String parameterName) {
      myParameterName = parameterName;
    }

    @NotNull
    @Override
    protected String getParameterName(@NotNull ExpressionContext context) {
      return myParameterName;
    }
  }

  @Override
  @NotNull
  public String getLookupString() {
    return delegate.getLookupString();
  }

  @Override
  public void renderElement(final LookupElementPresentation presentation) {
    delegate.renderElement(presentation);
  }

  @Override
  public AutoCompletionPolicy getAutoCompletionPolicy() {
    return delegate.getAutoCompletionPolicy();
  }

  @Override
  public boolean isWorthShowingInAutoPopup() {
    return delegate.isWorthShowingInAutoPopup();
  }

  @Override
  public void handleInsert(@NotNull InsertionContext context) {
    delegate.handleInsert(context);
  }
}
