/*
 * Completion item for a function suggested as an expected argument. It reuses the generic PHP
 * lookup element, inserts through the function insert handler, shows its text bold and records a
 * usage event once insertion is done.
 */
package com.jetbrains.php.completion.expectedArguments;

import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.jetbrains.php.completion.PhpLookupElement;
import com.jetbrains.php.completion.insert.PhpFunctionInsertHandler;
import com.jetbrains.php.completion.statistics.PhpCompletionUsageCollector;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpExpectedFunctionCallArgumentLookupElement extends PhpLookupElement implements PhpExpectedFunctionArgumentLookupElement {
  public PhpExpectedFunctionCallArgumentLookupElement(@NotNull PhpNamedElement namedElement) {
    super(namedElement);
    // Assigned after super so that insertion goes through the function insert handler.
    handler = PhpFunctionInsertHandler.getInstance();
  }

  @Override
  public int getOrder() {
    // Fixed order 0; no order is taken from a stub argument.
    return 0;
  }

  @Override
  protected void doRender(LookupElementPresentation presentation, @Nullable PhpType myPhpType, boolean deprecated) {
    super.doRender(presentation, myPhpType, deprecated);
    presentation.setItemTextBold(true);
  }

  @Override
  public void handleInsert(final @NotNull InsertionContext context) {
    super.handleInsert(context);
    PhpCompletionUsageCollector.triggerInsertFunctionCallExpectedArgument(getProject());
  }
}
