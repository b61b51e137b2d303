package com.jetbrains.php.remote;

import com.intellij.remote.AuthType;
import com.intellij.remote.RemoteCredentialsHolder;
import com.intellij.wsl.remoteSdk.WSLCredentialsHolder;
import com.intellij.wsl.remoteSdk.WSLCredentialsType;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;
import com.jetbrains.php.remote.wsl.PhpWslRemoteProcessManager;
import com.jetbrains.php.run.remote.PhpRemoteInterpreterManager;
import com.jetbrains.plugins.remotesdk.SshCredentialsType;
import host.HostExample;
import org.jdom.Element;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The remote interpreter data and manager as the descriptor registers them (the host loads the plug-ins first). */
class PhpRemoteSdkAdditionalDataTest {
  /**
   * The plug-ins must be loaded before any test runs, because the manager and process-manager
   * lookups below resolve through what the descriptor registers. The host's output is thrown away,
   * and only its exit code 0 is checked.
   */
  @BeforeAll
  static void loadPlugins(@TempDir Path dir) {
    assertEquals(0, HostExample.run(new String[]{"--project", dir.toString(), "load"}, new PrintStream(OutputStream.nullOutputStream())));
  }

  private static PhpRemoteSdkAdditionalData ssh(String path, String user) {
    PhpRemoteSdkAdditionalData data = new PhpRemoteSdkAdditionalData(path);
    data.setCredentials(SshCredentialsType.SSH_BASED_CREDENTIALS, new RemoteCredentialsHolder("127.0.0.1", 2222, user, AuthType.KEY_PAIR));
    return data;
  }

  @Test
  void phpdbgReplacesPhpInTheFileNameOnly() {
    PhpRemoteInterpreterManager manager = PhpRemoteInterpreterManager.getInstance();
    assertNotNull(manager);
    PhpRemoteSdkAdditionalData data = ssh("/opt/php/bin/php7.4", "dev");
    // Only the file name changes: "/opt/php/bin/php7.4" becomes "/opt/php/bin/phpdbg7.4", and the
    // "php" directory segment is left alone. A bare "php" becomes "phpdbg".
    manager.replaceWithPhpDbg(data);
    assertEquals("/opt/php/bin/phpdbg7.4", data.getInterpreterPath());
    PhpRemoteSdkAdditionalData bare = ssh("php", "dev");
    manager.replaceWithPhpDbg(bare);
    assertEquals("phpdbg", bare.getInterpreterPath());
  }

  @Test
  void sshPropertiesNameHostAndUserButLeaveOutABlankUser() {
    PhpRemoteInterpreterManager manager = PhpRemoteInterpreterManager.getInstance();
    assertEquals(Map.of("host", "127.0.0.1", "username", "dev"), manager.getSdkProperties(ssh("/usr/bin/php", "dev")));
    // A blank user drops the "username" key entirely rather than mapping it to "".
    assertEquals(Map.of("host", "127.0.0.1"), manager.getSdkProperties(ssh("/usr/bin/php", "")));
  }

  @Test
  void idAndPresentablePathComeFromTheConnection() {
    PhpRemoteSdkAdditionalData data = ssh("/usr/bin/php", "dev");
    // The id is scheme, user, host and port followed by the interpreter path. The presentable path
    // brackets the connection part and adds ':'.
    assertEquals("ssh://dev@127.0.0.1:2222/usr/bin/php", data.getSdkId());
    assertEquals("[ssh://dev@127.0.0.1:2222]:/usr/bin/php", data.toPresentablePath());
  }

  @Test
  void aMissingInterpreterPathFailsValidation() {
    // An empty interpreter path is enough to fail validation, even with no project or other
    // argument given.
    String error = ssh("", "dev").validate(null, null);
    assertNotNull(error);
    assertTrue(error.contains("Remote interpreter path"), error);
  }

  @Test
  void eachConnectionKindGetsItsProcessManager() throws Exception {
    assertInstanceOf(PhpRemoteSshProcessManager.class, PhpRemoteProcessManager.getInstance(ssh("/usr/bin/php", "dev")));
    PhpRemoteSdkAdditionalData wsl = new PhpRemoteSdkAdditionalData("/usr/bin/php");
    WSLCredentialsHolder credentials = new WSLCredentialsHolder();
    credentials.setDistributionId("Ubuntu");
    wsl.setCredentials(WSLCredentialsType.WSL_CREDENTIALS, credentials);
    assertInstanceOf(PhpWslRemoteProcessManager.class, PhpRemoteProcessManager.getInstance(wsl));
    assertEquals("[wsl://Ubuntu]:/usr/bin/php", wsl.toPresentablePath());
  }

  @Test
  void savedDataIsLoadedBackFromItsInterpreterPath() {
    PhpRemoteSdkAdditionalData data = ssh("/usr/bin/php", "dev");
    data.setHelpersPath("/home/dev/.phpstorm_helpers");
    Element element = new Element("interpreter");
    data.save(element);
    PhpInterpreter interpreter = new PhpInterpreter();
    // Loading starts from the interpreter's home path, so it is set to the saved SDK id before
    // loadRemote; the element supplies the helpers path.
    interpreter.setHomePath(data.getSdkId());
    PhpRemoteSdkAdditionalData loaded = PhpRemoteSdkAdditionalData.loadRemote(interpreter, element, null);
    assertEquals("/usr/bin/php", loaded.getInterpreterPath());
    assertEquals("/home/dev/.phpstorm_helpers", loaded.getHelpersPath());
    assertEquals(data.getSdkId(), loaded.getSdkId());
    assertTrue(loaded.connectionEquals(data));
  }
}
