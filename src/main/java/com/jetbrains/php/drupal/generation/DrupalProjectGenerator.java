/*
 * Offers a new-project template that creates a Drupal module skeleton in the project's base
 * directory. generateProject stores the chosen Drupal state in the project's DrupalDataService.
 * Inside a write action, it then writes an info file and a .module file from version-specific
 * templates, skipping any file that already exists. Once the project is initialized, it refreshes
 * the file system and opens the generated files in the editor. Template text comes from classpath
 * resources named by template name and version number.
 */
package com.jetbrains.php.drupal.generation;

import com.intellij.ide.util.projectWizard.WebProjectTemplate;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.ProjectGeneratorPeer;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.PlatformUtils;
import com.jetbrains.php.drupal.DrupalBundle;
import com.jetbrains.php.drupal.DrupalVersion;
import com.jetbrains.php.drupal.settings.DrupalDataService;

import icons.DrupalIcons;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DrupalProjectGenerator extends WebProjectTemplate<DrupalProjectGeneratorSettings> {

  @NonNls
  private static final String HELP_ID = "reference.drupal.module.reference";

  @Nls
  @NotNull
  @Override
  public String getName() {
    return DrupalBundle.message("drupal.drupal.module");
  }

  @Override
  public String getDescription() {
    return DrupalBundle.message("drupal.drupal.module");
  }

  @Override
  public Icon getIcon() {
    return DrupalIcons.Drupal;
  }

  @NotNull
  @Override
  public ProjectGeneratorPeer<DrupalProjectGeneratorSettings> createPeer() {
    return new DrupalProjectPeer();
  }

  @Override
  public boolean isPrimaryGenerator() {
    // The template counts as a primary generator only when running in PhpStorm.
    return PlatformUtils.isPhpStorm();
  }

  @Override
  public void generateProject(@NotNull final Project project,
                              @NotNull final VirtualFile baseDir,
                              @NotNull final DrupalProjectGeneratorSettings settings,
                              @NotNull final Module module) {
    final DrupalDataService dataService = DrupalDataService.getInstance(project);
    // The state has to be stored before the write action, because the version that picks file
    // names and templates is read back from this service.
    dataService.setState(settings.getDrupalState());

    final String moduleName = baseDir.getName();
    ApplicationManager.getApplication().runWriteAction(() -> {
      try {
        final DrupalVersion version = dataService.getVersion();
        generateInfoFile(moduleName, version, baseDir);
        generateModuleFile(moduleName, version, baseDir);
      }
      catch (IOException e) {
        // An IOException stops the remaining step: if the info file fails, the .module file is not
        // written. The message is shown in an error dialog, and the refresh below still runs
        // either way.
        Messages.showErrorDialog(project, DrupalBundle.message("drupal.error.creating.drupal.module.0", e.getMessage()), DrupalBundle.message("drupal.create.drupal.module"));
      }
      baseDir.refresh(false, true);
    });

    // Opening waits until the project is initialized, then runs later on the UI thread. The
    // refresh comes first so the newly written files can be found through PSI.
    StartupManager.getInstance(project).runWhenProjectIsInitialized(() -> ApplicationManager.getApplication().invokeLater(() -> {
      baseDir.getFileSystem().refresh(false);
      openFilesInEditor(project, baseDir, moduleName + ".info", moduleName + ".module");
    }));
  }

  private static void openFilesInEditor(Project project, VirtualFile baseDir, String... fileNames) {
    if (baseDir == null) return;

    final PsiDirectory baseDirPsi = PsiManager.getInstance(project).findDirectory(baseDir);
    if (baseDirPsi == null) return;

    for (String fileName : fileNames) {
      final PsiFile psiFile = baseDirPsi.findFile(fileName);
      if (psiFile != null) {
        // Because the name is compared by reference with the last array element, only the last
        // file's editor takes focus. For ("a.info", "a.module"), only a.module is focused.
        psiFile.navigate(fileName == fileNames[fileNames.length - 1]);
      }
    }
  }

  private static void generateInfoFile(String moduleName, DrupalVersion version, VirtualFile contentRoot) throws IOException {

    final String fileName;

    // Versions six and seven use a plain .info name, and eight and nine use .info.yml. Any other
    // version throws IllegalArgumentException.
    switch (version) {
      case SIX:
        fileName = moduleName + ".info";
        break;
      case SEVEN:
        fileName = moduleName + ".info";
        break;
      case EIGHT:
      case NINE:
        fileName = moduleName + ".info.yml";
        break;
      default:
        throw new IllegalArgumentException("Unsupported Drupal version: " + version);
    }

    File targetFile = new File(contentRoot.getPath(), fileName);
    // An existing file is left untouched, so running generation again never overwrites it.
    if (targetFile.exists()) return;

    String text = loadTemplate("module.info", version);
    // This turns the directory name into a readable title. For example, "my_moduleName" becomes
    // "my Module Name" here, then "My Module Name" after capitalizing each word. That title
    // replaces the first "<Module name>" placeholder.
    String modName = improveModuleName(moduleName);
    modName = StringUtil.wordsToBeginFromUpperCase(modName);
    // An empty or null result (null comes from an empty name) leaves the placeholder in the text.
    if (!StringUtil.isEmpty(modName)) {
      text = text.replaceFirst("<Module name>", modName);
    }

    FileUtil.writeToFile(targetFile, text);
  }

  /**
   * Splits an identifier into words. A non-alphanumeric character right after a letter or digit
   * becomes a space and uppercases the next letter. A space is also inserted where a lowercase
   * letter is followed by an uppercase one. Digits are copied and clear the lowercase flag, so
   * "v2Beta" stays "v2Beta".
   */
  private static String improveModuleName(final String moduleName) {
    if (StringUtil.isEmpty(moduleName)) return null;
    // Twice the input length covers the worst case, where each character adds a space plus itself.
    StringBuilder result = new StringBuilder(2 * moduleName.length());
    boolean wasLowerLetter = false;
    boolean wasWhitespace = false;
    for (char ch : moduleName.toCharArray()) {
      if (!Character.isLetterOrDigit(ch) && !wasWhitespace) {
        result.append(' ');
        wasWhitespace = true;
        wasLowerLetter = false;
      }
      else if (Character.isDigit(ch)) {
        result.append(ch);
        wasWhitespace = false;
        wasLowerLetter = false;
      }
      else {
        if (wasWhitespace) {
          ch = Character.toUpperCase(ch);
        }
        if (wasLowerLetter && Character.isUpperCase(ch)) {
          result.append(' ').append(ch);
          wasWhitespace = false;
          wasLowerLetter = false;
        }
        else {
          result.append(ch);
          wasWhitespace = false;
          wasLowerLetter = Character.isLowerCase(ch);
        }
      }
    }

    return result.toString();
  }

  private static void generateModuleFile(String moduleName,
                                         DrupalVersion version,
                                         VirtualFile contentRoot) throws IOException {
    final String fileName;

    // Every supported version uses the same .module file name and template name. The version only
    // selects which template text is loaded.
    switch (version) {
      case SIX:
      case SEVEN:
      case EIGHT:
      case NINE:
        fileName = moduleName + ".module";
        copyIfNotExist(contentRoot, fileName, "module.module", version);
        break;
      default:
        throw new IllegalArgumentException("Unsupported Drupal version: " + version);
    }
  }

  private static void copyIfNotExist(VirtualFile contentRoot,
                                     String fileName,
                                     @NonNls String templateName,
                                     DrupalVersion version) throws IOException {
    File targetFile = new File(contentRoot.getPath(), fileName);
    if (targetFile.exists()) return;

    final String text = loadTemplate(templateName, version);
    FileUtil.writeToFile(targetFile, text);
  }

  private static String loadTemplate(@NonNls String templateName, DrupalVersion version) throws IOException {
    // The resource path is built from DrupalBundle's package. For example, if getNumber gives 7,
    // template "module.info" resolves to <package path>/templates/module.info.7.txt.
    final String name = "/" + DrupalBundle.class.getPackage().getName().replace(".", "/") + "/templates/" + templateName + "." + version.getNumber() + ".txt";
    final InputStream stream = DrupalBundle.class.getResourceAsStream(name);

    // The template is decoded as UTF-8, and the reader is closed once the whole text is read.
    final BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
    return FileUtil.loadTextAndClose(reader);
  }

  @Nullable
  @Override
  public String getHelpId() {
    return HELP_ID;
  }
}
