/*
 * Reads a PHPUnit XML configuration file to find the test directories listed under its testsuites,
 * testsuite and directory tags, expands each entry against the file system, and prints the results
 * relative to the configuration file's folder into a styled document. The current list lives in
 * myDirectories: setConfigurations writes it and printConfigurationsInfo reads it. The saved list
 * and the default list both come from the project's PhpUnitDirectoriesManager. A directory entry
 * may be absolute or relative to the configuration file's folder, and it may contain "*" segments
 * that expand to every child at that level.
 */
package com.jetbrains.php.phpunit;

import com.intellij.ide.highlighter.XmlFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlTagValue;
import com.intellij.util.ObjectUtils;
import com.intellij.util.PathUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.run.PhpRunUtil;
import com.jetbrains.php.testFramework.ui.PhpTestFrameworkBaseConfigurableForm;
import com.jetbrains.php.testFramework.ui.PhpTestFrameworkConfigurationInfoComponent;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Queue;

import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyledDocument;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUnitInfoComponent extends PhpTestFrameworkConfigurationInfoComponent<String> {

  @NotNull public static final String TESTSUITES_TAG = "testsuites";
  @NotNull public static final String TESTSUITE_TAG = "testsuite";
  @NotNull public static final String DIRECTORY_TAG = "directory";
  @NotNull private static final String PATH_PART_OF_TEST_ROOT = "test";

  /**
   * Starts empty, so printing before any setConfigurations call inserts nothing. setConfigurations
   * stores the list it is given, not a copy.
   */
  @NotNull private List<String> myDirectories = Collections.emptyList();

  public PhpUnitInfoComponent(@NotNull Project project, @Nullable PhpTestFrameworkBaseConfigurableForm<?> configurableForm) {
    super(project, configurableForm);
  }

  @Override
  @Nls
  @NotNull
  protected String getConfigurationsHeaderText() {
    return PhpBundle.message("phpunit.config.label");
  }

  @Override
  protected void printConfigurationsInfo(@NotNull StyledDocument doc,
                                         @NotNull Style style,
                                         @NotNull String configDirectoryPath) throws BadLocationException {
    // Empty entries are skipped. Each remaining entry is appended at the end of the document as a
    // label, a space, the styled path relative to the configuration directory with '/' separators,
    // and a blank line.
    for (String directory : myDirectories) {
      if (StringUtil.isNotEmpty(directory)) {
        doc.insertString(doc.getLength(), PhpBundle.message("phpunit.config.directory.label"), null);
        doc.insertString(doc.getLength(), " ", null);
        doc.insertString(doc.getLength(), FileUtil.getRelativePath(configDirectoryPath, directory, '/'), style);
        doc.insertString(doc.getLength(), "\n\n", null);
      }
    }
  }

  @Override
  @NotNull
  public List<String> getDefaultConfigurations() {
    return PhpUnitDirectoriesManager.getInstance(myProject).getDefaultDirectories();
  }

  @Override
  @NotNull
  public List<String> getConfigurations() {
    return myDirectories;
  }

  @Override
  @NotNull
  public List<String> getConfigurationsFromSettings() {
    return PhpUnitDirectoriesManager.getInstance(myProject).getDirectories();
  }

  @Override
  public void setConfigurationsToSettings(@NotNull List<String> configurations) {
    PhpUnitDirectoriesManager.getInstance(myProject).updateDirectories(configurations);
  }

  @Override
  public void setConfigurations(@NotNull List<String> configurations) {
    myDirectories = configurations;
  }

  @Override
  public List<String> analyzeConfigurationFile(@NotNull String configurationPath) {
    return getPhpUnitDirectories(myProject, configurationPath);
  }

  @NotNull
  public static List<String> getPhpUnitDirectories(@NotNull Project project, @NotNull String configurationPath) {
    final PsiFile psiFile = PhpRunUtil.findPsiFile(project, configurationPath);
    if (psiFile == null || psiFile.getFileType() != XmlFileType.INSTANCE) {
      return Collections.emptyList();
    }
    final XmlTag rootTag = ((XmlFile)psiFile).getRootTag();
    if (rootTag == null) {
      return Collections.emptyList();
    }

    final XmlTag testsuitesTag = rootTag.findFirstSubTag(TESTSUITES_TAG);
    // Relative directory entries are resolved against this folder, which is the parent of the
    // configuration file path.
    String directoryPath = PathUtil.getParentPath(configurationPath);

    // Wrapping a possibly null tag and filtering with nonNull gives an empty stream when the file
    // has no testsuites tag.
    return StreamEx.of(testsuitesTag)
                   .nonNull()
                   .flatArray(tag -> tag.findSubTags(TESTSUITE_TAG))
                   .flatArray(tag -> tag.findSubTags(DIRECTORY_TAG))
                   .map(XmlTag::getValue)
                   .map(XmlTagValue::getTrimmedText)
                   .flatMap(path -> PhpUnitInfoComponent.getTestDirectories(directoryPath, path))
                   .distinct()
                   .toList();
  }

  @NotNull
  private static StreamEx<String> getTestDirectories(@NotNull String configurationDirectory, @NotNull String pathPattern) {
    String rootDirectoryPath =
      FileUtil.isAbsolutePlatformIndependent(pathPattern) ? StringUtil.substringBefore(pathPattern, "*") : null;
    // Returns non-null value - method is almost null-safe
    //noinspection ConstantConditions
    String pathToTraverse = rootDirectoryPath != null ? StringUtil.substringAfter(pathPattern, rootDirectoryPath) : pathPattern;
    @NotNull String rootDirectory = ObjectUtils.notNull(rootDirectoryPath, configurationDirectory);

    // Yields nothing when the root does not resolve to a directory. An empty remainder, such as
    // from an empty directory tag, yields the root itself.
    VirtualFile root = PhpRunUtil.findDirectory(rootDirectory);
    if (root == null) {
      return StreamEx.empty();
    }
    if (StringUtil.isEmpty(pathToTraverse)) {
      return StreamEx.of(root.getPath());
    }

    return StreamEx.of(getTestDirectories(root, pathToTraverse)).map(VirtualFile::getPath);
  }

  @NotNull
  private static Collection<VirtualFile> getTestDirectories(@NotNull VirtualFile root, @NotNull String pathToTraverse) {
    Queue<VirtualFile> testDirectories = new ArrayDeque<>();
    testDirectories.add(root);
    for (String path : FileUtil.splitPath(pathToTraverse)) {
      List<VirtualFile> currentDirectories = new ArrayList<>();
      while (!testDirectories.isEmpty()) {
        VirtualFile file = testDirectories.poll();
        if (path.equals("*")) {
          ContainerUtil.addAll(currentDirectories, file.getChildren());
        }
        else {
          VirtualFile relativeDirectory = file.findFileByRelativePath(path);
          if (relativeDirectory != null && relativeDirectory.isDirectory()) {
            currentDirectories.add(relativeDirectory);
          }
        }
      }

      // The inner loop has drained the queue by this point, so it now holds only this level's
      // matches.
      testDirectories.addAll(currentDirectories);

      // trying to get most specific directories possible by default
      if (StringUtil.startsWithIgnoreCase(path, PATH_PART_OF_TEST_ROOT)) {
        break;
      }
    }
    // If any segment matches nothing, the queue ends empty and the pattern contributes no
    // directories.
    return testDirectories;
  }
}
