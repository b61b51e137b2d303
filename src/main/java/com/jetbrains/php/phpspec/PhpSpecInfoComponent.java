/*
 * Reads PhpSpec suite definitions from a YAML config file and shows them in the test framework
 * settings form. Suites parsed from a file, or the manager's defaults, are kept in mySuites; the
 * get/set pairs move them between this component and the project-level PhpSpecSettingsManager.
 * printConfigurationsInfo renders each held suite's namespace, spec prefix and full path into a
 * styled document. getSpecSuites is static, so a config can be parsed without a component, and it
 * returns the default suites whenever a file yields no suite.
 */
package com.jetbrains.php.phpspec;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiFile;
import com.intellij.util.PathUtil;
import com.jetbrains.php.run.PhpRunUtil;
import com.jetbrains.php.testFramework.ui.PhpTestFrameworkBaseConfigurableForm;
import com.jetbrains.php.testFramework.ui.PhpTestFrameworkConfigurationInfoComponent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyledDocument;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.YAMLFileType;
import org.jetbrains.yaml.YAMLUtil;
import org.jetbrains.yaml.psi.YAMLFile;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLMapping;
import org.jetbrains.yaml.psi.YAMLScalar;
import org.jetbrains.yaml.psi.YAMLValue;

public class PhpSpecInfoComponent extends PhpTestFrameworkConfigurationInfoComponent<PhpSpecSettingsManager.PhpSpecSuiteConfiguration> {
  public static final String DEFAULT_PREFIX = "spec";
  /**
   * Fixed text printed for a suite with an empty or null namespace; unlike the other labels it
   * does not come from the bundle.
   */
  @NotNull public static final String WITHOUT_NAMESPACE = "Default configuration";

  @NotNull
  private List<PhpSpecSettingsManager.PhpSpecSuiteConfiguration> mySuites = new ArrayList<>();

  public PhpSpecInfoComponent(@NotNull Project project, @Nullable PhpTestFrameworkBaseConfigurableForm<?> baseConfigurableForm) {
    super(project, baseConfigurableForm);
  }

  @NotNull
  @Override
  @Nls
  protected String getConfigurationsHeaderText() {
    return PhpSpecBundle.message("php.phpspec.config.label");
  }

  @Override
  protected void printConfigurationsInfo(@NotNull StyledDocument doc, @NotNull Style style, @NotNull String configDirectoryPath)
    throws BadLocationException {

    // Each suite prints as three label-value lines followed by a blank line; only the values get
    // the given style, the labels are inserted with null attributes.
    for (PhpSpecSettingsManager.PhpSpecSuiteConfiguration suite : mySuites) {
      // isNotEmpty treats a null and an empty namespace alike, so both print WITHOUT_NAMESPACE.
      if (StringUtil.isNotEmpty(suite.getNamespace())) {
        doc.insertString(doc.getLength(), PhpSpecBundle.message("php.phpspec.config.namespace.label"), null);
        doc.insertString(doc.getLength(), " ", null);
        doc.insertString(doc.getLength(), suite.getNamespace(), style);
      } else {
        doc.insertString(doc.getLength(), WITHOUT_NAMESPACE, null);
      }
      doc.insertString(doc.getLength(), "\n", null);
      doc.insertString(doc.getLength(), PhpSpecBundle.message("php.phpspec.config.prefix.label"), null);
      doc.insertString(doc.getLength(), " ", null);
      doc.insertString(doc.getLength(), suite.getSpecPrefix(), style);
      doc.insertString(doc.getLength(), "\n", null);
      doc.insertString(doc.getLength(), PhpSpecBundle.message("php.phpspec.config.path.label"), null);
      doc.insertString(doc.getLength(), " ", null);
      doc.insertString(doc.getLength(), suite.getFullPath(), style);
      doc.insertString(doc.getLength(), "\n\n", null);
    }
  }

  @Override
  public List<PhpSpecSettingsManager.PhpSpecSuiteConfiguration> analyzeConfigurationFile(@NotNull String configurationPath) {
    // Delegates to the static parser, so a missing or suite-less file yields the default suites
    // rather than an empty list.
    return getSpecSuites(myProject, configurationPath);
  }

  @Override
  @NotNull
  public List<PhpSpecSettingsManager.PhpSpecSuiteConfiguration> getDefaultConfigurations() {
    return PhpSpecSettingsManager.getInstance(myProject).getDefaultSuites();
  }

  @NotNull
  @Override
  public List<PhpSpecSettingsManager.PhpSpecSuiteConfiguration> getConfigurations() {
    return mySuites;
  }

  @NotNull
  @Override
  public List<PhpSpecSettingsManager.PhpSpecSuiteConfiguration> getConfigurationsFromSettings() {
    return PhpSpecSettingsManager.getInstance(myProject).getSuites();
  }

  @Override
  public void setConfigurations(@NotNull List<PhpSpecSettingsManager.PhpSpecSuiteConfiguration> configurations) {
    mySuites = configurations;
  }

  @Override
  public void setConfigurationsToSettings(@NotNull List<PhpSpecSettingsManager.PhpSpecSuiteConfiguration> configurations) {
    // Writes to the project-wide manager, whereas setConfigurations only changes the list held by
    // this component.
    PhpSpecSettingsManager.getInstance(myProject).updateSuites(configurations);
  }

  @NotNull
  public static List<PhpSpecSettingsManager.PhpSpecSuiteConfiguration> getSpecSuites(@NotNull Project project, @NotNull String path) {
    // A null result means the path did not resolve to a project file; parsing is skipped and the
    // defaults are returned.
    PsiFile phpSpecConfigFile = PhpRunUtil.findPsiFile(project, path);
    List<PhpSpecSettingsManager.PhpSpecSuiteConfiguration> suites = new ArrayList<>();
    if (phpSpecConfigFile != null) {
      FileType fileType = phpSpecConfigFile.getFileType();
      // Only files recognized as YAML are parsed; any other file type also falls through to the
      // defaults.
      if (fileType == YAMLFileType.YML) {
        Collection<YAMLKeyValue> yamlKeyValues = YAMLUtil.getTopLevelKeys((YAMLFile)phpSpecConfigFile);
        for (YAMLKeyValue yamlKeyValue : yamlKeyValues) {
          // Only the top-level "suites" key is read, and it counts only when its value is a
          // mapping; other top-level keys are ignored.
          if ("suites".equals(yamlKeyValue.getKeyText())) {
            final YAMLValue yamlValue = yamlKeyValue.getValue();
            if (yamlValue instanceof YAMLMapping) {
              // Every suite gets the directory that holds the config file, e.g. /app for
              // /app/phpspec.yml.
              String configDirectoryPath = PathUtil.getParentPath(path);
              final Collection<YAMLKeyValue> keyValues = ((YAMLMapping)yamlValue).getKeyValues();
              for (YAMLKeyValue value : keyValues) {
                // Every child of "suites" becomes a suite, even one whose value is neither a
                // mapping nor a scalar; such a suite keeps its constructor defaults.
                PhpSpecSettingsManager.PhpSpecSuiteConfiguration suite = new PhpSpecSettingsManager.PhpSpecSuiteConfiguration(configDirectoryPath);
                final YAMLValue suiteValue = value.getValue();
                if (suiteValue instanceof YAMLMapping) {
                  final Collection<YAMLKeyValue> suiteKeyValues = ((YAMLMapping)suiteValue).getKeyValues();
                  // Keys other than spec_prefix, spec_path and namespace are skipped, and a
                  // repeated key is overwritten, so its last value wins.
                  for (YAMLKeyValue suiteKeyValue : suiteKeyValues) {
                    if ("spec_prefix".equals(suiteKeyValue.getKeyText())) {
                      suite.setSpecPrefix(suiteKeyValue.getValueText());
                    } else if ("spec_path".equals(suiteKeyValue.getKeyText())) {
                      suite.setSpecPath(suiteKeyValue.getValueText());
                    }
                    else if ("namespace".equals(suiteKeyValue.getKeyText())) {
                      suite.setNamespace(suiteKeyValue.getValueText());
                    }
                  }
                } else if (suiteValue instanceof YAMLScalar){
                  suite.setNamespace(((YAMLScalar)suiteValue).getTextValue());
                }
                suites.add(suite);
              }
            }
          }
        }
      }
    }
    // An empty result, from a missing file, a non-YAML type, no "suites" mapping or an empty one,
    // is replaced by the manager's default suites.
    return suites.isEmpty() ? PhpSpecSettingsManager.getInstance(project).getDefaultSuites() : suites;
  }
}
