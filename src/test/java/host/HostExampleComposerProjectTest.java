package host;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/** The add-dependency action with its dialog and the Composer project generator, run offline on local path repositories. */
class HostExampleComposerProjectTest {
  private static String run(int expectedCode, String... args) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int code = HostExample.run(args, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    String output = bytes.toString(StandardCharsets.UTF_8);
    assertEquals(expectedCode, code, output);
    return output;
  }

  private static boolean onPath(String name) {
    for (String folder : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
      if (new File(folder, name).canExecute()) return true;
    }
    return false;
  }

  /** Two packages in path repositories and an app that sees only them. */
  private static Path app(Path dir) throws Exception {
    Path lib = Files.createDirectories(dir.resolve("lib"));
    Files.writeString(lib.resolve("composer.json"), "{\"name\": \"acme/greeter\", \"version\": \"1.2.0\", \"description\": \"Greets\"}");
    Path lib2 = Files.createDirectories(dir.resolve("lib2"));
    Files.writeString(lib2.resolve("composer.json"), "{\"name\": \"acme/logger\", \"version\": \"2.0.1\", \"description\": \"Logs\"}");
    Path app = Files.createDirectories(dir.resolve("app"));
    Files.writeString(app.resolve("composer.json"), "{\"name\": \"acme/app\", \"repositories\": [{\"type\": \"path\", \"url\": \"../lib\"}, " +
                                                    "{\"type\": \"path\", \"url\": \"../lib2\"}, {\"packagist.org\": false}], \"require\": {}}");
    return app;
  }

  @Test
  void theAddDependencyDialogRequiresPackagesOfThePathRepositories(@TempDir Path dir) throws Exception {
    assumeTrue(onPath("composer") && onPath("php"), "composer is not installed");
    Path app = app(dir);
    String output = run(0, "--project", app.toString(), "composer-add", app.toString(), "acme/greeter");
    assertTrue(output.contains("acme/greeter versions: 1.2.0"), output);
    assertTrue(output.contains("  acme/greeter 1.2.0"), output);
    output = run(0, "--project", app.toString(), "composer-add", app.toString(), "acme/logger", "^2.0");
    assertTrue(output.contains("composer.lock: 2 package(s)"), output);
    assertTrue(Files.readString(app.resolve("composer.json")).contains("\"acme/logger\": \"^2.0\""));
    assertTrue(Files.isDirectory(app.resolve("vendor/acme/logger")));
  }

  @Test
  void anUnknownPackageOrVersionIsNotRequired(@TempDir Path dir) throws Exception {
    assumeTrue(onPath("composer") && onPath("php"), "composer is not installed");
    Path app = app(dir);
    String output = run(1, "--project", app.toString(), "composer-add", app.toString(), "acme/absent");
    assertTrue(output.contains("package acme/absent is not listed"), output);
    output = run(1, "--project", app.toString(), "composer-add", app.toString(), "acme/greeter", "9.0");
    assertTrue(output.contains("status: Composer failed"), output);
    assertFalse(Files.readString(app.resolve("composer.json")).contains("9.0"));
    assertFalse(Files.exists(app.resolve("composer.lock")));
  }

  @Test
  void theGeneratorCreatesAProjectFromASkeletonAndInstallsIt(@TempDir Path dir) throws Exception {
    assumeTrue(onPath("composer") && onPath("php"), "composer is not installed");
    Path skeleton = Files.createDirectories(dir.resolve("skeleton/src"));
    Files.writeString(skeleton.resolveSibling("composer.json"), "{\"name\": \"acme/skeleton\", \"version\": \"1.2.0\", \"type\": \"project\", " +
                                                                 "\"autoload\": {\"psr-4\": {\"App\\\\\": \"src/\"}}}");
    Files.writeString(skeleton.resolve("index.php"), "<?php echo 'hello';\n");
    Path project = dir.resolve("project");
    String repository = "--repository={\"type\": \"path\", \"url\": \"" + skeleton.getParent() + "\", \"options\": {\"symlink\": false}}";
    String output = run(0, "--project", project.toString(), "composer-create", project.toString(), "acme/skeleton", "1.2.0", repository);
    assertTrue(output.contains("installed: vendor/autoload.php"), output);
    assertTrue(Files.isRegularFile(project.resolve("src/index.php")), output);
    assertTrue(Files.readString(project.resolve("composer.json")).contains("acme/skeleton"));
    // the temporary folder Composer created the project in is gone
    assertFalse(Files.exists(project.resolve("composer")), output);
  }

  @Test
  void aProjectCreatedQuietlyIsInstalledToo(@TempDir Path dir) throws Exception {
    assumeTrue(onPath("composer") && onPath("php"), "composer is not installed");
    Path skeleton = Files.createDirectories(dir.resolve("skel/src"));
    Files.writeString(skeleton.resolveSibling("composer.json"), "{\"name\": \"chk/quiet\", \"version\": \"1.0.0\", \"type\": \"project\"}");
    Files.writeString(skeleton.resolve("index.php"), "<?php echo 'hello';\n");
    Path project = dir.resolve("project");
    // create-project prints nothing with --quiet and exits with 0
    String output = run(0, "--project", project.toString(), "composer-create", project.toString(), "chk/quiet", "--quiet",
                        "--repository={\"type\": \"path\", \"url\": \"" + skeleton.getParent() + "\"}");
    assertTrue(output.contains("installed: vendor/autoload.php"), output);
  }

  @Test
  void aSkeletonComposerLinksIsCopiedFromTheLinkedFolder(@TempDir Path dir) throws Exception {
    assumeTrue(onPath("composer") && onPath("php"), "composer is not installed");
    Path skeleton = Files.createDirectories(dir.resolve("skel/src"));
    Files.writeString(skeleton.resolveSibling("composer.json"), "{\"name\": \"chk/skel\", \"version\": \"1.0.0\", \"type\": \"project\"}");
    Files.writeString(skeleton.resolve("index.php"), "<?php echo 'hello';\n");
    Path project = dir.resolve("project");
    String output = run(0, "--project", project.toString(), "composer-create", project.toString(), "chk/skel",
                        "--repository={\"type\": \"path\", \"url\": \"" + skeleton.getParent() + "\"}");
    assertTrue(Files.isRegularFile(project.resolve("src/index.php")), output);
  }

  @Test
  void theGeneratorsFormRefusesWhatIsNoPackageName(@TempDir Path dir) {
    String output = run(1, "--project", dir.toString(), "composer-create", dir.resolve("project").toString(), "no-package-name");
    assertTrue(output.contains("invalid: 'no-package-name' is not a package name (vendor/name)"), output);
  }
}
