// Stand-in for the IDE platform's IOExceptionDialog: tells of a failed download and asks whether to try again.
package com.intellij.util.net;

import com.intellij.openapi.ui.Messages;

public final class IOExceptionDialog {
  private IOExceptionDialog() { }

  /** True when the user asks to try again. */
  public static boolean showErrorDialog(String title, String message) {
    return Messages.showOkCancelDialog(message, title, "Try Again", "Cancel", Messages.getErrorIcon()) == Messages.OK;
  }
}
