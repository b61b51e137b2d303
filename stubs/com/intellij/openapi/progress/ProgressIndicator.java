// Stand-in for the IDE platform's ProgressIndicator: the state of a running task (text, fraction, cancellation).
package com.intellij.openapi.progress;

public interface ProgressIndicator {
  void start();

  void stop();

  boolean isRunning();

  void cancel();

  boolean isCanceled();

  void setText(String text);

  String getText();

  void setText2(String text);

  String getText2();

  double getFraction();

  void setFraction(double fraction);

  boolean isIndeterminate();

  void setIndeterminate(boolean indeterminate);

  void checkCanceled() throws ProcessCanceledException;

  /** The modality the task runs in (the stand-in has no modal dialogs). */
  default @org.jetbrains.annotations.NotNull com.intellij.openapi.application.ModalityState getModalityState() {
    return com.intellij.openapi.application.ModalityState.defaultModalityState();
  }

  /**
   * Empty here; platform indicators save and restore their text and fraction.
   */
  default void pushState() { }

  default void popState() { }
}
