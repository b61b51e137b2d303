/*
 * Answers the debugger's fast request for a file's contents by mapping the remote path to a local
 * file through the process's path mapper and sending that file's bytes back. If there is no
 * mapper, no local match, or the read fails, it still sends a reply, with the shared empty
 * content. Either way exactly one SendFileContentNotification goes out, echoing param1 from the
 * request.
 */
package com.jetbrains.php.debug.zend.handlers;

import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.debug.PhpDebugUtil;
import com.jetbrains.php.debug.common.PhpDebugProcess;
import com.jetbrains.php.debug.connection.InputHandler;
import com.jetbrains.php.debug.zend.connection.ZendDebuggerConnection;
import com.jetbrains.php.debug.zend.messages.GetFileContentFastNotification;
import com.jetbrains.php.debug.zend.messages.SendFileContentNotification;
import com.jetbrains.php.util.pathmapper.PhpPathMapper;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class GetFileContentFastNotificationHandler extends InputHandler<GetFileContentFastNotification> {
  private final PhpDebugProcess<? extends ZendDebuggerConnection> myDebugProcess;

  public <S extends ZendDebuggerConnection> GetFileContentFastNotificationHandler(PhpDebugProcess<S> debugProcess) {
    myDebugProcess = debugProcess;
  }

  @Override
  public void onResponse(@NotNull GetFileContentFastNotification message) {
    int param1 = message.getParam1();
    String remoteFileName = message.getFileName();
    PhpPathMapper pathMapper = myDebugProcess.getPathMapper();
    byte[] fileContent;

    // The mapper may be null, for example when no path mappings exist, so the local lookup is
    // skipped.
    if (pathMapper != null) {
      VirtualFile localFile = pathMapper.getLocalFile(remoteFileName);

      if (localFile != null) {

        try {
          fileContent = localFile.contentsToByteArray();
          // Returning here skips the empty-content fallback; an IOException from the read goes to
          // the catch and falls through to it instead.
          myDebugProcess.getConnection().send(new SendFileContentNotification(param1, 0, fileContent));
          return;
        }
        catch (IOException ignore) {
        }
      }
    }

    // The reply is sent even when no local content is found, and it uses the same param1 and 0.
    myDebugProcess.getConnection().send(new SendFileContentNotification(param1, 0, PhpDebugUtil.EMPTY_FILE_CONTENT));
  }
}
