package com.jetbrains.php.codeInsight.typeInference;

import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpRangeCheckDfaBasedTypeState;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpRangeCheckDfaBasedTypeState.Operand;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

/** The facts a comparison condition gives about the variable it tests, as the type inference reads them. */
class PhpDfaBaseStateConditionDFAnalyzerTest {
  @TempDir static Path ourDir;
  private static Project ourProject;
  /**
   * Numbers the generated files c0.php, c1.php and so on. Each condition gets a new file, so a
   * file the project already opened is never rewritten.
   */
  private static int ourCount;

  @BeforeAll
  static void start() {
    ApplicationImpl.getOrCreate(false);
    ourProject = ProjectManager.getInstance().loadAndOpenProject(ourDir);
  }

  private static BinaryExpression condition(String condition) throws IOException {
    Path path = ourDir.resolve("c" + ourCount++ + ".php");
    // The condition sits inside an if, so the first BinaryExpression in the file is the condition
    // itself.
    Files.writeString(path, "<?php\nif (" + condition + ") { echo 1; }\n");
    VirtualFile file = LocalFileSystem.getInstance().findFileByPath(path.toString());
    PsiFile psiFile = PsiManager.getInstance(ourProject).findFile(file);
    return PsiTreeUtil.findChildOfType(psiFile, BinaryExpression.class);
  }

  /**
   * Checks that the tested variable is read as "a", without the dollar, and that the state is an
   * integer range.
   */
  private static PhpRangeCheckDfaBasedTypeState.PhpIntRangeCheckDfaBasedTypeState range(String condition, boolean result) throws IOException {
    PhpDfaBaseStateConditionDFAnalyzer.PhpVariableDfaState state =
      new PhpDfaBaseStateConditionDFAnalyzer(false, false).performDFA(condition(condition), result);
    assertEquals("a", state.getVariableName().toString());
    return assertInstanceOf(PhpRangeCheckDfaBasedTypeState.PhpIntRangeCheckDfaBasedTypeState.class, state.getState());
  }

  @Test
  void comparisonWithIntegerBoundsTheVariable() throws IOException {
    PhpRangeCheckDfaBasedTypeState.PhpIntRangeCheckDfaBasedTypeState state = range("$a < 10", true);
    assertEquals(Operand.LOWER, state.myOperand);
    assertEquals(10, state.myValue);
  }

  @Test
  void failedComparisonGivesTheOppositeBound() throws IOException {
    // A false "$a < 10" gives the negated bound, $a >= 10.
    assertEquals(Operand.GREATER_EQ, range("$a < 10", false).myOperand);
  }

  @Test
  void variableOnTheRightIsReadWithOperandsSwapped() throws IOException {
    // "10 >= $a" is read as "$a <= 10": the operator is mirrored and the bound stays 10.
    PhpRangeCheckDfaBasedTypeState.PhpIntRangeCheckDfaBasedTypeState state = range("10 >= $a", true);
    assertEquals(Operand.LOWER_EQ, state.myOperand);
    assertEquals(10, state.myValue);
  }
}
