/*
 * Notification with message id 2010 that adds no fields beyond its parent's.
 */
package com.jetbrains.php.debug.zend.messages;

public class ContinueProcessFileNotification extends ZendDebugIdeNotification {
  @Override
  public short getMessageId() {
    return 2010;
  }
}
