// Stand-in for the IDE platform's MessageDialogBuilder (yes/no and yes/no/cancel questions through Messages).
package com.intellij.openapi.ui;

public abstract class MessageDialogBuilder<T extends MessageDialogBuilder<T>> {
  protected final String myTitle;
  protected final String myMessage;
  protected String myYesText = "Yes";
  protected String myNoText = "No";
  protected String myCancelText = "Cancel";

  protected MessageDialogBuilder(String title, String message) {
    myTitle = title;
    myMessage = message;
  }

  public static YesNo yesNo(String title, String message) { return new YesNo(title, message); }

  public static YesNoCancel yesNoCancel(String title, String message) { return new YesNoCancel(title, message); }

  @SuppressWarnings("unchecked")
  public T yesText(String text) {
    myYesText = text;
    return (T)this;
  }

  @SuppressWarnings("unchecked")
  public T noText(String text) {
    myNoText = text;
    return (T)this;
  }

  protected javax.swing.Icon myIcon;

  /** The icon of the question (the question icon when none is set). */
  @SuppressWarnings("unchecked")
  public T icon(javax.swing.Icon icon) {
    myIcon = icon;
    return (T)this;
  }

  /** Marks the question as a warning: it is shown with the warning icon. */
  @SuppressWarnings("unchecked")
  public T asWarning() {
    myIcon = Messages.getWarningIcon();
    return (T)this;
  }

  @SuppressWarnings("unchecked")
  public T cancelText(String text) {
    myCancelText = text;
    return (T)this;
  }

  public static final class YesNo extends MessageDialogBuilder<YesNo> {
    YesNo(String title, String message) { super(title, message); }

    public boolean guessWindowAndAsk() {
      // The icon set by icon() or asWarning() is ignored here, unlike the platform, which shows
      // it; the question icon is always used.
      return Messages.showYesNoDialog(myTitle, myMessage, myYesText, myNoText, Messages.getQuestionIcon()) == Messages.YES;
    }

    public boolean ask(Object parent) { return guessWindowAndAsk(); }

    /** Returns Messages.YES or Messages.NO. */
    public int show() { return guessWindowAndAsk() ? Messages.YES : Messages.NO; }
  }

  public static final class YesNoCancel extends MessageDialogBuilder<YesNoCancel> {
    YesNoCancel(String title, String message) { super(title, message); }

    /** Returns Messages.YES, Messages.NO or Messages.CANCEL. */
    public int guessWindowAndAsk() {
      return Messages.showYesNoCancelDialog(myTitle, myMessage, myYesText, myNoText, myCancelText, Messages.getQuestionIcon());
    }

    public int show(Object parent) { return guessWindowAndAsk(); }
  }

  public static OkCancelDialogBuilder okCancel(String title, String message) { return new OkCancelDialogBuilder(title, message); }

  public static final class OkCancelDialogBuilder extends MessageDialogBuilder<OkCancelDialogBuilder> {
    OkCancelDialogBuilder(String title, String message) { super(title, message); }

    public boolean guessWindowAndAsk() {
      return Messages.showOkCancelDialog(myMessage, myTitle, myYesText.equals("Yes") ? Messages.getOkButton() : myYesText,
                                         myNoText.equals("No") ? Messages.getCancelButton() : myNoText, myIcon != null ? myIcon : Messages.getQuestionIcon()) == Messages.OK;
    }

    public boolean ask(Object parent) { return guessWindowAndAsk(); }

  }
}
