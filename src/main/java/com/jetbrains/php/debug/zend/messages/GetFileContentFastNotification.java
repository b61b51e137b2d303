/*
 * Same notification as GetFileContentNotification, differing only in its message id, 10002.
 */
package com.jetbrains.php.debug.zend.messages;

public class GetFileContentFastNotification extends GetFileContentNotification {
  @Override
  public short getMessageId() {
    return 10002;
  }
}
