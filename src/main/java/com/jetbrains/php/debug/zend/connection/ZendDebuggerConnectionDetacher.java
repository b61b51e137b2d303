/*
 * Runs a Zend Debugger session to its end without user interaction by answering each protocol
 * message registered below with a fixed reply, so the script keeps executing. registerHandlers
 * installs these replies on the shared connection, and start sends the StartRequest that opens the
 * exchange. Engine messages then arrive through the handlers: Ready gets a Go, file-processing
 * starts are continued, and file content requests get empty content. On script end, the session
 * either goes to ScriptEndNotificationHandler or is closed, depending on collectInfo.
 */
package com.jetbrains.php.debug.zend.connection;

import com.jetbrains.php.debug.PhpDebugUtil;
import com.jetbrains.php.debug.connection.InputHandler;
import com.jetbrains.php.debug.connection.PhpDebugConnectionDetacher;
import com.jetbrains.php.debug.zend.handlers.ScriptEndNotificationHandler;
import com.jetbrains.php.debug.zend.messages.ContinueProcessFileNotification;
import com.jetbrains.php.debug.zend.messages.GetFileContentFastNotification;
import com.jetbrains.php.debug.zend.messages.GetFileContentNotification;
import com.jetbrains.php.debug.zend.messages.GoRequest;
import com.jetbrains.php.debug.zend.messages.ReadyNotification;
import com.jetbrains.php.debug.zend.messages.ScriptEndNotification;
import com.jetbrains.php.debug.zend.messages.SendFileContentNotification;
import com.jetbrains.php.debug.zend.messages.SessionCloseNotification;
import com.jetbrains.php.debug.zend.messages.StartProcessFileNotification;
import com.jetbrains.php.debug.zend.messages.StartRequest;

import org.jetbrains.annotations.NotNull;

public class ZendDebuggerConnectionDetacher extends PhpDebugConnectionDetacher<ZendDebuggerConnection> {
  /**
   * Chooses how script end is answered: true hands it to ScriptEndNotificationHandler, false
   * closes the session. It is fixed at construction.
   */
  private final boolean myCollectInfo;

  public ZendDebuggerConnectionDetacher(@NotNull ZendDebuggerConnection connection, boolean collectInfo) {
    super(connection);

    myCollectInfo = collectInfo;
  }

  @Override
  protected void registerHandlers() {
    ZendDebuggerConnection connection = getConnection();

    connection.registerClassHandler(ReadyNotification.class, new InputHandler<ReadyNotification>() {
      @Override
      public void onResponse(@NotNull ReadyNotification message) {
        // Go lets the engine run on after reporting ready instead of waiting for a debugger
        // command.
        connection.send(new GoRequest(), null);
      }
    });

    connection.registerClassHandler(StartProcessFileNotification.class, new InputHandler<StartProcessFileNotification>() {
      @Override
      public void onResponse(@NotNull StartProcessFileNotification message) {
        // Continuing straight away means no file processing stops for breakpoints or inspection.
        connection.send(new ContinueProcessFileNotification());
      }
    });

    connection.registerClassHandler(GetFileContentNotification.class, new InputHandler<GetFileContentNotification>() {
      @Override
      public void onResponse(@NotNull GetFileContentNotification message) {
        // Echoes the request's getParam1 value back with empty content, so the engine gets a reply
        // without any real file data being sent.
        connection.send(new SendFileContentNotification(message.getParam1(), 0, PhpDebugUtil.EMPTY_FILE_CONTENT));
      }
    });

    connection.registerClassHandler(GetFileContentFastNotification.class, new InputHandler<GetFileContentFastNotification>() {
      @Override
      public void onResponse(@NotNull GetFileContentFastNotification message) {
        // The fast variant gets the same empty reply as the plain request.
        connection.send(new SendFileContentNotification(message.getParam1(), 0, PhpDebugUtil.EMPTY_FILE_CONTENT));
      }
    });

    connection.registerClassHandler(ScriptEndNotification.class, new ScriptEndNotificationHandler(connection));

    // Only one of these two script-end handlers is installed, chosen by myCollectInfo.
    if (myCollectInfo) {
      connection.registerClassHandler(ScriptEndNotification.class, new ScriptEndNotificationHandler(connection));
    } else {
      connection.registerClassHandler(ScriptEndNotification.class, new InputHandler<ScriptEndNotification>() {
        @Override
        public void onResponse(@NotNull ScriptEndNotification message) {
          // Without info collection, the session ends as soon as the script finishes.
          connection.send(new SessionCloseNotification());
        }
      });
    }
  }

  @Override
  protected void start() {
    // Only this request is sent directly. Every later step is a reply from a handler above.
    getConnection().send(new StartRequest(), null);
  }
}
