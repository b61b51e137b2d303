/*
 * Handles the debugger's ready notification by passing its file name and line number to
 * ZendDebuggerDriver. The handler uses the process's smart-step-into flag to pick the driver
 * method.
 */
package com.jetbrains.php.debug.zend.handlers;

import com.jetbrains.php.debug.common.PhpDebugProcess;
import com.jetbrains.php.debug.connection.InputHandler;
import com.jetbrains.php.debug.zend.connection.ZendDebuggerConnection;
import com.jetbrains.php.debug.zend.debugger.ZendDebuggerDriver;
import com.jetbrains.php.debug.zend.messages.ReadyNotification;

import org.jetbrains.annotations.NotNull;

public class ReadyNotificationHandler extends InputHandler<ReadyNotification> {
  private final PhpDebugProcess<ZendDebuggerConnection> myDebugProcess;

  public ReadyNotificationHandler(PhpDebugProcess<ZendDebuggerConnection> debugProcess) {
    myDebugProcess = debugProcess;
  }

  @Override
  public void onResponse(@NotNull final ReadyNotification message) {
    // While a smart step into is in progress, the stop goes to onSmartStepInto; otherwise it is
    // handled as a normal onReady.
    if (myDebugProcess.isProcessingSmartStepInto()) {
      ZendDebuggerDriver.onSmartStepInto(myDebugProcess, message.getFilename(), message.getLineNumber());
    }
    else {
      ZendDebuggerDriver.onReady(myDebugProcess, message.getFilename(), message.getLineNumber());
    }
  }
}
