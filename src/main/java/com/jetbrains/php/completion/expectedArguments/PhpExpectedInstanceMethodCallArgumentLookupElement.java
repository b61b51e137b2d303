/*
 * Completion item that suggests a receiver-qualified method, such as $obj->name, as an expected
 * argument. The constructor sets a combined insert handler and then rebuilds the lookup string
 * from the receiver text and the member name. It copies that string into myFQN, so both hold the
 * qualified form. Order is fixed at 0, rendering is bold, and insertion records the same usage
 * event as function items.
 */
package com.jetbrains.php.completion.expectedArguments;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.jetbrains.php.completion.PhpLookupElement;
import com.jetbrains.php.completion.insert.PhpFunctionInsertHandler;
import com.jetbrains.php.completion.insert.PhpVariableInsertHandler;
import com.jetbrains.php.completion.statistics.PhpCompletionUsageCollector;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpExpectedInstanceMethodCallArgumentLookupElement extends PhpLookupElement implements PhpExpectedFunctionArgumentLookupElement {

  private final String myClassReferenceText;

  /**
   * Runs the variable insert handler and then the function insert handler, in that order, on the
   * same context and item.
   */
  private static final InsertHandler HANDLER = new InsertHandler() {
    @Override
    public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
      PhpVariableInsertHandler.getInstance().handleInsert(context, item);
      PhpFunctionInsertHandler.getInstance().handleInsert(context, item);
    }
  };

  public PhpExpectedInstanceMethodCallArgumentLookupElement(@NotNull PhpClassMember member, @NotNull String classReferenceText) {
    super(member);
    myClassReferenceText = classReferenceText;
    handler = HANDLER;
    // Re-run after myClassReferenceText is set; any call made while super ran would have
    // concatenated a null receiver text.
    updatePresentation(member);
    // myFQN takes the composed string, e.g. "$repo->find", rather than the member's own name.
    myFQN = lookupString;
  }

  @Override
  public int getOrder() {
    return 0;
  }

  @Override
  protected void updatePresentation(PhpNamedElement myNamedElement) {
    super.updatePresentation(myNamedElement);
    // Receiver text "$this" and method "load" give "$this->load".
    lookupString = myClassReferenceText + "->" + myNamedElement.getName();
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
