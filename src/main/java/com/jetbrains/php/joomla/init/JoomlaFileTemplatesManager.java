/*
 * Holds four Joomla-style doc-comment templates and offers to install them when Joomla integration
 * is switched on. offerJoomlaFileTemplates reacts only to a change from disabled to enabled, and
 * only while the project scheme is not already current. Its Set action calls setFileTemplates.
 * setFileTemplates switches to the project scheme and replaces any Includes template whose name
 * matches one of the four with these versions.
 */
package com.jetbrains.php.joomla.init;

import com.intellij.CommonBundle;
import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.ide.fileTemplates.impl.CustomFileTemplate;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.joomla.JoomlaBundle;
import com.jetbrains.php.joomla.JoomlaUtil;
import com.jetbrains.php.joomla.settings.JoomlaDataService;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public class JoomlaFileTemplatesManager {

  /**
   * Built once in the constructor, so the same four template objects are reused on every
   * setFileTemplates call.
   */
  private final List<FileTemplate> myJoomlaCustomCodeTemplates;
  private final Project myProject;

  public JoomlaFileTemplatesManager(Project project) {
    // Template names matter: isNew compares by name, so each of these replaces an existing
    // Includes template with the same name.
    CustomFileTemplate fileHeaderTemplate = new CustomFileTemplate("PHP File Header", "php");
    fileHeaderTemplate.setText("/**\n" +
                               " * @package     ${NAMESPACE}\n" +
                               " * @subpackage  \n" +
                               " *\n" +
                               " * @copyright   A copyright\n" +
                               " * @license     A \"Slug\" license name e.g. GPL2\n" +
                               " */");
    CustomFileTemplate classTemplate = new CustomFileTemplate("PHP Class Doc Comment", "php");
    // The @since tag in the class, property and function templates is filled with this literal
    // word.
    String version = "version";
    classTemplate.setText("/**\n" +
                          " * @package     ${NAMESPACE}\n" +
                          " *\n" +
                          " * @since " + version + "\n */");

    CustomFileTemplate propertyTemplate = new CustomFileTemplate("PHP Property Doc Comment", "php");
    propertyTemplate.setText("/**\n" +
                             " * @var ${TYPE_HINT}\n" +
                             " * @since " + version + "\n" +
                             " */\n");

    CustomFileTemplate methodTemplate = new CustomFileTemplate("PHP Function Doc Comment", "php");
    // The Velocity #if block drops the @return line when the type hint is void.
    methodTemplate.setText("/**\n" +
                           "${PARAM_DOC}\n" +
                           "*\n" +
                           "#if (${TYPE_HINT} != \"void\")" +
                           " * @return ${TYPE_HINT}\n" +
                           "#end\n" +
                           "*\n" +
                           "* @since " + version + "\n" +
                           "${THROWS_DOC}\n" +
                           "*/\n");
    myJoomlaCustomCodeTemplates = ContainerUtil.newArrayList(fileHeaderTemplate, classTemplate, propertyTemplate, methodTemplate);
    myProject = project;
  }

  public void offerJoomlaFileTemplates(final JoomlaDataService.State newState, final JoomlaDataService.State oldState) {
    // Fires only on the transition from disabled to enabled, not on every settings save.
    if (!newState.isEnabled() || oldState.isEnabled()) return;
    FileTemplateManager templateManager = FileTemplateManager.getInstance(myProject);
    // If the project scheme is already current, no offer is made, whatever templates it holds.
    if (templateManager.getCurrentScheme().equals(templateManager.getProjectScheme())) return;
    Function<Notification, AnAction> anActionFunction = (Function<Notification, AnAction>)notification -> new AnAction(CommonBundle.message("button.set")) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        setFileTemplates(myProject);
        notification.expire();
      }
    };
    JoomlaUtil.notifyGlobally(myProject, JoomlaBundle.message("joomla.plugin.title"), JoomlaBundle.message("joomla.offer.docblock.fileTemplate"),
                              NotificationType.INFORMATION, anActionFunction);
  }

  public void setFileTemplates(Project project) {
    FileTemplateManager templateManager = FileTemplateManager.getInstance(project);
    // The Includes templates are read and written only after switching to the project scheme.
    templateManager.setCurrentScheme(templateManager.getProjectScheme());
    List<FileTemplate> templates = Arrays.asList(FileTemplateManager.getInstance(project).getTemplates("Includes"));
    // Drops existing templates named like any of the four, then appends the four, so repeated
    // calls do not duplicate them. For example, [PHP File Header, X] becomes [X, header, class,
    // property, function].
    List<FileTemplate> allTemplates = ContainerUtil.filter(templates, fileTemplate -> !isNew(fileTemplate));
    allTemplates.addAll(myJoomlaCustomCodeTemplates);
    FileTemplateManager.getInstance(project).setTemplates("Includes", allTemplates);
  }

  /**
   * Linear name comparison against the four custom templates; true means the template will be
   * replaced.
   */
  public boolean isNew(FileTemplate template) {
    for (FileTemplate fileTemplate : myJoomlaCustomCodeTemplates) {
      if (template.getName().equals(fileTemplate.getName())) {
        return true;
      }
    }
    return false;
  }
}
