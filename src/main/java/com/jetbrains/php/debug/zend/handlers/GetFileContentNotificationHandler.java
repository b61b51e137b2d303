/*
 * Answers the debugger's request for a file's contents by mapping the remote file name to a local
 * file and sending back its bytes. If the mapper or local file is missing, or reading throws
 * IOException, it sends an empty byte array instead. It always sends one reply, echoing param1.
 */
package com.jetbrains.php.debug.zend.handlers;

import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.debug.common.PhpDebugProcess;
import com.jetbrains.php.debug.connection.InputHandler;
import com.jetbrains.php.debug.zend.connection.ZendDebuggerConnection;
import com.jetbrains.php.debug.zend.messages.GetFileContentNotification;
import com.jetbrains.php.debug.zend.messages.SendFileContentNotification;
import com.jetbrains.php.util.pathmapper.PhpPathMapper;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class GetFileContentNotificationHandler extends InputHandler<GetFileContentNotification> {
  /**
   * Zero-length array kept as a constant so the fallback reply needs no new allocation.
   */
  private static final byte[] EMPTY_FILE_CONTENT = new byte[0];

  private final PhpDebugProcess<? extends ZendDebuggerConnection> myDebugProcess;

  public <S extends ZendDebuggerConnection> GetFileContentNotificationHandler(PhpDebugProcess<S> debugProcess) {
    myDebugProcess = debugProcess;
  }

  @Override
  public void onResponse(@NotNull GetFileContentNotification message) {
    int param1 = message.getParam1();
    String remoteFileName = message.getFileName();
    PhpPathMapper pathMapper = myDebugProcess.getPathMapper();
    byte[] fileContent;

    // Any of three failures (null mapper, unmapped path, IOException) leads to the same empty
    // reply below.
    if (pathMapper != null) {
      VirtualFile localFile = pathMapper.getLocalFile(remoteFileName);

      if (localFile != null) {

        try {
          fileContent = localFile.contentsToByteArray();
          myDebugProcess.getConnection().send(new SendFileContentNotification(param1, 0, fileContent));
          return;
        }
        catch (IOException ignore) {
        }
      }
    }

    // The handler has no separate failure reply, so the debugger receives empty content.
    fileContent = EMPTY_FILE_CONTENT;
    myDebugProcess.getConnection().send(new SendFileContentNotification(param1, 0, fileContent));
  }
}
