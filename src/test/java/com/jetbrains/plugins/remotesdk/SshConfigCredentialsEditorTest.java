package com.jetbrains.plugins.remotesdk;

import com.intellij.remote.AuthType;
import com.intellij.remote.PresentableId;
import com.intellij.remote.SshConfigCredentialsHolder;
import com.intellij.remote.ext.CredentialsEditor;
import com.intellij.remote.ext.CredentialsLanguageContribution;
import com.intellij.remote.ui.RemoteSdkEditorForm;
import com.intellij.ssh.config.unified.SshConfig;
import com.intellij.ssh.config.unified.SshConfigManager;
import com.jetbrains.php.remote.SshConfigCredentialsPhpContribution;
import com.jetbrains.php.remote.interpreter.ui.PhpCreateRemoteSdkForm;
import host.HostExample;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The SSH configuration credentials editor that the credentials type offers to the PHP remote interpreter form. */
class SshConfigCredentialsEditorTest {
  /**
   * A form that supplies only the PHP remote form's bundle accessor, enough for the editor and the
   * default path lookup.
   */
  private static final RemoteSdkEditorForm PARENT = () -> PhpCreateRemoteSdkForm.BUNDLE_ACCESSOR;

  @BeforeAll
  static void loadPlugins(@TempDir Path dir) {
    // what each test needs is checked there, so a failure elsewhere in the descriptor does not stop these
    HostExample.run(new String[]{"--project", dir.toString(), "load"}, new PrintStream(OutputStream.nullOutputStream()));
  }

  /**
   * Requires the PHP contribution to be registered and the SSH configuration type to be available
   * for it. The cast is unchecked because createEditor returns a generic editor; assertInstanceOf
   * makes sure of the class.
   */
  @SuppressWarnings("unchecked")
  private static CredentialsEditor<SshConfigCredentialsHolder> editor() {
    CredentialsLanguageContribution<?> php = CredentialsLanguageContribution.EP_NAME.findExtension(SshConfigCredentialsPhpContribution.class);
    assertNotNull(php, "the PHP contribution for SSH configurations is not registered");
    SshConfigCredentialsType type = SshConfigCredentialsType.getInstance();
    assertTrue(type.isAvailable(php));
    return (CredentialsEditor<SshConfigCredentialsHolder>)assertInstanceOf(SshConfigCredentialsEditor.class, type.createEditor(null, php, PARENT));
  }

  @Test
  void onlyLanguagesThatHandleSshConfigurationsGetTheEditor() {
    // Availability must match exactly whether the contribution handles SSH configurations. The
    // class name in the message identifies the one that differs.
    for (CredentialsLanguageContribution<?> contribution : CredentialsLanguageContribution.EP_NAME.getExtensionList()) {
      assertEquals(contribution instanceof SshConfigCredentialsLanguageContribution, SshConfigCredentialsType.getInstance().isAvailable(contribution),
                   contribution.getClass().getName());
    }
    // The default interpreter path is read through the PHP bundle accessor.
    assertEquals("/usr/bin/php", SshConfigCredentialsType.getInstance().getDefaultInterpreterPath(PhpCreateRemoteSdkForm.BUNDLE_ACCESSOR));
  }

  @Test
  void theChosenConfigurationIsSavedAndFoundAgainByItsId() {
    // Registered with the manager so the editor can list it and find it by id.
    SshConfig config = new SshConfig("editor.test", 2200, "dev", AuthType.KEY_PAIR, "/keys/dev", null);
    SshConfigManager.getInstance(null).addConfig(config);
    CredentialsEditor<SshConfigCredentialsHolder> editor = editor();
    // an old name does not matter when the id is known
    editor.init(new SshConfigCredentialsHolder(PresentableId.create(config.getId(), "old name")));
    // validate returns null when the input is acceptable and a message otherwise.
    assertNull(editor.validate());
    SshConfigCredentialsHolder saved = new SshConfigCredentialsHolder();
    editor.saveCredentials(saved);
    assertNotNull(saved.getSshId());
    assertEquals(config.getId(), saved.getSshId().getId());
    // The saved name comes from the configuration, not the "old name" passed in.
    assertEquals(config.getName(), saved.getSshId().getName());
  }

  @Test
  void withNoConfigurationChosenNothingIsSaved() {
    CredentialsEditor<SshConfigCredentialsHolder> editor = editor();
    // an id and name that no configuration has
    editor.init(new SshConfigCredentialsHolder(PresentableId.create("no-such-id", "no-such-name")));
    // Takes the first combo box found in the editor's panel.
    javax.swing.JComboBox<?> combo = findCombo(editor.getMainPanel());
    assertNotNull(combo);
    combo.setSelectedItem(null);
    // Clearing the selection makes validate return a message.
    assertNotNull(editor.validate());
    SshConfigCredentialsHolder kept = new SshConfigCredentialsHolder(PresentableId.create("kept", "kept"));
    editor.saveCredentials(kept);
    // With nothing chosen, saveCredentials leaves the holder's existing id untouched.
    assertEquals("kept", kept.getSshId().getId());
    // The editor keeps a non-empty name even when nothing is chosen.
    assertFalse(editor.getName().isEmpty());
  }

  /**
   * Depth-first search of the panel that returns null when no combo box exists.
   */
  private static javax.swing.JComboBox<?> findCombo(java.awt.Container container) {
    for (java.awt.Component child : container.getComponents()) {
      if (child instanceof javax.swing.JComboBox<?> combo) return combo;
      if (child instanceof java.awt.Container inner) {
        javax.swing.JComboBox<?> found = findCombo(inner);
        if (found != null) return found;
      }
    }
    return null;
  }
}
