/*
 * Adds a "replace with alias" action to PHP lookup items for non-trait classes and for use
 * statements that can be aliased. Choosing the action marks the item so that the class alias is
 * used, then selects the item as a normal completion would.
 */
package com.jetbrains.php.completion;

import com.intellij.codeInsight.lookup.Lookup;
import com.intellij.codeInsight.lookup.LookupActionProvider;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementAction;
import com.intellij.util.Consumer;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.lang.intentions.PhpReplaceWithAliasIntention;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpUse;

import org.jetbrains.annotations.NotNull;

/**
 * @see PhpReplaceWithAliasIntention
 */
public class PhpImportAsAliasLookupCompletionProvider implements LookupActionProvider {
  @Override
  public void fillActions(@NotNull LookupElement element, @NotNull Lookup lookup, @NotNull Consumer<@NotNull LookupElementAction> consumer) {
    // Elements that are not PhpLookupElement instances get no action.
    PhpLookupElement item = element.as(PhpLookupElement.KEY);
    if (item == null) return;

    PhpNamedElement namedElement = item.getNamedElement();

    // Stops unless the element is a class that is not a trait, or a use statement that
    // PhpReplaceWithAliasIntention says can be aliased.
    if ((!(namedElement instanceof PhpClass) || ((PhpClass)namedElement).isTrait()) &&
        !(namedElement instanceof PhpUse && PhpReplaceWithAliasIntention.importCanBeAliased((PhpUse)namedElement))) {
      return;
    }

    consumer.consume(new LookupElementAction(PhpIcons.ALIAS, PhpBundle.message("replace.with.alias")) {
      @Override
      public Result performLookupAction() {
        // The flag is set before the item is chosen, so the insertion that follows already sees
        // it.
        item.setShouldUseClassAlias(true);
        return new Result.ChooseItem(element);
      }
    });
  }
}
