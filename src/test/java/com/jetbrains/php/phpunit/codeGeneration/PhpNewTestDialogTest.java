package com.jetbrains.php.phpunit.codeGeneration;

import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.testFramework.PhpUnitTestCreateInfo;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.*;

/** The "New PHP Test" dialog, filled from the PHP PSI of the class under test. */
class PhpNewTestDialogTest {
  @Test
  void dialogPrefillsTheTestOfTheClassUnderTheCaret(@TempDir Path dir) throws Exception {
    // The dialog reads real PHP PSI, so a project is opened on the temp folder and the class is
    // read from disk.
    ApplicationImpl.getOrCreate(false);
    Project project = ProjectManager.getInstance().loadAndOpenProject(dir);
    Path source = Files.writeString(dir.resolve("Calc.php"), """
      <?php
      namespace App;
      class Calc {
          public function add($a, $b) { return $a + $b; }
          private function helper() {}
          public function __construct() {}
      }
      """);
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(source.toString()));
    // The class lookup below needs the file parsed as PHP.
    assertInstanceOf(PhpFile.class, file);
    PhpClass calc = PhpPsiUtil.findAllClasses(file).iterator().next();
    Method add = calc.findOwnMethodByName("add");
    PsiDirectory directory = file.getContainingDirectory();

    // add is passed as the element under the caret, so it alone is preselected; the private helper
    // and the constructor are not.
    PhpNewTestDialog dialog = new PhpNewTestDialog(project, directory, file, PhpUnitTestCreateInfo.INSTANCE, add);
    assertEquals("\\App\\Calc", dialog.getTargetClassFqn());
    // The test class is the class name with "Test" appended, and the file is named after it.
    assertEquals("CalcTest", dialog.getTestClassName());
    assertEquals("App", dialog.getNamespaceName());
    assertEquals("CalcTest.php", dialog.getFilePath());
    List<PhpClassMember> members = List.copyOf(dialog.getSelectedClassMembers());
    assertEquals(List.of(add), members);
    // These feed the file template: NAME is the test class, TESTED_NAME the short name of the
    // class under test, NAMESPACE its namespace.
    Properties properties = dialog.getProperties(directory);
    assertEquals("CalcTest", properties.getProperty("NAME"));
    assertEquals("Calc", properties.getProperty("TESTED_NAME"));
    assertEquals("App", properties.getProperty("NAMESPACE"));
  }
}
