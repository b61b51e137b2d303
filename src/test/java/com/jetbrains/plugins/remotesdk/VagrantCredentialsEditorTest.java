package com.jetbrains.plugins.remotesdk;

import com.intellij.remote.VagrantBasedCredentialsHolder;
import com.intellij.remote.ext.CredentialsEditor;
import com.intellij.remote.ext.CredentialsLanguageContribution;
import com.jetbrains.php.remote.VagrantCredentialsPhpContributor;
import com.jetbrains.php.remote.interpreter.ui.PhpCreateRemoteSdkForm;
import host.HostExample;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Vagrant credentials: the editor the credentials type offers to PHP, and PHP's checks and settings summary of them. */
class VagrantCredentialsEditorTest {
  @BeforeAll
  static void loadPlugins(@TempDir Path dir) {
    // what each test needs is checked there, so a failure elsewhere in the descriptor does not stop these
    HostExample.run(new String[]{"--project", dir.toString(), "load"}, new PrintStream(OutputStream.nullOutputStream()));
  }

  /**
   * Looks the PHP contribution up among the registered extensions and fails the test if it is
   * absent, so callers never see null.
   */
  private static VagrantCredentialsPhpContributor php() {
    VagrantCredentialsPhpContributor php = CredentialsLanguageContribution.EP_NAME.findExtension(VagrantCredentialsPhpContributor.class);
    assertNotNull(php, "the PHP contribution for Vagrant credentials is not registered");
    return php;
  }

  /**
   * The assertion returns the concrete editor class, so the cast to the holder-typed editor cannot
   * be checked at run time.
   */
  @SuppressWarnings("unchecked")
  private static CredentialsEditor<VagrantBasedCredentialsHolder> editor() {
    VagrantCredentialsType type = VagrantCredentialsType.getInstance();
    // The type must be offered to PHP before an editor for PHP is asked of it.
    assertTrue(type.isAvailable(php()));
    return (CredentialsEditor<VagrantBasedCredentialsHolder>)assertInstanceOf(
      VagrantRemoteCredentialsEditor.class, type.createEditor(null, php(), () -> PhpCreateRemoteSdkForm.BUNDLE_ACCESSOR));
  }

  @Test
  void aFolderWithoutAVagrantfileIsRefusedAndTheEnteredMachineIsSaved(@TempDir Path folder) {
    CredentialsEditor<VagrantBasedCredentialsHolder> editor = editor();
    // An empty folder is refused as not specified, before any file check.
    editor.init(new VagrantBasedCredentialsHolder("", null));
    assertEquals("Vagrant instance folder is not specified", editor.validate().message);

    editor.init(new VagrantBasedCredentialsHolder(folder.toString(), "web"));
    // The message is repeated as the assertion text so a failure shows what was actually reported.
    assertTrue(editor.validate().message.startsWith("There is no Vagrantfile in "), editor.validate().message);
    // Saving into a fresh holder shows the entered folder and machine are kept even though
    // validation refused them.
    VagrantBasedCredentialsHolder saved = new VagrantBasedCredentialsHolder();
    editor.saveCredentials(saved);
    assertEquals(new VagrantBasedCredentialsHolder(folder.toString(), "web"), saved);
  }

  @Test
  void withoutVagrantTheMachineCannotBeAskedFor(@TempDir Path folder) throws Exception {
    // A minimal Vagrantfile gets past the file check, so validation goes on to ask vagrant itself.
    Files.writeString(folder.resolve("Vagrantfile"), "Vagrant.configure(\"2\") do |config|\nend\n");
    CredentialsEditor<VagrantBasedCredentialsHolder> editor = editor();
    editor.init(new VagrantBasedCredentialsHolder(folder.toString(), null));
    // vagrant is not installed here (or has no machine for this folder), so its SSH settings cannot be had
    assertTrue(editor.validate().message.startsWith("Cannot get the SSH settings of the Vagrant machine"), editor.validate().message);
  }

  @Test
  void phpNeedsTheFolderAndSummarizesBothSettings() {
    VagrantCredentialsPhpContributor php = php();
    // A null folder is refused even when a machine name is given, while a null machine name is
    // accepted.
    String missingFolder = php.validate(null, new VagrantBasedCredentialsHolder(null, "web"));
    assertNotNull(missingFolder);
    assertTrue(missingFolder.contains("Vagrant folder"), missingFolder);
    assertNull(php.validate(null, new VagrantBasedCredentialsHolder("/home/dev/my box", null)));
    StringBuilder summary = new StringBuilder();
    php.collectSettings(new VagrantBasedCredentialsHolder("/home/dev/my box", "web"), summary);
    // Machine name comes first; the folder is quoted, here around a path with a space.
    assertEquals("Machine name: web\nVagrant Folder: \"/home/dev/my box\"\n", summary.toString());
    // The presentable name is the folder alone, without the machine.
    assertEquals("/home/dev/my box", php.getConnectionPresentableName(new VagrantBasedCredentialsHolder("/home/dev/my box", "web")));
  }
}
