/*
 * Immutable validation message made of a severity type, a label text and optional extra details,
 * built only through static factories. failed, error and info fix the type as FAIL, ERROR and
 * INFO, while message takes the type as an argument. Each type carries an icon for display.
 * Messages of any type except INFO report themselves as expanded by default.
 */
package com.jetbrains.php.config;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.util.ui.UIUtil;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpInfoValidationMessage {
  private final MessageType myType;
  private final @NlsContexts.Label String myText;

  public enum MessageType {
    /**
     * FAIL is shown with the balloon error icon, while ERROR below uses the balloon warning icon.
     */
    FAIL(UIUtil.getBalloonErrorIcon()),
    ERROR(UIUtil.getBalloonWarningIcon()),
    INFO(AllIcons.General.InspectionsOK);

    /**
     * Icons are resolved once, when the enum is initialized, and getIcon returns the same instance
     * each time.
     */
    private final Icon myIcon;

    MessageType(Icon icon) {
      myIcon = icon;
    }

    public @NotNull Icon getIcon() {
      return myIcon;
    }
  }

  /**
   * Optional details beyond the label text; null when the caller gives none.
   */
  private final @Nls String myAdditionalInformation;
  /**
   * Private so that instances come only from the factory methods.
   */
  private PhpInfoValidationMessage(@NotNull MessageType type,
                                   @NotNull @NlsContexts.Label String message,
                                   @Nullable @Nls String additionalInformation) {
    myType = type;
    myText = message;
    myAdditionalInformation = additionalInformation;
  }

  public static @NotNull PhpInfoValidationMessage message(@NotNull MessageType type,
                                                          @NotNull @NlsContexts.Label String message,
                                                          @Nullable @Nls String additionalInformation) {
    return new PhpInfoValidationMessage(type, message, additionalInformation);
  }

  public static @NotNull PhpInfoValidationMessage failed(@NotNull @NlsContexts.Label String message,
                                                         @Nullable @Nls String additionalInformation) {
    return new PhpInfoValidationMessage(MessageType.FAIL, message, additionalInformation);
  }

  public static @NotNull PhpInfoValidationMessage error(@NotNull @NlsContexts.Label String message,
                                                        @Nullable @Nls String additionalInformation) {
    return new PhpInfoValidationMessage(MessageType.ERROR, message, additionalInformation);
  }

  public static @NotNull PhpInfoValidationMessage info(@NotNull @NlsContexts.Label String message,
                                                       @Nullable @Nls String additionalInformation) {
    return new PhpInfoValidationMessage(MessageType.INFO, message, additionalInformation);
  }

  public @NotNull @NlsContexts.Label String getText() {
    return myText;
  }

  public @NotNull MessageType getType() {
    return myType;
  }

  public boolean isExpandedByDefault() {
    // For example, an INFO message starts collapsed, while FAIL and ERROR messages start expanded.
    return myType != MessageType.INFO;
  }

  public @Nullable @Nls String getAdditionalInformation() {
    return myAdditionalInformation;
  }
}
