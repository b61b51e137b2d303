// Stand-in for the IDE platform's Messages: Swing option panes; with no screen the message is logged and the answer is Cancel.
package com.intellij.openapi.ui;

import com.intellij.openapi.diagnostic.Logger;

import javax.swing.*;
import java.awt.*;

public final class Messages {
  private static final Logger LOG = Logger.getInstance(Messages.class);

  public static final int OK = 0;
  public static final int YES = 0;
  public static final int NO = 1;
  public static final int CANCEL = 2;

  private Messages() { }

  public static Icon getErrorIcon() { return UIManager.getIcon("OptionPane.errorIcon"); }
  public static Icon getWarningIcon() { return UIManager.getIcon("OptionPane.warningIcon"); }
  public static Icon getQuestionIcon() { return UIManager.getIcon("OptionPane.questionIcon"); }
  public static Icon getInformationIcon() { return UIManager.getIcon("OptionPane.informationIcon"); }
  public static String getOkButton() { return "OK"; }
  public static String getCancelButton() { return "Cancel"; }

  /** Shows the options and returns the chosen index, or -1 when closed or when there is no screen. */
  public static int showDialog(String message, String title, String[] options, int defaultOptionIndex, Icon icon) {
    if (GraphicsEnvironment.isHeadless()) {
      LOG.warn("[" + title + "] " + message);
      return -1;
    }
    int[] result = new int[1];
    Runnable ask = () -> result[0] = JOptionPane.showOptionDialog(null, message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE,
                                                                  icon, options, options.length > defaultOptionIndex && defaultOptionIndex >= 0 ? options[defaultOptionIndex] : null);
    runOnEdt(ask);
    return result[0] == JOptionPane.CLOSED_OPTION ? -1 : result[0];
  }

  public static void showErrorDialog(com.intellij.openapi.project.Project project, String message, String title) { showErrorDialog(message, title); }

  public static void showErrorDialog(String message, String title) { showDialog(message, title, new String[]{getOkButton()}, 0, getErrorIcon()); }

  public static void showInfoMessage(String message, String title) { showDialog(message, title, new String[]{getOkButton()}, 0, getInformationIcon()); }

  public static void showWarningDialog(String message, String title) { showDialog(message, title, new String[]{getOkButton()}, 0, getWarningIcon()); }

  public static int showOkCancelDialog(String message, String title, String okText, String cancelText, Icon icon) {
    int index = showDialog(message, title, new String[]{okText, cancelText}, 0, icon);
    return index == 0 ? OK : CANCEL;
  }

  public static int showYesNoCancelDialog(String title, String message, String yesText, String noText, String cancelText, Icon icon) {
    int index = showDialog(message, title, new String[]{yesText, noText, cancelText}, 0, icon);
    return index == 0 ? YES : index == 1 ? NO : CANCEL;
  }

  public static int showYesNoDialog(String title, String message, String yesText, String noText, Icon icon) {
    int index = showDialog(message, title, new String[]{yesText, noText}, 0, icon);
    return index == 0 ? YES : NO;
  }

  static void runOnEdt(Runnable runnable) {
    if (SwingUtilities.isEventDispatchThread()) runnable.run();
    else {
      try {
        SwingUtilities.invokeAndWait(runnable);
      }
      catch (Exception e) {
        throw new IllegalStateException(e);
      }
    }
  }

  public static void showWarningDialog(java.awt.Component parent, String message, String title) { showWarningDialog(message, title); }
}
