/*
 * Builds PHP files in memory from internal IDE file templates, and lists the file extensions
 * associated with the PHP file type. Creation looks up the named internal template and merges the
 * manager's default properties and every DefaultTemplatePropertiesProvider extension into the
 * caller's Properties. It then renders the text and parses it as a PHP-language PSI file,
 * reformatting it when the template asks for that. A static template manager, set through
 * setTemplateManager, is shared by all projects and replaces the project's own manager in the
 * shorter creation overload until it is reset to null.
 */
package com.jetbrains.php.templates;

import com.intellij.ide.fileTemplates.DefaultTemplatePropertiesProvider;
import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.openapi.fileTypes.ExtensionFileNameMatcher;
import com.intellij.openapi.fileTypes.FileNameMatcher;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.util.ArrayUtilRt;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.lang.PhpLanguage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpFileTemplateUtil {
  //File Templates
  public static final String INTERNAL_PHP_FILE_TEMPLATE_NAME = "PHP File";
  public static final String INTERNAL_PHP_CLASS_TEMPLATE_NAME = "PHP Class";
  public static final String INTERNAL_PHP_INTERFACE_TEMPLATE_NAME = "PHP Interface";
  public static final String INTERNAL_PHP_TRAIT_TEMPLATE_NAME = "PHP Trait";
  public static final String INTERNAL_PHP_ENUM_TEMPLATE_NAME = "PHP Enum";

  //Test Templates
  public static final String INTERNAL_PHPUNIT_TEST = "PHPUnit Test";
  public static final String INTERNAL_PHPUNIT6_TEST = "PHPUnit 6 Test";
  public static final String INTERNAL_PHPSPEC_SPEC = "PHPSpec Specification";

  public static final String INTERNAL_CODECEPTION_CEST_TEST = "Codeception Functional Test";
  public static final String INTERNAL_CODECEPTION_UNIT_TEST = "Codeception Unit Test";

  public static final String ATTRIBUTE_NAMESPACE = "NAMESPACE";
  public static final String ATTRIBUTE_TESTED_NAME = "TESTED_NAME";
  public static final String ATTRIBUTE_TESTED_NAMESPACE = "TESTED_NAMESPACE";

  /**
   * When non-null, getTestTemplateManager returns this for every project instead of the project's
   * FileTemplateManager.
   */
  private static FileTemplateManager templateManager;

  // Overrides the project's template manager; null restores the default one
  public static void setTemplateManager(@Nullable FileTemplateManager templateManagerArg) {
    templateManager = templateManagerArg;
  }

  /**
   * Returns the override if one is set, otherwise the project's own manager, so the shorter
   * creation overload picks up the override.
   */
  public static FileTemplateManager getTestTemplateManager(Project project) {
    if (templateManager == null) {
      return FileTemplateManager.getInstance(project);
    }
    return templateManager;
  }

  private PhpFileTemplateUtil() {
  }

  @Nullable
  public static PsiFile createPhpFileFromInternalTemplate(@NotNull Project project,
                                                          @NotNull PsiDirectory templateFileParent,
                                                          @NotNull String templateName,
                                                          @NotNull Properties properties,
                                                          @NotNull String createName)
    throws IOException {
    // No extra content is passed, so nothing is appended after the rendered template text.
    return createPhpFileFromInternalTemplate(project, getTestTemplateManager(project), templateFileParent, templateName, properties, createName, "");
  }

  @Nullable
  public static PsiFile createPhpFileFromInternalTemplate(@NotNull Project project,
                                                          @NotNull FileTemplateManager fileTemplateManager,
                                                          @NotNull PsiDirectory templateFileParent,
                                                          @NotNull String templateName,
                                                          @NotNull Properties properties,
                                                          @NotNull String createName,
                                                          @NotNull String content)
    throws IOException {
    FileTemplate template = fileTemplateManager.getInternalTemplate(templateName);
    // Mutates the caller's Properties before rendering: defaults overwrite same-named keys the
    // caller set, and providers then run last and may change them again.
    fillDefaultProperties(fileTemplateManager, properties, templateFileParent);
    String text = template.getText(properties);
    // Extra content is joined with a single space; e.g. rendered text "<?php" and content "echo
    // 1;" give "<?php echo 1;".
    text += !content.isEmpty() ? " " + content : "";
    // The file exists only as PSI built from text and is not placed in templateFileParent here;
    // createName becomes its name, event system enabled, not marked as a copy.
    PsiFile file = PsiFileFactory.getInstance(project).createFileFromText(createName, PhpLanguage.INSTANCE, text, true, false);
    // Reformatting follows the template's own setting and runs on the in-memory file.
    if (template.isReformatCode()) {
      CodeStyleManager.getInstance(project).reformat(file);
    }
    return file;
  }

  /**
   * The order matters: hard-coded defaults are copied first, then each registered provider fills
   * in values for the directory, so providers win on shared keys.
   */
  public static void fillDefaultProperties(@NotNull FileTemplateManager fileTemplateManager,
                                           @NotNull final Properties props,
                                           @NotNull final PsiDirectory directory) {
    Properties hardCodedProperties = fileTemplateManager.getDefaultProperties();
    for (Object propertyKey : hardCodedProperties.keySet()) {
      props.setProperty((String)propertyKey, hardCodedProperties.getProperty((String)propertyKey));
    }
    for (DefaultTemplatePropertiesProvider provider : DefaultTemplatePropertiesProvider.EP_NAME.getExtensionList()) {
      provider.fillProperties(directory, props);
    }
  }

  /**
   * Keeps only extension-based associations of the PHP file type; associations using other matcher
   * kinds are skipped, and the result is an empty array when none match.
   */
  public static String[] getRegisteredPhpFileExtensions() {
    ArrayList<String> phpTypes = new ArrayList<>();
    for (FileNameMatcher fileNameMatcher : FileTypeManager.getInstance().getAssociations(PhpFileType.INSTANCE)) {
      if (fileNameMatcher instanceof ExtensionFileNameMatcher) {
        phpTypes.add(((ExtensionFileNameMatcher)fileNameMatcher).getExtension());
      }
    }
    return ArrayUtilRt.toStringArray(phpTypes);
  }
}
