/*
 * Drives Find Usages for a hook symbol. It builds the search title from the element's contents and
 * returns a lazy query that, when processed, lists every usage WPHookUtils finds for the hook.
 * Each usage becomes a WPHookUsage flagged as a declaration when it is a registration, so one
 * stream serves registrations and calls alike.
 */
package com.jetbrains.php.wordpress.hooks.findUsages;

import com.intellij.find.usages.api.PsiUsage;
import com.intellij.find.usages.api.Usage;
import com.intellij.find.usages.api.UsageHandler;
import com.intellij.find.usages.api.UsageOptions;
import com.intellij.model.Pointer;
import com.intellij.openapi.application.ReadAction;
import com.intellij.util.AbstractQuery;
import com.intellij.util.Processor;
import com.intellij.util.Query;
import com.jetbrains.php.wordpress.WPBundle;
import com.jetbrains.php.wordpress.hooks.WPHookUtils;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public final class WPHookUsageHandler implements UsageHandler.NonConfigurable {
  private final WPHookSymbol mySymbol;

  public WPHookUsageHandler(WPHookSymbol symbol) {
    mySymbol = symbol;
  }

  @Override
  public @Nls(capitalization = Nls.Capitalization.Title) @NotNull String getSearchString(@NotNull UsageOptions options) {
    return WPBundle.message("wp.hook.search.title", mySymbol.getElement().getContents());
  }

  @Override
  public @NotNull Query<? extends @NotNull Usage> buildSearchQuery(@NotNull UsageOptions options) {
    return new AbstractQuery<>() {
      // The symbol is held by pointer because the query runs only when processed, possibly after
      // the PSI it came from has changed.
      private final Pointer<WPHookSymbol> hookSymbolPointer = mySymbol.createPointer();
      @Override
      protected boolean processResults(@NotNull Processor<? super Usage> consumer) {
        // PSI is read inside a read action, since query processing may happen off the UI thread.
        return ReadAction.compute(() -> {
          WPHookSymbol hookSymbol = hookSymbolPointer.dereference();
          // If the hook element no longer exists, there is nothing to report, and the search ends
          // normally.
          if (hookSymbol == null) return true;

          WPHookUtils.getHookUsages(hookSymbol.getElement())
            .map(sle ->
                   new WPHookUsage(PsiUsage.textUsage(sle, sle.getTextRangeInParent()), WPHookUtils.isRegistration(sle))
            )
            .forEach(consumer::process);
          // Returning true tells the query framework that processing finished without being
          // stopped.
          return true;
        });
      }
    };
  }
}
