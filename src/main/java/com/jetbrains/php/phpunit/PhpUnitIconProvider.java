/*
 * Chooses icons for PHPUnit files: PHP test files get a class icon chosen by the test class they
 * declare, and PHPUnit XML configuration files get a configuration icon. In both cases a cheap
 * file-name check runs first and gates the content inspection. Any other element gets null.
 */
package com.jetbrains.php.phpunit;

import com.intellij.ide.IconProvider;
import com.intellij.openapi.util.Iconable;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlFile;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.util.Collection;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class PhpUnitIconProvider extends IconProvider {
  @Override
  public Icon getIcon(@NotNull PsiElement element, @Iconable.IconFlags int flags) {
    if (element instanceof PhpFile) {  // PHP Test Class
      VirtualFile file = ((PhpFile)element).getVirtualFile();
      // The name test runs before any class search, so only files named like tests are parsed for
      // classes.
      if (file != null && PhpUnitUtil.isPhpUnitTestFileName(file.getNameWithoutExtension())) {
        Collection<PhpClass> testClassesCandidates =
          PhpPsiUtil.findClasses((PhpFile)element, PhpUnitUtil::extendsRootTestClass);
        // The first non-abstract class that extends the root test class decides the icon, final or
        // regular.
        PhpClass testClass = ContainerUtil.find(testClassesCandidates, phpClass -> !phpClass.isAbstract());
        if (testClass != null) {
          return testClass.isFinal() ? PhpIcons.FINAL_TEST_CLASS : PhpIcons.PHP_TEST_CLASS;
        }
        // Only abstract candidates remain here, so the file is shown as an abstract test class.
        if (!testClassesCandidates.isEmpty()) {
          return PhpIcons.ABSTRACT_TEST_CLASS;
        }
      }
    }
    else if (element instanceof XmlFile) {  // PHPUnit Configuration File
      XmlFile xmlFile = (XmlFile)element;
      VirtualFile virtualFile = xmlFile.getVirtualFile();
      // The name check is cheap and runs before the content check on the XML.
      if (virtualFile != null && isPhpUnitConfigurationFileName(virtualFile.getName()) && PhpUnitUtil.isPhpUnitConfigurationFile(xmlFile)) {
        return PhpIcons.PHPUNIT_CONFIGURATION_FILE;
      }
    }
    return null;
  }

  /**
   * Exact names are compared case-insensitively; otherwise any name containing both "phpunit" and
   * "xml" in lower case matches, e.g. "phpunit-local.xml".
   */
  private static boolean isPhpUnitConfigurationFileName(@NotNull String fileName) {
    return fileName.equalsIgnoreCase("phpunit.xml") || fileName.equalsIgnoreCase("phpunit.xml.dist") ||
           fileName.contains("phpunit") && fileName.contains("xml");
  }
}
