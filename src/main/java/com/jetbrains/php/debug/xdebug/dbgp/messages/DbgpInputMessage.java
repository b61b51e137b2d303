/*
 * Base for parsed DBGP replies and notifications: each subclass fills itself in deserialize from
 * the XML packet and returns itself. The static helpers read attributes and child elements shared
 * by many messages, looking them up in the DBGP namespace; the nullable ones return null only when
 * the attribute or element is missing, otherwise the value goes to the matching deserializer.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

import com.jetbrains.php.debug.connection.InputMessage;
import com.jetbrains.php.debug.xdebug.dbgp.DbgpUtil;
import com.jetbrains.php.debug.xdebug.dbgp.model.DbgpProperty;

import java.io.IOException;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * All DBGP input messages
 */
public abstract class DbgpInputMessage implements InputMessage {
  public abstract DbgpInputMessage deserialize(Element packet) throws IOException;

  @Nullable
  protected static DbgpProperty getPropertyChild(@NotNull Element packet) throws IOException {
    Element element = packet.getChild("property", DbgpUtil.DBGP_NAMESPACE);
    if (element != null) {
      return new DbgpProperty(element);
    }
    return null;
  }

  @Nullable
  protected static DbgpStatus getStatusAttribute(@NotNull Element packet) throws IOException {
    String status = packet.getAttributeValue("status");
    if (status != null) {
      return DbgpStatus.deserialize(status);
    }
    return null;
  }

  @Nullable
  protected static DbgpReason getReasonAttribute(@NotNull Element packet) throws IOException {
    String reason = packet.getAttributeValue("reason");
    if (reason != null) {
      return DbgpReason.deserialize(reason);
    }
    return null;
  }

  public static boolean getSuccessAttribute(@NotNull Element packet) throws IOException {
    return DbgpUtil.toBoolean(packet.getAttributeValue("success"));
  }

  protected static boolean getSupportedAttribute(@NotNull Element packet) throws IOException {
    return DbgpUtil.toBoolean(packet.getAttributeValue("supported"));
  }

  @Nullable
  public static String getErrorMessage(@NotNull Element packet) {
    return getErrorMessage(packet, false);
  }

  /**
   * When checkEmptyNamespace is set, elements without the DBGP namespace are accepted as well.
   */
  @Nullable
  public static String getErrorMessage(@NotNull Element packet, boolean checkEmptyNamespace) {
    // Both the 'error' element and its 'message' child must exist; if either is missing the result
    // is null.
    Element errorTag = getChild(packet, "error", checkEmptyNamespace);
    if (errorTag != null) {
      Element messageTag = getChild(errorTag, "message", checkEmptyNamespace);
      if (messageTag != null) {
        return messageTag.getText();
      }
    }
    return null;
  }

  @Nullable
  public static Element getChild(@NotNull Element element, @NotNull String name, boolean checkEmptyNamespace) {
    // The namespaced lookup comes first; the plain-name lookup runs only if that fails and the
    // flag is set.
    Element errorTag = element.getChild(name, DbgpUtil.DBGP_NAMESPACE);
    if (errorTag == null && checkEmptyNamespace) {
      return element.getChild(name);
    }
    return errorTag;
  }
}
