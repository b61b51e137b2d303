/*
 * Reply with id 1033 to request 33, adding no fields of its own.
 */
package com.jetbrains.php.debug.zend.messages;

public class AssignVarResponse extends ZendDebugResponse {
  @Override
  public short getMessageId() {
    return 1033;
  }
}
