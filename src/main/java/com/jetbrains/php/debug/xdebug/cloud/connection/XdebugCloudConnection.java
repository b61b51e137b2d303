/*
 * Starts a debug session on the cloud connection by reading DBGp messages, logging each one, until
 * an init notification arrives, then passing it to onInitNotification.
 */
package com.jetbrains.php.debug.xdebug.cloud.connection;

import com.jetbrains.php.debug.xdebug.connection.XdebugConnection;
import com.jetbrains.php.debug.xdebug.dbgp.messages.DbgpInputMessage;
import com.jetbrains.php.debug.xdebug.dbgp.messages.InitNotification;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

public class XdebugCloudConnection extends XdebugConnection {
  public XdebugCloudConnection(@NotNull InputStream inputStream, @NotNull OutputStream outputStream) {
    super(inputStream, outputStream);
  }

  @Override
  public void init() throws IOException {
    log("---Waiting for a new debug session");
    try {
      DbgpInputMessage inputMessage = myInputReader.read();
      logMessage(inputMessage, "<-");

      // Messages that come before the init notification are logged and dropped.
      while (!(inputMessage instanceof InitNotification)) {
        inputMessage = myInputReader.read();
        logMessage(inputMessage, "<-");
      }

      onInitNotification((InitNotification)inputMessage);
    }
    catch (IOException e) {
      log("---Xdebug Cloud socket is closed: [" + e.getClass().getSimpleName() + "] " + e.getMessage());
    }
  }
}
