/*
 * Once the Drupal integration is switched on, offers to apply the Drupal predefined code style to
 * the project. getPredefinedStyles is queried before the notification is posted and again when its
 * action runs.
 */
package com.jetbrains.php.drupal.init;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.psi.codeStyle.PredefinedCodeStyle;
import com.jetbrains.php.drupal.DrupalBundle;
import com.jetbrains.php.drupal.DrupalUtil;
import com.jetbrains.php.drupal.settings.DrupalDataService;
import com.jetbrains.php.frameworks.IntegrationUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public final class DrupalFormattingManager {
  private DrupalFormattingManager() {
  }

  public static void offerDrupalFormatting(final DrupalDataService.State newState, final DrupalDataService.State oldState, final Project project) {
    // Fires only on the change from disabled to enabled, and only when Drupal styles exist and
    // none of them is already set on the project.
    if (newState.isEnabled() && !oldState.isEnabled() && getPredefinedStyles(project).length != 0) {
      final Function<Notification, AnAction> setAction = notification -> new DumbAwareAction(DrupalBundle.message("action.set.formatting.text")) {
        @Override
        public void actionPerformed(@NotNull final AnActionEvent e) {
          // Recomputed at click time, so if a Drupal style was set in the meantime the array is
          // empty and nothing is applied, though the notification still expires.
          final PredefinedCodeStyle[] codeStyles = getPredefinedStyles(project);

          if (codeStyles.length > 0) {
            IntegrationUtil.setPredefinedCodeStyleToProject(project, codeStyles);
          }

          notification.expire();
        }
      };
      DrupalUtil.notifyGlobally(project, DrupalBundle.message("plugin.title"),
                                DrupalBundle.message("drupal.offer.formatting"),
                                NotificationType.INFORMATION, setAction);
    }
  }

  private static PredefinedCodeStyle @NotNull [] getPredefinedStyles(@NotNull final Project project) {
    final List<PredefinedCodeStyle> styles = new ArrayList<>();
    for (final PredefinedCodeStyle extension : PredefinedCodeStyle.EP_NAME.getExtensionList()) {
      // A style qualifies only if its name contains Drupal and its class lives under the Drupal
      // plugin package, so similarly named styles from elsewhere are ignored.
      if (extension.getName().contains("Drupal") && extension.getClass().getPackage().getName().startsWith("com.jetbrains.php.drupal")) {
        styles.add(extension);
      }
    }
    for (PredefinedCodeStyle style : styles) {
      // If any qualifying style is already the project's formatting style, an empty array is
      // returned, which suppresses both the offer and the action.
      if (IntegrationUtil.isFormattingStyleSet(project, style)) {
        return PredefinedCodeStyle.EMPTY_ARRAY;
      }
    }
    return styles.toArray(PredefinedCodeStyle.EMPTY_ARRAY);
  }
}
