/*
 * Registers the "WordPress Plugin" web project template and creates the project's starting files.
 * The peer supplies the wizard form. generateProject saves the chosen WordPress settings into the
 * project's WPDataService and then waits until the project is initialized. At that point it
 * creates a main plugin PHP file from an internal file template inside a write action, refreshes
 * the directory and opens the file. The file name and the PLUGIN_NAME template property are both
 * derived from the base directory's name by two character scanners.
 */
package com.jetbrains.php.wordpress.generation;

import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.ide.fileTemplates.FileTemplateUtil;
import com.intellij.ide.util.projectWizard.WebProjectTemplate;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.ProjectGeneratorPeer;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.PlatformUtils;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.wordpress.WPBundle;
import com.jetbrains.php.wordpress.settings.WPDataService;

import icons.WordPressIcons;

import java.io.File;
import java.util.Properties;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WPProjectGenerator extends WebProjectTemplate<WPProjectGeneratorSettings> {

    private static final String INTERNAL_TEMPLATE_WORD_PRESS_MAIN_PLUGIN_FILE = "WordPress Main Plugin File";
    private static final String PLUGIN_NAME_PROPERTY = "PLUGIN_NAME";

    @Override
    @Nls
    @NotNull
    public String getName() {
        // The name and the description both use the same bundle message.
        return WPBundle.message("wp.wordpress.plugin");
    }

    @Override
    public String getDescription() {
        return WPBundle.message("wp.wordpress.plugin");
    }

    @Override
    public Icon getIcon() {
        return WordPressIcons.WordPress;
    }

    @Override
    @NotNull
    public ProjectGeneratorPeer<WPProjectGeneratorSettings> createPeer() {
        return new WPProjectPeer();
    }

    @Override
    public boolean isPrimaryGenerator() {
        // Only PhpStorm marks this as a primary generator.
        return PlatformUtils.isPhpStorm();
    }

    @Override
    public void generateProject(@NotNull final Project project, @NotNull final VirtualFile baseDir, @NotNull final WPProjectGeneratorSettings settings, @NotNull final Module module) {
        final WPDataService wpDataService = WPDataService.getInstance(project);
        // The settings are stored before file creation is scheduled, so the project already has
        // them when the deferred task runs.
        wpDataService.setState(settings.getWPState());
        final String projectName = baseDir.getName();
        StartupManager.getInstance(project).runWhenProjectIsInitialized(() -> {
            // A Ref carries the file name out of the write-action lambda. It stays null if
            // generation failed or found no directory.
            final Ref<String> mainFileNameRef = new Ref<String>();
            ApplicationManager.getApplication().runWriteAction(() -> {
                try {
                    final String mainFileName = generateMainFile(projectName, baseDir, project);
                    mainFileNameRef.set(mainFileName);
                }
                catch (Exception e) {
                    // Errors are shown in a dialog instead of being rethrown, so project creation
                    // continues without the main file.
                    Messages.showErrorDialog(project, WPBundle.message("wp.error.creating.wordpress.plugin.0", e.getMessage()), WPBundle.message("wp.create.wordpress.plugin"));
                }
                // The directory is refreshed even after a failure, so that any partly written
                // output becomes visible.
                baseDir.refresh(false, true);
            });
            // Files are opened only when a name was recorded. The extra file-system refresh makes
            // the new file findable before it is looked up.
            if (!mainFileNameRef.isNull()) {
                baseDir.getFileSystem().refresh(false);
                openFilesInEditor(project, baseDir, mainFileNameRef.get());
            }
        });
    }

    /**
     * Each name is looked up directly in baseDir. The entry that is the same String object as the
     * last array element is navigated with focus requested, and the others are opened without
     * focus. Names that are not found are skipped.
     */
    private static void openFilesInEditor(Project project, VirtualFile baseDir, String...fileNames) {
        if (baseDir == null) {
            return;
        }
        final PsiDirectory dir = PsiManager.getInstance(project).findDirectory(baseDir);
        if (dir != null) {
            for(String fileName: fileNames) {
                final PsiFile file = dir.findFile(fileName);
                if (file != null) {
                    file.navigate(fileName == fileNames[fileNames.length - 1]);
                }
            }
        }
    }

    @Nullable
    private static String generateMainFile(String projectName, VirtualFile contentRoot, Project project) throws Exception {
        final PsiDirectory directory = PsiManager.getInstance(project).findDirectory(contentRoot);
        if (directory == null) {
            return null;
        }
        final String fileName = getMainFileName(projectName);
        final File targetFile = new File(contentRoot.getPath(), fileName);
        if (targetFile.exists()) {
            return targetFile.getName();
        }
        final FileTemplateManager fileTemplateManager = FileTemplateManager.getInstance(project);
        final FileTemplate wordPressTemplate = fileTemplateManager.getInternalTemplate(WPProjectGenerator.INTERNAL_TEMPLATE_WORD_PRESS_MAIN_PLUGIN_FILE);
        final Properties properties = fileTemplateManager.getDefaultProperties();
        final String improvedPluginName = getPluginTitle(projectName);
        properties.setProperty(WPProjectGenerator.PLUGIN_NAME_PROPERTY, improvedPluginName);
        // The template is rendered with the IDE's default properties plus PLUGIN_NAME, and the
        // file is created in the content-root directory.
        FileTemplateUtil.createFromTemplate(wordPressTemplate, fileName, properties, directory, null);
        return targetFile.getName();
    }

    /**
     * Returns an empty string for an empty name. In the loop, a lowercase letter followed by an
     * uppercase one produces a hyphen and the uppercase letter is lowercased. A digit counts as a
     * lowercase letter, so an uppercase letter after it is also split off. For example,
     * "myCoolPlugin" becomes "my-cool-plugin" and "v2Beta" becomes "v2-beta", each followed by "."
     * and the PHP default extension. The first character keeps its case.
     */
    private static String getMainFileName(String projectHumanReadableName) {
        if (StringUtil.isEmpty(projectHumanReadableName)) {
            return "";
        }
        // Turns camelCase words and separator runs into lowercase words joined by single hyphens
        final StringBuilder nameBuilder = new StringBuilder(2 * projectHumanReadableName.length());
        boolean wasSmallLetter = false;
        boolean wasSpace = false;
        for (char c : projectHumanReadableName.toCharArray()) {
            // The first non-alphanumeric character in a row becomes a hyphen. A letter that
            // follows it is lowercased, so "My Plugin" becomes "My-plugin".
            if (!Character.isLetterOrDigit(c) && !wasSpace) {
                nameBuilder.append('-');
                wasSpace = true;
                wasSmallLetter = false;
            }
            else if (Character.isDigit(c)) {
                nameBuilder.append(c);
                wasSpace = false;
                wasSmallLetter = true;
            }
            else {
                if (wasSpace) {
                    c = Character.toLowerCase(c);
                }
                if (!wasSpace && wasSmallLetter && Character.isUpperCase(c)) {
                    nameBuilder.append('-').append(Character.toLowerCase(c));
                    wasSpace = false;
                    wasSmallLetter = false;
                }
                else {
                    nameBuilder.append(c);
                    wasSpace = false;
                    wasSmallLetter = Character.isLowerCase(c);
                }
            }
        }
        nameBuilder.append('.').append(PhpFileType.INSTANCE.getDefaultExtension());
        return nameBuilder.toString();
    }

    /**
     * Same scan as getMainFileName, but it inserts spaces and uppercases the letter after a
     * separator. Digits reset wasSmallLetter, so no split occurs after a digit. For example,
     * "myCoolPlugin" becomes "my Cool Plugin" and, after the final capitalization, "My Cool
     * Plugin". Similarly, "my plugin" becomes "my Plugin" and then "My Plugin".
     */
    private static String getPluginTitle(String projectHumanReadableName) {
        if (StringUtil.isEmpty(projectHumanReadableName)) {
            return "";
        }
        // Splits camelCase words and separator runs into capitalized words joined by single spaces
        final StringBuilder nameBuilder = new StringBuilder(2 * projectHumanReadableName.length());
        boolean wasSmallLetter = false;
        boolean wasSpace = false;
        for (char c : projectHumanReadableName.toCharArray()) {
            if (!Character.isLetterOrDigit(c) && !wasSpace) {
                nameBuilder.append(' ');
                wasSpace = true;
                wasSmallLetter = false;
            }
            else if (Character.isDigit(c)) {
                nameBuilder.append(c);
                wasSpace = false;
                wasSmallLetter = false;
            }
            else {
                if (wasSpace) {
                    c = Character.toUpperCase(c);
                }
                if (wasSmallLetter && Character.isUpperCase(c)) {
                    nameBuilder.append(' ').append(c);
                    wasSpace = false;
                    wasSmallLetter = false;
                }
                else {
                    nameBuilder.append(c);
                    wasSpace = false;
                    wasSmallLetter = Character.isLowerCase(c);
                }
            }
        }
        return StringUtil.wordsToBeginFromUpperCase(nameBuilder.toString());
    }

    @Override
    @Nullable
    public String getHelpId() {
        // No help topic is linked to this template.
        return null;
    }
}
