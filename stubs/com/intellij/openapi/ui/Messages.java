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

  /**
   * The project is ignored in this stub; the platform places the dialog over that project's
   * window.
   */
  public static void showErrorDialog(com.intellij.openapi.project.Project project, String message, String title) { showErrorDialog(message, title); }

  /** An error dialog over the component, titled as errors are. */
  public static void showErrorDialog(@org.jetbrains.annotations.Nullable java.awt.Component component, String message) { showErrorDialog(message, com.intellij.CommonBundle.getErrorTitle()); }

  public static void showErrorDialog(String message, String title) { showDialog(message, title, new String[]{getOkButton()}, 0, getErrorIcon()); }

  public static void showInfoMessage(@org.jetbrains.annotations.Nullable com.intellij.openapi.project.Project project, String message, String title) {
    showInfoMessage(message, title);
  }

  public static void showInfoMessage(@org.jetbrains.annotations.Nullable java.awt.Component component, String message, String title) {
    showInfoMessage(message, title);
  }

  public static void showErrorDialog(@org.jetbrains.annotations.Nullable java.awt.Component component, String message, String title) {
    showErrorDialog(message, title);
  }

  /** A dialog with more text below the message; the options' index chosen is returned. */
  public static int showDialog(@org.jetbrains.annotations.Nullable com.intellij.openapi.project.Project project, String message, String title,
                               String moreInfo, String[] options, int defaultOptionIndex, int focusedOptionIndex, Icon icon) {
    // focusedOptionIndex is ignored in this stub; the platform gives focus to the option at that
    // index.
    return showDialog(message + "\n\n" + moreInfo, title, options, defaultOptionIndex, icon);
  }

  public static void showInfoMessage(String message, String title) { showDialog(message, title, new String[]{getOkButton()}, 0, getInformationIcon()); }

  public static void showWarningDialog(String message, String title) { showDialog(message, title, new String[]{getOkButton()}, 0, getWarningIcon()); }

  public static int showOkCancelDialog(String message, String title, String okText, String cancelText, Icon icon) {
    int index = showDialog(message, title, new String[]{okText, cancelText}, 0, icon);
    return index == 0 ? OK : CANCEL;
  }

  public static int showYesNoCancelDialog(String message, String title, Icon icon) {
    return showYesNoCancelDialog(title, message, "Yes", "No", "Cancel", icon);
  }

  public static void showWarningDialog(@org.jetbrains.annotations.Nullable com.intellij.openapi.project.Project project, String message, String title) {
    showWarningDialog(message, title);
  }

  public static int showYesNoCancelDialog(String title, String message, String yesText, String noText, String cancelText, Icon icon) {
    int index = showDialog(message, title, new String[]{yesText, noText, cancelText}, 0, icon);
    return index == 0 ? YES : index == 1 ? NO : CANCEL;
  }

  public static int showYesNoDialog(@org.jetbrains.annotations.Nullable com.intellij.openapi.project.Project project, String message, String title, Icon icon) {
    return showYesNoDialog(title, message, "Yes", "No", icon);
  }

  public static int showYesNoDialog(@org.jetbrains.annotations.Nullable com.intellij.openapi.project.Project project, String message, String title,
                                    String yesText, String noText, Icon icon) {
    return showYesNoDialog(title, message, yesText, noText, icon);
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

  public static void showMessageDialog(com.intellij.openapi.project.Project project, String message, String title, Icon icon) {
    showDialog(message, title, new String[]{getOkButton()}, 0, icon);
  }

  public static void showMessageDialog(String message, String title, Icon icon) {
    showDialog(message, title, new String[]{getOkButton()}, 0, icon);
  }

  public static void showMessageDialog(java.awt.Component parent, String message, String title, Icon icon) {
    showDialog(message, title, new String[]{getOkButton()}, 0, icon);
  }

  /** Asks for a line of text; null when cancelled or when there is no screen. */
  public static String showInputDialog(java.awt.Component parent, String message, String title, Icon icon) {
    return showInputDialog(message, title, icon);
  }

  public static String showInputDialog(com.intellij.openapi.project.Project project, String message, String title, Icon icon) {
    return showInputDialog(message, title, icon);
  }

  public static String showInputDialog(String message, String title, Icon icon) {
    if (GraphicsEnvironment.isHeadless()) {
      LOG.warn("[" + title + "] " + message);
      return null;
    }
    String[] result = new String[1];
    runOnEdt(() -> result[0] = (String)JOptionPane.showInputDialog(null, message, title, JOptionPane.QUESTION_MESSAGE, icon, null, null));
    return result[0];
  }

  /**
   * Shows the options with a check box; the callback gets the chosen index and the check box, and its result is returned.
   * Without a screen nothing is chosen (-1) and the check box stays as given.
   */
  public static int showCheckboxMessageDialog(String message, String title, String[] options, String checkboxText, boolean checked,
                                              int defaultOptionIndex, int focusedOptionIndex, Icon icon,
                                              java.util.function.BiFunction<? super Integer, ? super JCheckBox, Integer> exitFunc) {
    JCheckBox checkBox = new JCheckBox(checkboxText, checked);
    int index;
    if (GraphicsEnvironment.isHeadless()) {
      LOG.warn("[" + title + "] " + message);
      index = -1;
    }
    else {
      int[] result = new int[1];
      Object[] content = {message, checkBox};
      runOnEdt(() -> result[0] = JOptionPane.showOptionDialog(null, content, title, JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, icon,
                                                              options, defaultOptionIndex >= 0 && defaultOptionIndex < options.length ? options[defaultOptionIndex] : null));
      index = result[0] == JOptionPane.CLOSED_OPTION ? -1 : result[0];
    }
    return exitFunc.apply(index, checkBox);
  }

  /** Opens links of the text pane in the browser. */
  public static void installHyperlinkSupport(javax.swing.JTextPane pane) {
    pane.addHyperlinkListener(e -> {
      if (e.getEventType() == javax.swing.event.HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null) {
        com.intellij.ide.BrowserUtil.browse(e.getURL().toString());
      }
    });
  }

  /** As showYesNoCancelDialog; the answer goes to the "do not ask" option too (its check box stays clear without a screen). */
  public static int showYesNoCancelDialog(String message, String title, String yesText, String noText, String cancelText, Icon icon,
                                          @org.jetbrains.annotations.Nullable DialogWrapper.DoNotAskOption doNotAskOption) {
    int result = showYesNoCancelDialog(title, message, yesText, noText, cancelText, icon);
    // This always passes true, not the check box state the platform passes, so this stub never
    // records a choice not to ask again.
    if (doNotAskOption != null) doNotAskOption.setToBeShown(true, result);
    return result;
  }
}
