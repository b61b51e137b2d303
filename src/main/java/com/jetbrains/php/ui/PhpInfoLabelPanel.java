/*
 * A base panel for validation messages, with factories that choose the simple or the expandable
 * variant depending on whether detail text exists.
 */
package com.jetbrains.php.ui;

import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.config.PhpInfoValidationMessage;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpInfoLabelPanel extends JPanel {

  protected PhpInfoLabelPanel(BorderLayout layout) {
    super(layout);
  }

  public static PhpInfoLabelPanel create(@NotNull PhpInfoValidationMessage message) {
    Icon icon = message.getType().getIcon();
    String details = message.getAdditionalInformation();
    // The icon comes from the message type, and adjustWindow is always true on this path.
    return create(message.getText(), icon, details, true, message.isExpandedByDefault());
  }

  public static PhpInfoLabelPanel create(@NotNull @NlsContexts.Label String title, @NotNull Icon icon, @Nullable @Nls String additionalInfo, boolean adjustWindow, boolean isExpanded) {
    // Null or empty detail text gives the simple panel; any non-empty text, even whitespace alone,
    // gives the expandable panel.
    if (StringUtil.isEmpty(additionalInfo)) {
      return new PhpSimpleInfoLabelPanel(title, icon);
    }
    return new PhpExpandableInfoLabelPanel(title, icon, additionalInfo, adjustWindow, isExpanded);
  }
}
