/*
 * Decides whether a project looks like Joomla code and, if so, offers a notification to turn on
 * the integration. offerIntegrationSetup skips default projects and projects where integration is
 * already on or the user declined. It checks the base directory's children for an XML manifest
 * whose root tag is extension, and the PHP index for a _JEXEC constant. When both match, the
 * framework message replaces the extension message. The Enable action opens the settings with the
 * checkbox pre-ticked, the Do not ask action stores a flag, and both expire the notification.
 */
package com.jetbrains.php.joomla.init;

import com.intellij.ide.highlighter.XmlFileType;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.joomla.JoomlaBundle;
import com.jetbrains.php.joomla.JoomlaUtil;
import com.jetbrains.php.joomla.settings.JoomlaConfigurable;
import com.jetbrains.php.joomla.settings.JoomlaDataService;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.ui.PhpUiUtil;

import java.util.Collection;
import java.util.function.Function;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JoomlaDetectionManager {
  /**
   * These two keys are passed as arguments into both popup messages.
   */
  @NonNls private static final String ENABLE_SUPPORT_DESCRIPTION = "enableSupport";
  @NonNls private static final String DO_NOT_ASK_AGAIN_DESCRIPTION = "doNotAskAgain";
  public static final String EXTENSION_TAG = "extension";
  public static final String JEXEC_CONSTANT = "_JEXEC";

  private JoomlaDetectionManager() {
  }

  public static void offerIntegrationSetup(final Project project) {
    if (project == null || project.isDefault()) return;

    final JoomlaDataService dataService = JoomlaDataService.getInstance(project);
    if (dataService.isEnabled() || dataService.doNotAskAgain()) return;
    VirtualFile baseDir = project.getBaseDir();
    String message = null;
    Function<Notification, AnAction> enableAction = notification -> new AnAction(JoomlaBundle.message("action.enable.support.text")) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        // The anonymous configurable overrides reset so the dialog opens with the enable checkbox
        // already ticked and the panel enabled to match.
        PhpUiUtil.editConfigurable(project, new JoomlaConfigurable(project) {
          @Override
          public void reset() {
            myEnableJoomlaIntegrationJBCheckBox.setSelected(true);
            updateSettingsPanelEnabled();
          }
        });
        notification.expire();
      }
    };
    Function<Notification, AnAction> doNotAskAgain = notification -> new AnAction(JoomlaBundle.message("action.do.not.ask.again.text")) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        JoomlaDataService.getInstance(project).setDoNotAskAgain(true);
        notification.expire();
      }
    };
    if (isJoomlaExtension(project, baseDir)) {
      message = JoomlaBundle.message("joomla.set.up.integration.popup.extension", ENABLE_SUPPORT_DESCRIPTION, DO_NOT_ASK_AGAIN_DESCRIPTION);
    }
    // Checked after the extension test, so a project matching both gets the framework message.
    if (isJoomlaFramework(project)) {
      message = JoomlaBundle.message("joomla.set.up.integration.popup.framework", ENABLE_SUPPORT_DESCRIPTION, DO_NOT_ASK_AGAIN_DESCRIPTION);
    }
    if (message != null) {
      JoomlaUtil.notifyGlobally(project, JoomlaBundle.message("joomla.plugin.title"), message, NotificationType.INFORMATION, enableAction, doNotAskAgain);
    }
  }

  /**
   * True only if at least one _JEXEC constant exists and every one that has a value has the exact
   * text 1; constants without a value are skipped. For example, values 1 and '1' give false,
   * because the quoted form's text is not "1".
   */
  public static boolean isJoomlaFramework(Project project) {
    PhpIndex instance = PhpIndex.getInstance(project);
    Collection<Constant> constantsByName = instance.getConstantsByName(JEXEC_CONSTANT);
    for (Constant it : constantsByName) {
      PsiElement itValue = it.getValue();
      if (itValue != null && !itValue.getText().equals("1")) return false;
    }
    return constantsByName.size() > 0;
  }

  /**
   * Only direct children of the base directory are examined, not subdirectories. A null base
   * directory gives false.
   */
  public static boolean isJoomlaExtension(Project project, @Nullable VirtualFile baseDir) {
    if (baseDir == null) return false;
    for (VirtualFile it : baseDir.getChildren()) {
      if (FileTypeRegistry.getInstance().isFileOfType(it, XmlFileType.INSTANCE) && isJoomlaManifest(project, it)) {
        return true;
      }
    }
    return false;
  }

  /**
   * A file counts as a manifest when it parses as XML and its root tag is named extension;
   * attributes and content are not checked.
   */
  private static boolean isJoomlaManifest(Project project, VirtualFile vf) {
    PsiFile psifile = PsiManager.getInstance(project).findFile(vf);
    if (psifile instanceof XmlFile) {
      XmlFile xmlFile = (XmlFile)psifile;
      XmlTag rootTag = xmlFile.getRootTag();
      return rootTag != null && EXTENSION_TAG.equals(rootTag.getName());
    }
    return false;
  }
}
