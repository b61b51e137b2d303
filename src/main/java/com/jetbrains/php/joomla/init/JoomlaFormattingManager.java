/*
 * Offers to apply the Joomla predefined code style when Joomla support goes from disabled to
 * enabled. The offer appears only if that style is registered and not already the project's
 * formatting style. It is a global information notification whose button checks the style again
 * when clicked, applies it, and then expires the notification. getJoomlaCodeStyle does this check
 * both for the offer and for the click.
 */
package com.jetbrains.php.joomla.init;

import com.intellij.CommonBundle;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.psi.codeStyle.PredefinedCodeStyle;
import com.jetbrains.php.frameworks.IntegrationUtil;
import com.jetbrains.php.joomla.JoomlaBundle;
import com.jetbrains.php.joomla.JoomlaUtil;
import com.jetbrains.php.joomla.codeStyle.JoomlaPredefinedCodeStyle;
import com.jetbrains.php.joomla.settings.JoomlaDataService;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JoomlaFormattingManager {

  private static final Class<JoomlaPredefinedCodeStyle> CODE_STYLE = JoomlaPredefinedCodeStyle.class;

  private JoomlaFormattingManager() {
  }

  public static void offerJoomlaFormatting(JoomlaDataService.State newState,
                                           JoomlaDataService.State oldState,
                                           Project project) {
    // Only the off-to-on change triggers the offer, so saving a state that was already enabled
    // shows nothing.
    if (newState.isEnabled() && !oldState.isEnabled() && getJoomlaCodeStyle(project) != null) {
      Function<Notification, AnAction> setAction = notification -> new AnAction(CommonBundle.message("button.set")) {
        public void actionPerformed(@NotNull AnActionEvent e) {
          // Fetched again because the style may have been set between showing and clicking; when
          // null, nothing is applied but the notification still expires.
          PredefinedCodeStyle codeStyle = getJoomlaCodeStyle(project);
          if (codeStyle != null) {
            IntegrationUtil.setPredefinedCodeStyleToProject(project, codeStyle);
          }
          notification.expire();
        }
      };
      JoomlaUtil.notifyGlobally(project,
                        JoomlaBundle.message("joomla.plugin.title"),
                        JoomlaBundle.message("joomla.offer.formatting"),
                        NotificationType.INFORMATION,
                        setAction);
    }
  }

  @Nullable
  private static PredefinedCodeStyle getJoomlaCodeStyle(@NotNull Project project) {
    // Finds the registered extension instance of the Joomla style class; null when none is
    // registered.
    PredefinedCodeStyle codeStyle = PredefinedCodeStyle.EP_NAME.findExtension(CODE_STYLE);
    if (codeStyle == null) {
      return null;
    }
    // Null also when the style is already in effect, which suppresses the offer.
    return IntegrationUtil.isFormattingStyleSet(project, codeStyle) ? null : codeStyle;
  }
}
