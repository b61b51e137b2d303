// Stand-in for the IDE platform's LightweightWindowEvent: a popup or balloon was shown or closed.
package com.intellij.openapi.ui.popup;

public class LightweightWindowEvent {
  private final Object mySource;
  private final boolean myOk;

  public LightweightWindowEvent(JBPopup popup) {
    this(popup, false);
  }

  public LightweightWindowEvent(JBPopup popup, boolean ok) {
    mySource = popup;
    myOk = ok;
  }

  public LightweightWindowEvent(Balloon balloon) {
    mySource = balloon;
    myOk = false;
  }

  public boolean isOk() {
    return myOk;
  }

  public JBPopup asPopup() {
    return mySource instanceof JBPopup ? (JBPopup)mySource : null;
  }

  public Balloon asBalloon() {
    return mySource instanceof Balloon ? (Balloon)mySource : null;
  }
}
