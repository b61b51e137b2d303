package com.jetbrains.php.behat.steps;

import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.psi.elements.Method;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Behat step definitions read from the doc tags of context methods, and the step texts they match. */
class BehatStepDefinitionTest {
  /**
   * The directory is shared by every test, and the project is opened once for all of them.
   */
  @TempDir static Path ourDir;
  private static Project ourProject;
  /**
   * Gives each definition its own file, so an earlier one is never overwritten.
   */
  private static int ourCount;

  @BeforeAll
  static void start() {
    ApplicationImpl.getOrCreate(false);
    ourProject = ProjectManager.getInstance().loadAndOpenProject(ourDir);
  }

  private static BehatStepDefinition step(String tag, String parameters) throws IOException {
    Path path = ourDir.resolve("Context" + ourCount++ + ".php");
    // The tag goes into the doc comment of the only method, which is named step.
    Files.writeString(path, "<?php\nclass FeatureContext {\n  /**\n   * " + tag + "\n   */\n"
                            + "  public function step(" + parameters + ") {}\n}\n");
    VirtualFile file = LocalFileSystem.getInstance().findFileByPath(path.toString());
    PsiFile psiFile = PsiManager.getInstance(ourProject).findFile(file);
    // The definition is built from the first method found in the file.
    return new BehatStepDefinition(PsiTreeUtil.findChildOfType(psiFile, Method.class));
  }

  @Test
  void regexTagMatchesTheWholeStepText() throws IOException {
    BehatStepDefinition definition = step("@Given /^I have (\\d+) apples$/", "$count");
    assertTrue(definition.matches("I have 5 apples"));
    assertFalse(definition.matches("I have many apples"));
    // The regex must match the whole text, so extra words fail.
    assertFalse(definition.matches("I have 5 apples and pears"));
  }

  @Test
  void turnipPlaceholderTakesAnyValue() throws IOException {
    BehatStepDefinition definition = step("@When I eat :count apples", "$count");
    assertTrue(definition.matches("I eat 3 apples"));
    // Only the placeholder is free; the surrounding words must match exactly.
    assertFalse(definition.matches("I throw 3 apples"));
  }

  @Test
  void variableNamesAreTheMethodParameters() throws IOException {
    assertEquals(List.of("first", "second"), step("@Then /^(\\w+) and (\\w+)$/", "$first, $second").getVariableNames());
    // No parameters gives null, not an empty list.
    assertNull(step("@Then /^nothing$/", "").getVariableNames());
  }

  @Test
  void methodWithoutStepTagDefinesNoStep() throws IOException {
    BehatStepDefinition definition = step("@return void", "");
    // Without a step tag there is no regex, and no text matches.
    assertNull(definition.getCucumberRegex());
    assertFalse(definition.matches("anything"));
  }
}
