/*
 * Base for init callbacks that holds one immutable flag, fixed at construction and read through
 * wrapInProgress.
 */
package com.jetbrains.php.util.connection;

public abstract class PhpProgressAwareInitCallback implements PhpConnectionInitCallback {
  private final boolean myWrapInitInProgress;

  protected PhpProgressAwareInitCallback(boolean wrapInitInProgress) {
    myWrapInitInProgress = wrapInitInProgress;
  }

  public boolean wrapInProgress() {
    return myWrapInitInProgress;
  }
}
