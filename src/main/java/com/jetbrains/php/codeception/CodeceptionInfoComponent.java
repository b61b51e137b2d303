/*
 * Reads Codeception YAML configuration files into Configuration objects (tests directory,
 * namespace and per-suite namespaces) and prints them in the test framework settings info panel.
 * The static getConfigurations walks a file and its include entries breadth-first, using a queue
 * of paths and a set of processed files. analyzeConfigurationFile delegates to that walk, and
 * printConfigurationsInfo renders the held myConfigurations list, which setConfigurations
 * replaces. The project's CodeceptionSettingsManager supplies defaults and stores the
 * configurations.
 */
package com.jetbrains.php.codeception;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiFile;
import com.intellij.util.ObjectUtils;
import com.intellij.util.PathUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.run.PhpRunUtil;
import com.jetbrains.php.testFramework.ui.PhpTestFrameworkBaseConfigurableForm;
import com.jetbrains.php.testFramework.ui.PhpTestFrameworkConfigurationInfoComponent;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;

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
import org.jetbrains.yaml.psi.YAMLSequence;
import org.jetbrains.yaml.psi.YAMLSequenceItem;
import org.jetbrains.yaml.psi.YAMLValue;

public final class CodeceptionInfoComponent
  extends PhpTestFrameworkConfigurationInfoComponent<CodeceptionSettingsManager.Configuration> {

  /**
   * Shown in place of any namespace that PhpLangUtil treats as the global namespace.
   */
  private static final @NotNull String GLOBAL_NAMESPACE = "<global namespace>";

  /**
   * Used as the file name whenever PathUtil returns an empty name for a configuration path.
   */
  private static final @NotNull String DEFAULT_CONFIGURATION_FILENAME = "codeception.yml";

  private static final @NotNull String SUITE_CONFIGURATION_FILENAME_SUFFIX = ".suite.yml";

  /**
   * The three suites checked, in this order, both for "<suite>.suite.yml" files and for the suite
   * namespace lines printed in the panel.
   */
  private static final @NotNull List<String> CODECEPTION_SUFFIXES = ContainerUtil.newArrayList("unit", "functional", "acceptance");

  /**
   * List rendered by printConfigurationsInfo; setConfigurations swaps in the caller's list itself
   * rather than copying it.
   */
  private @NotNull List<CodeceptionSettingsManager.Configuration> myConfigurations = new ArrayList<>();

  public CodeceptionInfoComponent(@NotNull Project project, @Nullable PhpTestFrameworkBaseConfigurableForm callback) {
    super(project, callback);
  }

  @Override
  protected @NotNull @Nls String getConfigurationsHeaderText() {
    return CodeceptionBundle.message("php.codeception.config.label");
  }

  @Override
  protected void printConfigurationsInfo(@NotNull StyledDocument doc,
                                         @NotNull Style style,
                                         @NotNull String configDirectoryPath) throws BadLocationException {
    // Each configuration prints a directory line, a namespace line, then one line per suite with a
    // namespace, then a blank line; only values get the given style, while labels are inserted
    // with no attributes.
    for (CodeceptionSettingsManager.Configuration configuration : myConfigurations) {
      doc.insertString(doc.getLength(), CodeceptionBundle.message("php.codeception.config.directory.label"), null);
      doc.insertString(doc.getLength(), " ", null);
      // Path relative to the panel's config directory with '/' separators, e.g. directory "/p" and
      // tests path "/p/tests" print "tests".
      doc.insertString(doc.getLength(), FileUtil.getRelativePath(configDirectoryPath, configuration.getPath(), '/'), style);
      doc.insertString(doc.getLength(), "\n", null);

      doc.insertString(doc.getLength(), CodeceptionBundle.message("php.codeception.config.namespace.label"), null);
      doc.insertString(doc.getLength(), " ", null);
      doc.insertString(doc.getLength(), getNamespacePresentation(configuration.getNamespace()), style);
      // Suites without a namespace print nothing; each printed suite line starts with its own
      // newline, so the namespace line is only ended here or by the closing blank line.
      for (String suffix : CODECEPTION_SUFFIXES) {
        final String suiteNamespace = configuration.getSuiteNamespace(suffix);
        if (suiteNamespace == null) {
          continue;
        }
        doc.insertString(doc.getLength(), "\n", null);
        doc.insertString(doc.getLength(),
                         CodeceptionBundle.message("php.codeception.config.suite_namespace.label", StringUtil.capitalize(suffix)), null
        );
        doc.insertString(doc.getLength(), " ", null);
        doc.insertString(doc.getLength(), getNamespacePresentation(suiteNamespace), style);
      }
      doc.insertString(doc.getLength(), "\n\n", null);
    }
  }

  private static @NotNull String getNamespacePresentation(@NotNull String namespace) {
    return PhpLangUtil.isGlobalNamespaceName(namespace) ? GLOBAL_NAMESPACE : namespace;
  }

  /**
   * Returns the parsed configurations for one file and its includes, or the settings defaults when
   * nothing could be read.
   */
  @Override
  public List<CodeceptionSettingsManager.Configuration> analyzeConfigurationFile(@NotNull String configurationPath) {
    return getConfigurations(myProject, configurationPath);
  }

  @Override
  public @NotNull List<CodeceptionSettingsManager.Configuration> getDefaultConfigurations() {
    return CodeceptionSettingsManager.getInstance(myProject).getDefaultConfigurations();
  }

  public @NotNull List<CodeceptionSettingsManager.Configuration> getConfigurations() {
    return myConfigurations;
  }

  public @NotNull List<CodeceptionSettingsManager.Configuration> getConfigurationsFromSettings() {
    return CodeceptionSettingsManager.getInstance(myProject).getConfigurations();
  }

  public void setConfigurations(@NotNull List<CodeceptionSettingsManager.Configuration> configurations) {
    myConfigurations = configurations;
  }

  public void setConfigurationsToSettings(@NotNull List<CodeceptionSettingsManager.Configuration> configurations) {
    CodeceptionSettingsManager.getInstance(myProject).updateConfigurations(configurations);
  }

  /**
   * Each polled path that resolves to a YAML file not yet seen yields exactly one Configuration,
   * whose path starts as the file's directory and may be replaced by paths.tests. Included files
   * are queued and handled after the current one, so output is in breadth-first order.
   */
  public static @NotNull List<CodeceptionSettingsManager.Configuration> getConfigurations(@NotNull Project project,
                                                                                          @NotNull String path) {
    final List<CodeceptionSettingsManager.Configuration> configurations = new ArrayList<>();
    final Queue<String> paths = new ArrayDeque<>();
    final Set<PsiFile> processedFiles = new HashSet<>();
    paths.add(path);
    while (!paths.isEmpty()) {
      final String filePath = paths.poll();
      final PsiFile configFile = PhpRunUtil.findPsiFile(project, filePath);
      // The short-circuit order adds only YAML files to processedFiles; a file reached twice,
      // including through an include cycle, is skipped the second time.
      if (configFile == null || configFile.getFileType() != YAMLFileType.YML || !processedFiles.add(configFile)) {
        continue;
      }
      final String configDirectoryPath = PathUtil.getParentPath(filePath);
      // Reused for include entries: an entry "sub" in "/p/codeception.yml" is joined with
      // "codeception.yml" and then with "/p" before it is queued.
      final String configFilename = getFileName(filePath);
      final CodeceptionSettingsManager.Configuration configuration =
        new CodeceptionSettingsManager.Configuration(configDirectoryPath);
      final Collection<YAMLKeyValue> keyValues = YAMLUtil.getTopLevelKeys((YAMLFile)configFile);
      for (YAMLKeyValue keyValue : keyValues) {
        if ("include".equals(keyValue.getKeyText())) {
          final YAMLValue value = keyValue.getValue();
          // An include value that is not a sequence, such as a single scalar, is ignored, and null
          // sequence items are skipped.
          if (value instanceof YAMLSequence) {
            for (YAMLSequenceItem sequenceItem : ((YAMLSequence)value).getItems()) {
              final YAMLValue sequenceValue = sequenceItem.getValue();
              if (sequenceValue == null) {
                continue;
              }
              final String configurationPath = CodeceptionSettingsManager.Configuration.concatPaths(sequenceValue.getText(),
                                                                                                    configFilename);
              paths.add(
                CodeceptionSettingsManager.Configuration.concatPaths(configDirectoryPath, configurationPath));
            }
          }
        }
        else if ("paths".equals(keyValue.getKeyText())) {
          final YAMLValue value = keyValue.getValue();
          if (value instanceof YAMLMapping) {
            // A paths mapping without a tests key leaves the configuration path at the config
            // directory; continue moves on to the next top-level key.
            final YAMLKeyValue testsKeyValue = ((YAMLMapping)value).getKeyValueByKey("tests");
            if (testsKeyValue == null) {
              continue;
            }
            // The tests value is taken relative to the config directory, e.g. "/p" with "tests"
            // gives the suite search directory.
            configuration.setPath(CodeceptionSettingsManager.Configuration.concatPaths(configDirectoryPath, testsKeyValue.getValueText()));
          }
        }
        else if ("namespace".equals(keyValue.getKeyText())) {
          final YAMLValue namespaceValue = keyValue.getValue();
          if (namespaceValue instanceof YAMLScalar) {
            // Only scalar namespace values are used; a mapping or sequence there leaves the
            // namespace unset.
            configuration.setNamespace(((YAMLScalar)namespaceValue).getTextValue());
          }
        }
      }

      // Suite files are looked up in the tests directory found above, e.g.
      // "<tests>/unit.suite.yml"; a missing or non-YAML suite file is skipped.
      final String configurationDirectory = configuration.getPath();
      for (String suffix : CODECEPTION_SUFFIXES) {
        final PsiFile suiteConfigFile =
          PhpRunUtil.findPsiFile(project, CodeceptionSettingsManager.Configuration.concatPaths(configurationDirectory,
                                                                                                suffix + SUITE_CONFIGURATION_FILENAME_SUFFIX));
        if (suiteConfigFile != null && suiteConfigFile.getFileType() == YAMLFileType.YML) {
          // suite_namespace wins when a suite file defines both keys; namespace is the fallback.
          final YAMLKeyValue keyValue = ObjectUtils.chooseNotNull(
            YAMLUtil.getQualifiedKeyInFile((YAMLFile)suiteConfigFile, "suite_namespace"),
            YAMLUtil.getQualifiedKeyInFile((YAMLFile)suiteConfigFile, "namespace")
          );
          if (keyValue == null) {
            continue;
          }
          final YAMLValue value = keyValue.getValue();
          if (value instanceof YAMLScalar) {
            configuration.setSuiteNamespace(suffix, ((YAMLScalar)value).getTextValue());
          }
        }
      }

      configurations.add(configuration);
    }
    // An empty result means no path resolved to an unprocessed YAML file, for example when the
    // given file does not exist, so the project defaults are returned instead.
    return !configurations.isEmpty() ? configurations
                                     : CodeceptionSettingsManager.getInstance(project).getDefaultConfigurations();
  }

  /**
   * Gives the file name of the path, or "codeception.yml" when that name is empty.
   */
  private static @NotNull String getFileName(@NotNull String path) {
    final String filename = PathUtil.getFileName(path);
    return !filename.isEmpty() ? filename : DEFAULT_CONFIGURATION_FILENAME;
  }
}
