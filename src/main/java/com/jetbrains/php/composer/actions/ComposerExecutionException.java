/*
 * Carries Composer error output as text fragments, each paired with hyperlink information, instead
 * of a plain message.
 */
package com.jetbrains.php.composer.actions;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.filters.HyperlinkInfo;
import com.intellij.openapi.util.Pair;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ComposerExecutionException extends ExecutionException {
  final List<Pair<String, ? extends HyperlinkInfo>> myText;

  public ComposerExecutionException(@NotNull List<Pair<String, ? extends HyperlinkInfo>> text) {
    // The message stays null; the content lives in myText.
    super((String)null);
    myText = text;
  }
}
