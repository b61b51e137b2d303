package com.jetbrains.php.remote.interpreter.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.remote.AuthType;
import com.intellij.remote.RemoteCredentialsHolder;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;
import com.jetbrains.plugins.remotesdk.SshCredentialsType;
import host.HostExample;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.JTextField;
import java.awt.Component;
import java.awt.Container;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The path mappings row of the PHP settings (the registered config component) for a remote interpreter. */
class PhpPathMappingsComponentProviderTest {
  @BeforeAll
  static void loadPlugins(@TempDir Path dir) {
    // what each test needs is checked there, so a failure elsewhere in the descriptor does not stop these
    HostExample.run(new String[]{"--project", dir.toString(), "load"}, new PrintStream(OutputStream.nullOutputStream()));
  }

  /**
   * Picks the path mappings provider out of all registered config component providers and fails
   * with a message if it is absent. The provider must also count the component it creates as a
   * child component.
   */
  private static PhpProjectConfigComponentProvider.PhpProjectConfigComponent component(Project project) {
    PhpProjectConfigComponentProvider provider = Arrays.stream(PhpProjectConfigComponentProvider.getInstances())
      .filter(p -> p instanceof PhpPathMappingsComponentProvider).findFirst().orElse(null);
    assertNotNull(provider, "the path mappings component is not registered");
    PhpProjectConfigComponentProvider.PhpProjectConfigComponent component = provider.create(project);
    assertTrue(provider.isChildComponent(component));
    return component;
  }

  /**
   * Searches the panel depth first for the text field named "php.path.mappings" and returns null
   * when there is none, so callers assert on the result.
   */
  private static JTextField field(Container container) {
    for (Component child : container.getComponents()) {
      if (child instanceof JTextField text && "php.path.mappings".equals(text.getName())) return text;
      if (child instanceof Container inner) {
        JTextField found = field(inner);
        if (found != null) return found;
      }
    }
    return null;
  }

  @Test
  void theInterpretersMappingsAreShownRelativeToTheProjectRoot(@TempDir Path dir) {
    Project project = ProjectManager.getInstance().loadAndOpenProject(dir);
    PhpProjectConfigComponentProvider.PhpProjectConfigComponent component = component(project);
    JTextField text = field(component.getMainPanel());
    assertNotNull(text);
    // Before any interpreter is chosen, the field is empty.
    assertEquals("", text.getText());

    PhpRemoteSdkAdditionalData data = new PhpRemoteSdkAdditionalData("/usr/bin/php");
    data.setCredentials(SshCredentialsType.SSH_BASED_CREDENTIALS, new RemoteCredentialsHolder("127.0.0.1", 22, "dev", AuthType.KEY_PAIR));
    PathMappingSettings mappings = new PathMappingSettings();
    // This local path lies under the project directory, so it is shown with "<Project root>" in
    // its place. The next local path lies outside the project and is shown unchanged.
    mappings.add(dir.resolve("src").toString(), "/var/www/src");
    mappings.add("/opt/shared", "/srv/shared");
    data.setPathMappings(mappings);
    component.onInterpreterChange("remote-php", data);

    // Mappings keep the order they were added in and are joined by "; ". Each local and remote
    // path is separated by a right arrow (U+2192).
    assertEquals("<Project root>/src\u2192/var/www/src; /opt/shared\u2192/srv/shared", text.getText());
    assertTrue(text.isEnabled());
    component.disposeUI();
  }

  @Test
  void theDefaultProjectShowsTheFieldDisabled() {
    // For the default project the field is shown disabled and carries a tooltip.
    Project project = ProjectManager.getInstance().getDefaultProject();
    PhpProjectConfigComponentProvider.PhpProjectConfigComponent component = component(project);
    JTextField text = field(component.getMainPanel());
    assertNotNull(text);
    assertFalse(text.isEnabled());
    assertNotNull(text.getToolTipText());
    component.disposeUI();
  }
}
