package com.jetbrains.php.remote.tools.quality;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.ui.DialogWrapper;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpreterComboBox;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.remote.tools.quality.phpcs.PhpCSRemoteConfiguration;
import com.jetbrains.php.remote.tools.quality.phpcs.PhpCSRemoteConfigurationProvider;
import com.jetbrains.php.tools.quality.phpcs.PhpCSConfiguration;
import com.jetbrains.php.tools.quality.phpcs.PhpCSConfigurationProvider;
import host.HostExample;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.JComboBox;
import java.awt.Component;
import java.awt.Container;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

/** A PHP_CodeSniffer configuration bound to an interpreter, created through the registered provider's dialog (one per interpreter). */
class QualityToolByInterpreterTest {
  @BeforeAll
  static void loadPlugins(@TempDir Path dir) {
    // what each test needs is checked there, so a failure elsewhere in the descriptor does not stop these
    HostExample.run(new String[]{"--project", dir.toString(), "load"}, new PrintStream(OutputStream.nullOutputStream()));
  }

  /**
   * The screenless user is static state. Clearing it after each test keeps one test's dialog
   * answer from answering a later test's dialog.
   */
  @AfterEach
  void noUser() {
    DialogWrapper.setScreenlessUser(null);
  }

  /**
   * Fails unless the instance registered for PHP_CodeSniffer is the by-interpreter provider.
   */
  private static PhpCSRemoteConfigurationProvider provider() {
    return assertInstanceOf(PhpCSRemoteConfigurationProvider.class, PhpCSConfigurationProvider.getInstances(),
                            "the PHP_CodeSniffer by interpreter provider is not registered");
  }

  /**
   * Opens a project in dir and adds one interpreter per name, with home path "/usr/bin/<name>".
   * The tests later look up interpreter ids by these names.
   */
  private static Project projectWithInterpreters(Path dir, String... names) {
    Project project = ProjectManager.getInstance().loadAndOpenProject(dir);
    for (String name : names) {
      PhpInterpreter interpreter = new PhpInterpreter();
      interpreter.setName(name);
      interpreter.setHomePath("/usr/bin/" + name);
      PhpInterpretersManagerImpl.getInstance(project).addInterpreter(interpreter);
    }
    return project;
  }

  /** The user picks the interpreter in the dialog's combo box and presses OK. */
  private static void userChooses(String interpreterName) {
    // Runs in place of a user when a dialog is shown. It must be set before the call that opens
    // the dialog.
    DialogWrapper.setScreenlessUser(dialog -> {
      PhpInterpreterComboBox combo = find(dialog.getContentPanel());
      assertNotNull(combo);
      JComboBox<PhpInterpreterComboBox.MyNamedItem> box = combo.getComboBox();
      // Selects the item whose name matches; if none matches, the combo box keeps its current
      // selection.
      for (int i = 0; i < box.getItemCount(); i++) {
        if (interpreterName.equals(box.getItemAt(i).getName())) box.setSelectedIndex(i);
      }
      // Presses OK with no event.
      dialog.getOKAction().actionPerformed(null);
    });
  }

  private static PhpInterpreterComboBox find(Container container) {
    for (Component child : container.getComponents()) {
      if (child instanceof PhpInterpreterComboBox combo) return combo;
      if (child instanceof Container inner) {
        PhpInterpreterComboBox found = find(inner);
        if (found != null) return found;
      }
    }
    return null;
  }

  @Test
  void theChosenInterpreterGetsANewConfiguration(@TempDir Path dir) {
    Project project = projectWithInterpreters(dir, "php-a", "php-b");
    userChooses("php-b");
    // The list holds the configurations that already exist; here it is empty, so no interpreter is
    // taken yet.
    PhpCSConfiguration created = provider().createNewInstance(project, new ArrayList<>());
    PhpCSRemoteConfiguration remote = assertInstanceOf(PhpCSRemoteConfiguration.class, created);
    assertEquals(PhpInterpretersManagerImpl.getInstance(project).findInterpreterId("php-b"), remote.getInterpreterId());
  }

  @Test
  void anInterpreterThatHasAConfigurationAlreadyIsRefused(@TempDir Path dir) {
    Project project = projectWithInterpreters(dir, "php-c");
    PhpCSRemoteConfiguration existing = new PhpCSRemoteConfiguration();
    // This configuration is bound to php-c only by being passed in the list below.
    existing.setInterpreterId(PhpInterpretersManagerImpl.getInstance(project).findInterpreterId("php-c"));
    userChooses("php-c");
    // the dialog does not close on OK, so the user leaves it and nothing is created
    assertNull(provider().createNewInstance(project, new ArrayList<>(List.of(existing))));
  }
}
