package host;

import com.jetbrains.php.lang.PhpFileType;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * Tests and tries begin behind the platform's edition check: the PHP file type is created before any
 * application exists (its constructor checks only when one does), then the host starts as usual.
 * Registered for every test class of the default test run (extension autodetection); the test of the
 * refusal itself runs in a JVM of its own without it. {@link #main} runs a host command the same way.
 */
public final class BehindEditionCheck implements BeforeAllCallback {
  @Override
  public void beforeAll(ExtensionContext context) throws java.io.IOException {
    // each test JVM begins with config and system folders of its own, as a new installation does, so no saved settings carry over
    if (System.getProperty("idea.system.path") == null) {
      System.setProperty("idea.system.path", java.nio.file.Files.createTempDirectory("ide-host-test").toString());
    }
    PhpFileType.INSTANCE.getName();
  }

  public static void main(String[] args) {
    PhpFileType.INSTANCE.getName();
    HostExample.main(args);
  }
}
