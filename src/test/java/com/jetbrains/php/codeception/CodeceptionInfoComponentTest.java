package com.jetbrains.php.codeception;

import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class CodeceptionInfoComponentTest {
  /**
   * Creates the application if needed. Each test then opens its own project over its own temporary
   * folder.
   */
  private static Project open(Path dir) {
    ApplicationImpl.getOrCreate(false);
    return ProjectManager.getInstance().loadAndOpenProject(dir);
  }

  /**
   * Backslashes become forward slashes, so the expected paths match on Windows too.
   */
  private static String path(Path path) {
    return path.toString().replace('\\', '/');
  }

  @Test
  void configurationReadsTestsPathNamespaceAndSuiteNamespaces(@TempDir Path dir) throws Exception {
    // The tests path is relative to the folder of the configuration file, so "spec" becomes
    // <dir>/spec.
    Files.writeString(dir.resolve("codeception.yml"), "namespace: App\\Tests\npaths:\n    tests: spec\n    output: spec/_output\n");
    Files.createDirectories(dir.resolve("spec"));
    Files.writeString(dir.resolve("spec/unit.suite.yml"), "actor: UnitTester\nsuite_namespace: App\\Tests\\Unit\n");
    Project project = open(dir);

    List<CodeceptionSettingsManager.Configuration> configurations =
      CodeceptionInfoComponent.getConfigurations(project, path(dir.resolve("codeception.yml")));

    assertEquals(1, configurations.size());
    CodeceptionSettingsManager.Configuration configuration = configurations.get(0);
    assertEquals(path(dir.resolve("spec")), configuration.getPath());
    assertEquals("App\\Tests", configuration.getNamespace());
    assertEquals("App\\Tests\\Unit", configuration.getSuiteNamespace("unit"));
    // A suite that has no suite file has no suite namespace.
    assertNull(configuration.getSuiteNamespace("functional"));
  }

  @Test
  void includedDirectoriesAddTheirOwnConfigurations(@TempDir Path dir) throws Exception {
    // The included folder adds a second configuration after the root one. Its tests path resolves
    // inside that folder, giving api/checks.
    Files.writeString(dir.resolve("codeception.yml"), "include:\n  - api\npaths:\n  tests: tests\n");
    Files.createDirectories(dir.resolve("api"));
    Files.writeString(dir.resolve("api/codeception.yml"), "namespace: Api\npaths:\n  tests: checks\n");
    Project project = open(dir);

    List<CodeceptionSettingsManager.Configuration> configurations =
      CodeceptionInfoComponent.getConfigurations(project, path(dir.resolve("codeception.yml")));

    assertEquals(2, configurations.size());
    assertEquals(path(dir.resolve("tests")), configurations.get(0).getPath());
    assertEquals(path(dir.resolve("api/checks")), configurations.get(1).getPath());
    assertEquals("Api", configurations.get(1).getNamespace());
  }

  @Test
  void missingConfigurationFileFallsBackToTheProjectTestsFolder(@TempDir Path dir) {
    // With no codeception.yml there is still one configuration: <dir>/tests, with no namespace.
    Project project = open(dir);

    List<CodeceptionSettingsManager.Configuration> configurations =
      CodeceptionInfoComponent.getConfigurations(project, path(dir.resolve("codeception.yml")));

    assertEquals(1, configurations.size());
    assertEquals(path(dir.resolve("tests")), configurations.get(0).getPath());
    assertNull(configurations.get(0).getNamespace());
  }
}
