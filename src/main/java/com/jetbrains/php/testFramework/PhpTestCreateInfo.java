/*
 * Describes one kind of test that can be created: its display name, template, icon, default test
 * name, test namespace and directory, and which classes and folders it applies to. Implementations
 * must supply those members, while defaults cover namespace prefix handling, the text of a new
 * test method, and the template properties for a new test.
 */
package com.jetbrains.php.testFramework;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.SourceFolder;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.util.Properties;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PhpTestCreateInfo {

  @NotNull
  @NlsSafe
  String getName();

  @NotNull
  String getTemplateName();

  @Nullable
  Icon getIcon();

  @NlsSafe
  @NotNull
  String getDefaultTestName(@NotNull String name);

  @Nullable
  String getTestNamespace(@NotNull Project project,
                          @NotNull VirtualFile srcDirectory,
                          @NotNull String baseNamespace,
                          @NotNull String subnamespace,
                          @NotNull String name);

  @Nullable
  String getTestDirectory(@NotNull Project project, @NotNull SourceFolder sourceFolder, @NotNull String namespace, @NotNull String subnamespace);

  boolean isConfiguredFolder(@NotNull Project project, @Nullable VirtualFile virtualFile);

  @NotNull
  default String getNamespaceWithoutPrefix(@NotNull Project project,
                                           @NotNull String namespace,
                                           @NotNull String prefix,
                                           @Nullable VirtualFile sourceFolder) {
    // The default ignores project, prefix and folder and returns the namespace unchanged.
    return namespace;
  }

  @NotNull
  default String getTestMethodText(@NotNull Project project, @NotNull String classFqn, @NotNull String methodName) {
    // Puts the capitalized method name after a "test" prefix; e.g. methodName "save" gives "public
    // function testSave(){}". project and classFqn are not used by this default.
    return "public function test" + StringUtil.capitalize(methodName) +
           "(){}";
  }

  boolean canCreateTestFor(@NotNull PhpClass phpClass);

  @NotNull
  default Properties getDefaultProperties(@NotNull String name,
                                          @NotNull String fqn) {
    // Builds a fresh Properties on each call: NAME as given, CAPITALIZED_NAME with its first
    // letter upper-cased (e.g. "fooTest" becomes "FooTest"), and TESTED_NAME as the short name
    // PhpLangUtil.toShortName derives from fqn.
    Properties defaultProperties = new Properties();
    defaultProperties.setProperty("NAME", name);
    defaultProperties.setProperty("CAPITALIZED_NAME", StringUtil.capitalize(name));
    defaultProperties.setProperty("TESTED_NAME", PhpLangUtil.toShortName(fqn));
    return defaultProperties;
  }
}
