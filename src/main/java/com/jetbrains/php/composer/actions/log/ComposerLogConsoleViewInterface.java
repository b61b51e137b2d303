/*
 * Contract for the Composer log console. attachMessageBuilder and detach bracket the writing of
 * one message, and print and printHyperlink add text tagged with a MessagePart, with an optional
 * modality for the update.
 */
package com.jetbrains.php.composer.actions.log;

import com.intellij.execution.filters.HyperlinkInfo;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.progress.ProgressIndicator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ComposerLogConsoleViewInterface {

  /**
   * Waits until the log is free and returns a builder for a new message; {@link #detach()} frees the log again.
   */
  @NotNull
  ComposerLogMessageBuilder attachMessageBuilder(@Nullable ProgressIndicator progressIndicator,
                                                 @Nullable ComposerLogMessageBuilder.Settings settings,
                                                 @Nullable ModalityState aboutModality);

  void detach();

  void print(MessagePart part, String text, ConsoleViewContentType type, @Nullable ModalityState aboutModality);

  void printHyperlink(MessagePart part, String hyperlinkText, HyperlinkInfo info, @Nullable ModalityState aboutModality);

  void scrollToEnd();

  boolean isShown();

  /**
   * Each constant carries its own prefix string. The console looks for ID's prefix to find where a
   * message starts in the log text.
   */
  enum MessagePart {
    ID("\u2000"),
    COMMAND("\u2004"),
    OUTPUT("\u2003"),
    SUCCESS_SUMMARY("\u2001"),
    FAILURE_SUMMARY("\u2002");

    private final String myPrefix;

    MessagePart(String prefix) {
      myPrefix = prefix;
    }

    public String getPrefix() {
      return myPrefix;
    }
  }
}
