package com.jetbrains.php.behat;

import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import org.jetbrains.plugins.cucumber.psi.GherkinStepsHolder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BehatUtilTest {
  private static final String FEATURE = """
    Feature: Login
      Background:
        Given I am on "/login"

      Scenario: Successful login
        When I press "Log in"
        Then I should see "Welcome"

      Scenario:
        Then nothing happens
    """;

  private static PsiFile open(Path dir) throws Exception {
    Files.writeString(dir.resolve("login.feature"), FEATURE);
    // An application has to exist before a project can be loaded.
    ApplicationImpl.getOrCreate(false);
    Project project = ProjectManager.getInstance().loadAndOpenProject(dir);
    return PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(dir.resolve("login.feature").toString()));
  }

  @Test
  void scenariosAreFoundByNameAndUnnamedOnesByTheirLine(@TempDir Path dir) throws Exception {
    PsiFile file = open(dir);

    // The Background counts as a step holder and comes first, so two scenarios give three holders.
    GherkinStepsHolder[] scenarios = BehatUtil.findAllScenarios(file);

    assertNotNull(scenarios);
    assertEquals(3, scenarios.length);
    assertEquals("Successful login", BehatUtil.getScenarioName(scenarios[1]));
    // An unnamed scenario is named after its 1-based line, so adding a line above it changes this
    // name.
    assertEquals("Scenario on line 9", BehatUtil.getScenarioName(scenarios[2]));
    assertEquals(scenarios[1], BehatUtil.findScenarioByName(file, "Successful login"));
    // An unknown name gives null, not an exception.
    assertNull(BehatUtil.findScenarioByName(file, "Logout"));
  }

  @Test
  void backgroundIsNotRunnableOnItsOwn(@TempDir Path dir) throws Exception {
    GherkinStepsHolder[] scenarios = BehatUtil.findAllScenarios(open(dir));

    assertNotNull(scenarios);
    // A Background is only run as part of each scenario.
    assertFalse(BehatUtil.isRunnableStepHolder(scenarios[0]));
    assertTrue(BehatUtil.isRunnableStepHolder(scenarios[1]));
  }
}
