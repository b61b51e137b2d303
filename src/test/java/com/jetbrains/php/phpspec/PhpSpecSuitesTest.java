package com.jetbrains.php.phpspec;

import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.jetbrains.php.phpspec.PhpSpecSettingsManager.PhpSpecSuiteConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class PhpSpecSuitesTest {
  @Test
  void specPathIsResolvedAgainstTheConfigurationFolder() {
    PhpSpecSuiteConfiguration suite = new PhpSpecSuiteConfiguration("/p");
    // %paths.config% is replaced by the folder given to the constructor: "/p" plus "/tests" gives
    // "/p/tests".
    suite.setSpecPath("%paths.config%/tests");
    assertEquals("/p/tests", suite.getPath());
    // The full path appends the spec prefix, which is "spec" by default.
    assertEquals("/p/tests/spec", suite.getFullPath());
    // Namespace separators become slashes under the full path.
    assertEquals("/p/tests/spec/App/Foo", suite.getSuitePath("App\\Foo"));
    suite.setSpecPath("/abs");
    assertEquals("/abs", suite.getPath());
    // A null prefix falls back to "spec".
    suite.setSpecPrefix(null);
    assertEquals("spec", suite.getSpecPrefix());
  }

  @Test
  void suiteIsMatchedByNamespaceThenByPrefixThenTheDefault(@TempDir Path dir) {
    // The settings manager belongs to a project, so an application and an opened project come
    // first.
    ApplicationImpl.getOrCreate(false);
    Project project = ProjectManager.getInstance().loadAndOpenProject(dir);
    PhpSpecSettingsManager manager = PhpSpecSettingsManager.getInstance(project);

    PhpSpecSuiteConfiguration app = new PhpSpecSuiteConfiguration("/p/app");
    app.setNamespace("App");
    PhpSpecSuiteConfiguration fallback = new PhpSpecSuiteConfiguration("/p");
    manager.setSuites(List.of(app, fallback));

    assertSame(app, manager.getMatchedSuite("App", "/p/app"));
    // The namespace is matched regardless of case, and /p/app/spec also counts as a path of this
    // suite.
    assertSame(app, manager.getMatchedSuite("app", "/p/app/spec"));
    // No suite has this namespace, so the suite without one, at /p, is used.
    assertSame(fallback, manager.getMatchedSuite("Other", "/p"));
    // The suite of the namespace is found, but the path is not its own.
    assertNull(manager.getMatchedSuite("App", "/p"));
    // One prefix per suite, so the default "spec" appears twice.
    assertEquals(List.of("spec", "spec"), manager.getPrefixes());
  }

  @Test
  void noStoredSuiteFallsBackToTheProjectFolder(@TempDir Path dir) {
    ApplicationImpl.getOrCreate(false);
    Project project = ProjectManager.getInstance().loadAndOpenProject(dir);
    PhpSpecSettingsManager manager = PhpSpecSettingsManager.getInstance(project);
    // An empty list leaves a single default suite rooted at the project base path.
    manager.setSuites(List.of());
    PhpSpecSuiteConfiguration suite = manager.getSuites().get(0);
    assertTrue(suite.isDefault());
    assertTrue(suite.hasPath(project.getBasePath()));
  }
}
