/*
 * When WordPress support goes from disabled to enabled, this posts a notification offering to
 * apply the WordPress predefined code style. The offer is made only if that style is registered as
 * an extension and is not already the project's style. getWPCodeStyle runs that check twice: once
 * before notifying and again when the user clicks the action, because the project style can change
 * in between.
 */
package com.jetbrains.php.wordpress.init;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.psi.codeStyle.PredefinedCodeStyle;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.frameworks.IntegrationUtil;
import com.jetbrains.php.wordpress.WPBundle;
import com.jetbrains.php.wordpress.WPUtil;
import com.jetbrains.php.wordpress.codeStyle.WordPressPredefinedCodeStyle;
import com.jetbrains.php.wordpress.settings.WPDataService;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Offer to set WordPress formatting style, when the support is initially enabled
 */
public final class WPFormattingManager  {

  private static final Class<WordPressPredefinedCodeStyle> CODE_STYLE_CLASS = WordPressPredefinedCodeStyle.class;

  private WPFormattingManager() {
  }

  public static void offerWPFormatting(final WPDataService.State newState, final WPDataService.State oldState, final Project project) {
    // Only the disabled-to-enabled transition triggers the offer, so saving settings while support
    // is already enabled posts nothing.
    if (newState.isEnabled() && !oldState.isEnabled() && getWPCodeStyle(project) != null) {
      final Function<Notification, AnAction> setAction = notification -> new DumbAwareAction(PhpBundle.message("set")) {
        @Override
        public void  actionPerformed(@NotNull AnActionEvent e) {
          // The style is looked up again at click time, so a click after the style was set
          // elsewhere does nothing except expire the notification.
          PredefinedCodeStyle codeStyle = getWPCodeStyle(project);

          if (codeStyle != null) {
            IntegrationUtil.setPredefinedCodeStyleToProject(project, codeStyle);
          }
          // The notification expires whether or not a style was applied, so the action cannot be
          // run twice.
          notification.expire();
        }
      };

      WPUtil.notifyGlobally(project,
                            WPBundle.message("wp.plugin.title"),
                            WPBundle.message("wp.formatting.offer"),
                            NotificationType.INFORMATION,
                            setAction);
    }
  }

  @Nullable
  private static PredefinedCodeStyle getWPCodeStyle(@NotNull Project project) {
    // A null result means there is nothing to offer: either the style extension is not registered
    // or the project already uses it.
    PredefinedCodeStyle style = PredefinedCodeStyle.EP_NAME.findExtension(CODE_STYLE_CLASS);

    if (style == null) {
      return null;
    }
    else {
      return IntegrationUtil.isFormattingStyleSet(project, style) ? null : style;
    }
  }
}
