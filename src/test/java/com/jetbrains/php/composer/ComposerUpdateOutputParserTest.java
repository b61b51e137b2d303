package com.jetbrains.php.composer;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.jetbrains.php.composer.actions.update.ComposerUpdateOutputParser;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** Real Composer (offline, with a path repository made here) prints what an update would do; the project's parser reads it. */
class ComposerUpdateOutputParserTest {
  @TempDir
  Path dir;

  @Test
  void readsWhatRealComposerWouldUpgrade() throws Exception {
    // Two path packages are built: the app requires acme/lib, and acme/lib requires acme/util.
    Path repo = Files.createDirectories(dir.resolve("repo/lib"));
    Files.createDirectories(dir.resolve("repo/util"));
    Path app = Files.createDirectories(dir.resolve("app"));
    Files.writeString(repo.resolve("composer.json"), "{\"name\": \"acme/lib\", \"version\": \"1.0.0\", \"require\": {\"acme/util\": \"^1.0\"}}");
    Files.writeString(dir.resolve("repo/util/composer.json"), "{\"name\": \"acme/util\", \"version\": \"1.0.0\"}");
    // The path repository globs every folder under repo. With symlinks off, the packages are
    // copied.
    Files.writeString(app.resolve("composer.json"),
                      "{\"name\": \"acme/app\", \"repositories\": [{\"type\": \"path\", \"url\": \"../repo/*\", \"options\": {\"symlink\": false}}]," +
                      " \"require\": {\"acme/lib\": \"^1.0\"}}");
    // The first update installs 1.0.0 of both packages and writes the lock file the dry run
    // compares against.
    assertEquals(0, composer(app, "update", "-n").getExitCode());
    // Bumping both versions makes the dry run report two upgrades, one of them a dependency.
    Files.writeString(repo.resolve("composer.json"), "{\"name\": \"acme/lib\", \"version\": \"1.2.0\", \"require\": {\"acme/util\": \"^1.0\"}}");
    Files.writeString(dir.resolve("repo/util/composer.json"), "{\"name\": \"acme/util\", \"version\": \"1.1.0\"}");

    ProcessOutput dryRun = composer(app, "update", "--dry-run", "-n");
    assertEquals(0, dryRun.getExitCode(), dryRun.getStderr());

    // Both streams are parsed, so the test does not depend on which one Composer prints its
    // operations to.
    Map<String, String> updates = ComposerUpdateOutputParser.parseReadyToUpdatePackages(dryRun.getStdout() + dryRun.getStderr());
    assertEquals(Map.of("acme/lib", "1.2.0", "acme/util", "1.1.0"), updates);
  }

  @Test
  void readsTheOlderFormatSkipsOtherLinesAndKeepsTheLastVersion() {
    // The older "Updating X (a) to X (b)" form is read too. Installing lines are skipped, and a
    // package listed twice keeps its last version, 1.3.0.
    String text = "Loading composer repositories\n" +
                  "  - Updating acme/old (1.0.0) to acme/old (2.0.0)\n" +
                  "  - Installing acme/new (1.0.0)\n" +
                  "  - Upgrading acme/lib (1.0.0 => 1.1.0)\n" +
                  "  - Upgrading acme/lib (1.1.0 => 1.3.0)\n";
    assertEquals(Map.of("acme/old", "2.0.0", "acme/lib", "1.3.0"), ComposerUpdateOutputParser.parseReadyToUpdatePackages(text));
    assertTrue(ComposerUpdateOutputParser.parseReadyToUpdatePackages("").isEmpty());
  }

  private ProcessOutput composer(Path workDir, String... args) throws Exception {
    // COMPOSER_HOME inside the temporary folder keeps the user's global Composer settings out.
    // Audit and network are off, so the run stays offline.
    GeneralCommandLine commandLine = new GeneralCommandLine("composer").withParameters(args).withWorkDirectory(workDir.toFile())
      .withEnvironment("COMPOSER_HOME", dir.resolve("home").toString()).withEnvironment("COMPOSER_NO_AUDIT", "1")
      .withEnvironment("COMPOSER_DISABLE_NETWORK", "1");
    // Waits at most 120 seconds for Composer.
    return new CapturingProcessHandler(commandLine).runProcess(120_000);
  }
}
