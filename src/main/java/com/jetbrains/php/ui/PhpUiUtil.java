/*
 * Static helpers for the PHP settings UI. They resolve a path to a file or to the project's base
 * directory, run dialogs on the event dispatch thread, and wrap label text in red HTML. They also
 * build toolbar buttons that work during indexing and show fading balloons. Each button asks a
 * caller-supplied computable whether it is enabled on every update, and its click work is posted
 * to the event dispatch thread. The reload button passes its computed result to the private
 * balloon method at the mouse position. Every balloon is registered for disposal with the
 * PhpRefactoringSettings instance.
 */
package com.jetbrains.php.ui;

import com.intellij.ide.impl.ProjectUtil;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.keymap.KeymapUtil;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ex.SingleConfigurableEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.BalloonBuilder;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NlsActions;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NotNullComputable;
import com.intellij.openapi.util.NullableComputable;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.util.text.StringUtilRt;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.IdeFrame;
import com.intellij.ui.AnActionButton;
import com.intellij.ui.DumbAwareActionButton;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.util.PlatformIcons;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.phpInfo.PhpInfo;
import com.jetbrains.php.config.phpInfo.PhpInfoDialog;
import com.jetbrains.php.config.phpInfo.PhpNonPersistedInfo;
import com.jetbrains.php.refactoring.PhpRefactoringSettings;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JComponent;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpUiUtil {
  private PhpUiUtil() {
  }


  @Nullable
  public static VirtualFile getFileOrProjectRoot(@NotNull Project project, @Nullable String path) {
    if (StringUtil.isEmptyOrSpaces(path)) {
      return project.getBaseDir();
    }

    return LocalFileSystem.getInstance().findFileByPath(path);
  }

  public static void show(@NotNull DialogWrapper dialog) {
    // Runs show directly when already on the event dispatch thread, otherwise hands it to that
    // thread and waits.
    UIUtil.invokeAndWaitIfNeeded(dialog::show);
  }

  /**
   * Does nothing unless the dialog's owner window is an IdeFrame that has a project; then it asks
   * ProjectUtil to focus that project's window.
   */
  public static void requestFocusIfAppInactive(@NotNull DialogWrapper dialog) {
    final Window owner = dialog.getOwner();
    if (owner instanceof IdeFrame) {
      final Project project = ((IdeFrame)owner).getProject();
      if (project != null) {
        ProjectUtil.focusProjectWindow(project, true);
      }
    }
  }

  public static int getIntValue(@NotNull String value) {
    // Text that does not parse gives -1, e.g. "12" gives 12 and "abc" gives -1, so a literal "-1"
    // cannot be told apart from a parse failure.
    return StringUtilRt.parseInt(value, -1);
  }

  /**
   * Color <code>string</code> red and make it HTML.
   *
   * @param string string to make red and HTML
   * @return <code>string</code> colored red and surrounded with &lt;html&gt; tags
   */
  @NotNull
  @NlsContexts.Label
  public static String toRedColorHtml(@NotNull @NlsContexts.Label String string) {
    // The font tag goes inside the html tag, e.g. "Error" becomes "<html><font
    // color='red'>Error</font></html>".
    return surroundWithHtml(surroundFontColorRed(string));
  }

  /**
   * Surround <code>string</code> with &lt;html&gt; tags.
   *
   * @param string string to surround
   * @return <code>string</code> surrounded with &lt;html&gt; tags
   * @see #toRedColorHtml(String)
   */
  @NlsContexts.Label
  public static String surroundWithHtml(@NotNull @NlsContexts.Label String string) {
    // The string is inserted verbatim, so any markup it already holds is kept.
    return "<html>" + string + "</html>";
  }

  /**
   * Surround <code>string</code> with &lt;font color='red'&gt; tags.
   *
   * @param string string to surround
   * @return <code>string</code> surrounded with &lt;font color='red'&gt; tags
   * @see #toRedColorHtml(String)
   */
  public static String surroundFontColorRed(@NotNull String string) {
    return "<font color='red'>" + string + "</font>";
  }

  /**
   * Returns true only when the user closes the editor with OK.
   */
  public static boolean editConfigurable(@NotNull Project project, @NotNull Configurable configurable) {
    SingleConfigurableEditor editor = new PhpSingleConfigurableEditor(project, configurable);
    return editor.showAndGet();
  }

  @NotNull
  public static AnActionButton createSimpleAction(@NotNull @NlsActions.ActionText String text, @NotNull Icon icon,
                                                  @NotNull final Runnable runnable,
                                                  @NotNull final NotNullComputable<Boolean> isEnabledComputable) {
    // The enabled state is recomputed on every button update, so isEnabledComputable runs often
    // and must return a non-null Boolean.
    return new DumbAwareActionButton(text, null, icon) {
      public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        // Runs immediately when the click already arrives on the event dispatch thread, otherwise
        // it is queued there.
        UIUtil.invokeLaterIfNeeded(runnable);
      }

      @Override
      public void updateButton(@NotNull AnActionEvent e) {
        e.getPresentation().setEnabled(isEnabledComputable.compute());
      }
    };
  }

  public static AnActionButton createReloadAction(@NotNull final Computable<ResultMessage> computable,
                                                  @NotNull final NotNullComputable<Boolean> isEnabledComputable) {
    final String str = PhpBundle.message("PhpInterpreterConfigurable.reload.phpinfo");
    return new DumbAwareActionButton(str, null, PlatformIcons.SYNCHRONIZE_ICON) {
      public void actionPerformed(@NotNull final AnActionEvent e) {
        // The computable runs on the event dispatch thread, and its result message is shown next
        // to the click.
        UIUtil.invokeLaterIfNeeded(() -> {
          ResultMessage result = computable.compute();
          InputEvent event = e.getInputEvent();
          // Only a mouse-triggered click shows the balloon; a keyboard-triggered one computes the
          // result but shows nothing.
          if (event instanceof MouseEvent) {
            showBalloon(result.getMessage(), result.getType(), (MouseEvent)event);
          }
        });
      }

      @Override
      public void updateButton(@NotNull AnActionEvent e) {
        e.getPresentation().setEnabled(isEnabledComputable.compute());
      }
    };
  }

  @NotNull
  public static AnActionButton createShowPhpInfoAction(@NotNull final JComponent parent,
                                                       @NotNull final NullableComputable<Pair<PhpInfo, PhpNonPersistedInfo>> runnable,
                                                       @NotNull final NullableComputable<Pair<PhpInfo, PhpNonPersistedInfo>> isEnabledComputable) {
    // On click the pair is computed and the dialog opens only for a non-null result. The button is
    // enabled whenever isEnabledComputable returns a non-null pair, so that pair is computed on
    // each update.
    return createSimpleAction(PhpBundle.message("PhpInterpreterConfigurable.show.phpinfo"), UIUtil.getBalloonInformationIcon(), () -> {
      Pair<PhpInfo, PhpNonPersistedInfo> phpInfoIntegerPair = runnable.compute();
      if (phpInfoIntegerPair != null) {
        PhpInfoDialog.show(parent, phpInfoIntegerPair.getFirst(), phpInfoIntegerPair.getSecond());
      }
    }, () -> isEnabledComputable.compute() != null);
  }

  @NotNull
  public static JComponent createHorizontalActionsToolbar(@NotNull String place, AnAction @NotNull ... actions) {
    // Actions are added in the order given, and the true argument makes the toolbar horizontal.
    final DefaultActionGroup actionGroup = new DefaultActionGroup();

    for (AnAction action : actions) {
      actionGroup.addAction(action);
    }

    final JComponent component = ActionManager.getInstance().createActionToolbar(place, actionGroup, true).getComponent();
    return component;
  }

  public static String getShortcutTextByActionName(@NotNull String actionName) {
    final ActionManager actionManager = ActionManager.getInstance();
    // Looks the action up by its registered id and returns the text of its first keyboard
    // shortcut.
    return KeymapUtil.getFirstKeyboardShortcutText(actionManager.getAction(actionName));
  }

  /**
   * Shows balloon below the component.
   *
   * @param message     message to show
   * @param messageType MessageType to define color and icon of the balloon
   * @param component   Component below which the balloon will be shown
   */
  public static void showBalloon(@NotNull @NlsContexts.PopupContent String message,
                           @NotNull final MessageType messageType,
                           @NotNull final Component component) {
    final Rectangle rect = component.getBounds();
    // The anchor is the left edge at the bottom of the bounds, e.g. bounds x=10, y=20, height=30
    // give the point (10, 50).
    final Point p = new Point(rect.x, rect.y + rect.height);
    showBalloon(message, messageType, new RelativePoint(component, p));
  }

  /**
   * Shows balloon at the location of the mouse event.
   *
   * @param message     message to show
   * @param messageType MessageType to define color and icon of the balloon
   * @param event       MouseEvent where the balloon will be shown
   */
  public static void showBalloon(@NotNull @NlsContexts.PopupContent String message,
                           @NotNull final MessageType messageType,
                           @NotNull final MouseEvent event) {
    showBalloon(message, messageType, new RelativePoint(event));
  }

  /**
   * Both public overloads end here. The balloon renders the message as HTML with the type's icon
   * and background, and it is placed below the point.
   */
  private static void showBalloon(@NotNull @NlsContexts.PopupContent String message,
                           @NotNull final MessageType messageType,
                           @NotNull final RelativePoint point) {
    final BalloonBuilder balloonBuilder = JBPopupFactory.getInstance()
      .createHtmlTextBalloonBuilder(message, messageType.getDefaultIcon(), messageType.getPopupBackground(), null);
    // INFO balloons fade after 1500 ms, while warnings, errors and any other type stay 10000 ms.
    balloonBuilder.setFadeoutTime(messageType == MessageType.INFO ? 1500 : 10000);

    final Balloon balloon = balloonBuilder.createBalloon();
    balloon.show(point, Balloon.Position.below);
    // Ties the balloon's lifetime to the settings instance, so it is disposed at the latest when
    // that instance is.
    Disposer.register(PhpRefactoringSettings.getInstance(), balloon);
  }
}
