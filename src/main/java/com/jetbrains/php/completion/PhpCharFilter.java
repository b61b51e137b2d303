package com.jetbrains.php.completion;

import com.intellij.codeInsight.completion.CompletionProcess;
import com.intellij.codeInsight.completion.CompletionService;
import com.intellij.codeInsight.lookup.CharFilter;
import com.intellij.codeInsight.lookup.Lookup;
import com.jetbrains.php.lang.PhpLanguage;

public class PhpCharFilter extends CharFilter {
  public Result acceptChar(char c, int prefixLength, Lookup lookup) {
    // Returning null leaves the decision to other filters, so non-PHP files are unaffected.
    if (lookup.getPsiFile().getLanguage() != PhpLanguage.INSTANCE) return null;
    // '-' selects the current item and starts member access: $foo->...
    if (c == '-') return Result.SELECT_ITEM_AND_FINISH_LOOKUP;

    final CompletionProcess process = CompletionService.getCompletionService().getCurrentCompletion();

    // Explicit completion keeps default handling of these characters; only the autopopup is closed
    // by them.
    if (process != null && process.isAutopopupCompletion()) {
      // Punctuation and spaces close the autopopup lookup instead of selecting an item.
      if (c == '.' || c == ',' || c == ';' || c == '(' || c == ' ' || c == ':' || c == '=' || c == '?') {
        return Result.HIDE_LOOKUP;
      }
    }

    return null;
  }
}
