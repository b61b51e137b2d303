package com.jetbrains.plugins.remotesdk.console;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.remote.AuthType;
import com.intellij.remote.RemoteConnectionType;
import com.intellij.remote.RemoteConnector;
import com.intellij.remote.RemoteCredentials;
import com.intellij.ssh.config.unified.SshConfig;
import com.intellij.ssh.config.unified.SshConfigManager;
import host.HostExample;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** How the SSH console's settings list connectors and resolve a stored connection (the plug-ins loaded by the host first). */
class RemoteConnectionRulesTest {
  @BeforeAll
  static void loadPlugins(@TempDir Path dir) {
    // what each test needs is checked there, so a failure elsewhere in the descriptor does not stop these
    HostExample.run(new String[]{"--project", dir.toString(), "load"}, new PrintStream(OutputStream.nullOutputStream()));
  }

  /**
   * Every config gets port 2222 and a key path from the user, e.g. "deploy" gives "/keys/deploy".
   * It is added to the manager for no project, which every test shares, so each test uses its own
   * host name.
   */
  private static SshConfig config(String host, String user, String name) {
    SshConfig config = new SshConfig(host, 2222, user, AuthType.KEY_PAIR, "/keys/" + user, null);
    // Without a custom name the config keeps whatever name SshConfig gives it.
    if (name != null) config.setCustomName(name);
    SshConfigManager.getInstance(null).addConfig(config);
    return config;
  }

  @Test
  void uniqueConnectorsPutTheUnspecifiedOneFirstAndKeepTheLastOfATarget() {
    // Same host and port give both configs the connector key "unique.test:2222".
    config("unique.test", "first", null);
    SshConfig second = config("unique.test", "second", null);
    List<RemoteConnector> connectors = RemoteConnectionUtil.getUniqueRemoteConnectors(null);
    // The unspecified connector always heads the unique list.
    assertSame(NonSpecifiedRemoteConnector.INSTANCE, connectors.get(0));
    List<RemoteConnector> sameTarget = new ArrayList<>();
    for (RemoteConnector connector : connectors) {
      if ("unique.test:2222".equals(connector.getConnectorKey())) sameTarget.add(connector);
    }
    assertEquals(1, sameTarget.size());
    // Of connectors sharing a key, the one added last is kept.
    assertEquals(second.getId(), sameTarget.get(0).getAdditionalData());
    // the full list keeps both
    assertEquals(2, RemoteConnectionUtil.getAllRemoteConnectors(null).stream()
      .filter(c -> "unique.test:2222".equals(c.getConnectorKey())).count());
  }

  @Test
  void aStoredSshConfigurationIsFoundByItsIdBeforeItsName() {
    SshConfig original = config("byid.test", "dev", "shared-name");
    SshConfig renamed = config("byid.test", "ops", "shared-name");
    RemoteDataProducer producer = new RemoteDataProducer();
    // Both configs share the name, so only the id can pick the second one.
    RemoteConnector byId = producer.getRemoteConnector(RemoteConnectionType.SSH_CONFIG, "shared-name", renamed.getId());
    assertNotNull(byId);
    assertEquals(renamed.getId(), byId.getAdditionalData());
    // An unknown id falls back to the name, which finds the config added first.
    RemoteConnector byName = producer.getRemoteConnector(RemoteConnectionType.SSH_CONFIG, "shared-name", "no-such-id");
    assertNotNull(byName);
    assertEquals(original.getId(), byName.getAdditionalData());
    assertNull(producer.getRemoteConnector(RemoteConnectionType.SSH_CONFIG, "no-such-name", "no-such-id"));
  }

  @Test
  void theConnectorOfAConfigurationHandsOnItsCredentials() {
    SshConfig config = config("creds.test", "deploy", null);
    // No additional data, so the connector is looked up by name alone.
    RemoteConnector connector = new RemoteDataProducer().getRemoteConnector(RemoteConnectionType.SSH_CONFIG, config.getName(), null);
    assertNotNull(connector);
    // One-element array so the lambda can store the result; the assertions after it need the
    // callback to have run before produceRemoteCredentials returns.
    RemoteCredentials[] produced = new RemoteCredentials[1];
    connector.produceRemoteCredentials(credentials -> produced[0] = credentials);
    assertEquals("creds.test", produced[0].getHost());
    assertEquals(2222, produced[0].getPort());
    assertEquals("deploy", produced[0].getUserName());
    assertEquals("/keys/deploy", produced[0].getPrivateKeyFile());
  }

  @Test
  void providersNeedAProjectSoWithoutOneNothingIsResolved() {
    // With no project neither the default interpreter nor an unknown type resolves.
    assertNull(new RemoteDataProducer().getRemoteConnector(RemoteConnectionType.DEFAULT_SDK, null, null));
    assertNull(new RemoteDataProducer().getRemoteConnector(null, "anything", null));
  }

  @Test
  void theSettingsFormReportsWhatIsSelected() {
    SshConfig config = config("form.test", "web", null);
    // The disposable owns the form and is disposed in finally, so a failing assertion does not
    // leave it alive.
    Disposable disposable = Disposer.newDisposable();
    try {
      RemoteConnectionSettingsForm form = new RemoteConnectionSettingsForm(null, disposable);
      form.createPanel();
      form.setConnectionTypeAndId(RemoteConnectionType.SSH_CONFIG, config.getName());
      assertEquals(RemoteConnectionType.SSH_CONFIG, form.getConnectionType());
      assertEquals(config.getName(), form.getConnectionId());
      assertEquals(config.getId(), form.getAdditionalData());

      // the PHP plug-in's provider adds the "default remote interpreter" choice
      form.setConnectionTypeAndId(RemoteConnectionType.DEFAULT_SDK, null);
      assertEquals(RemoteConnectionType.DEFAULT_SDK, form.getConnectionType());
      // The default interpreter choice reports an empty id, not null.
      assertEquals("", form.getConnectionId());
      assertNull(form.getAdditionalData());

      form.setConnectionTypeAndId(RemoteConnectionType.NONE, null);
      assertEquals(RemoteConnectionType.NONE, form.getConnectionType());
      // Unlike the default interpreter choice, NONE reports a null id, and it passes validation.
      assertNull(form.getConnectionId());
      assertNull(form.doValidate());

      // no type at all selects the SSH choice but leaves the chosen connector as it was
      form.setConnectionTypeAndId(RemoteConnectionType.SSH_CONFIG, config.getName());
      form.setConnectionTypeAndId(null, null);
      assertEquals(RemoteConnectionType.SSH_CONFIG, form.getConnectionType());
      assertEquals(config.getName(), form.getConnectionId());
    }
    finally {
      Disposer.dispose(disposable);
    }
  }

  @Test
  void aNewConfigurationShowsUpInAnOpenForm() {
    Disposable disposable = Disposer.newDisposable();
    try {
      // The form is built before the config exists. Finding it afterwards shows the open form
      // follows the manager's list.
      RemoteConnectionSettingsForm form = new RemoteConnectionSettingsForm(null, disposable);
      form.createPanel();
      SshConfig added = config("later.test", "late", null);
      form.setConnectionTypeAndId(RemoteConnectionType.SSH_CONFIG, added.getName());
      assertEquals(added.getId(), form.getAdditionalData());
    }
    finally {
      Disposer.dispose(disposable);
    }
  }
}
