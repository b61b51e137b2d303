/*
 * Plain lookup element for a literal scalar value suggested as an expected argument. It stores the
 * raw value, its order, both string-literal flags and the type FQN. It derives the lookup string
 * from these on each call and shows the type FQN as type text. It records a usage event after
 * insertion.
 */
package com.jetbrains.php.completion.expectedArguments;

import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.completion.statistics.PhpCompletionUsageCollector;

import org.jetbrains.annotations.NotNull;

public class PhpExpectedFunctionScalarArgumentLookupElement extends LookupElement implements PhpExpectedFunctionArgumentLookupElement {

  private final String myValue;
  private final int myOrder;
  private final boolean myInsideStringLiteral;
  private final boolean myArgumentStringLiteral;
  @NotNull private final String myTypeFqn;

  public PhpExpectedFunctionScalarArgumentLookupElement(@NotNull String value,
                                                        int order,
                                                        boolean insideStringLiteral,
                                                        boolean argumentStringLiteral,
                                                        @NotNull String type) {
    myValue = value;
    myOrder = order;
    myInsideStringLiteral = insideStringLiteral;
    myArgumentStringLiteral = argumentStringLiteral;
    myTypeFqn = type;
  }

  @Override
  public @NotNull String getLookupString() {
    // Computed on every call rather than stored, from the raw value and the two flags.
    return processStringLiteral(myValue, myInsideStringLiteral, myArgumentStringLiteral);
  }

  @Override
  public int getOrder() {
    return myOrder;
  }

  @Override
  public void renderElement(LookupElementPresentation presentation) {
    super.renderElement(presentation);
    // The type FQN passed in from the scalar argument is shown as the item's type text.
    presentation.setTypeText(myTypeFqn);
    presentation.setItemTextBold(true);
  }

  @Override
  public void handleInsert(final @NotNull InsertionContext context) {
    super.handleInsert(context);
    // Takes the project from the insertion context, since this class does not extend the PHP
    // lookup element.
    PhpCompletionUsageCollector.triggerInsertScalarExpectedArgument(context.getProject());
  }

  /**
   * Quotes are stripped only when both flags are true: value 'a' with (true, true) gives a, with
   * (false, true) stays 'a', and 42 is returned unchanged.
   */
  public static @NotNull String processStringLiteral(@NotNull String value, boolean insideStringLiteral, boolean argumentStringLiteral) {
    return insideStringLiteral && argumentStringLiteral ? StringUtil.unquoteString(value) : value;
  }
}
