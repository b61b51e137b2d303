// Stand-in for the IDE platform's MessageType: the kind of a message shown to the user (information, warning, error).
package com.intellij.openapi.ui;

import org.jetbrains.annotations.NotNull;

import java.awt.Color;

public final class MessageType {
  public static final MessageType ERROR = new MessageType("ERROR", new Color(0xff, 0xdc, 0xdc));
  public static final MessageType INFO = new MessageType("INFO", new Color(0xf2, 0xf6, 0xff));
  public static final MessageType WARNING = new MessageType("WARNING", new Color(0xff, 0xf8, 0xd9));

  private final String myName;
  private final Color myPopupBackground;

  private MessageType(@NotNull String name, @NotNull Color popupBackground) {
    myName = name;
    myPopupBackground = popupBackground;
  }

  public @NotNull Color getPopupBackground() { return myPopupBackground; }

  /** The icon of this kind of message. */
  public javax.swing.Icon getDefaultIcon() {
    return this == ERROR ? Messages.getErrorIcon() : this == WARNING ? Messages.getWarningIcon() : Messages.getInformationIcon();
  }

  @Override
  public String toString() { return myName; }
}
