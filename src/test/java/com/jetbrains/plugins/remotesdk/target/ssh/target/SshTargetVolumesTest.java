package com.jetbrains.plugins.remotesdk.target.ssh.target;

import com.intellij.execution.Platform;
import com.intellij.remote.AuthType;
import com.intellij.remote.RemoteCredentialsHolder;
import com.jetbrains.plugins.remotesdk.PublishConfigMappingProvider;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import org.junit.jupiter.api.Test;

import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** How the SSH target's volumes place paths on the target, and which deployment mappings become published volumes. */
class SshTargetVolumesTest {
  @Test
  void relativePathsResolveUnderTheTargetRootOnAUnixTarget() {
    PublishedVolume volume = new PublishedVolume(Platform.UNIX, Path.of("/home/u/project"), "/opt/app");
    assertEquals("/opt/app/src/a.py", volume.resolveTargetPath("src/a.py"));
    assertEquals("/opt/x", volume.resolveTargetPath("../x"));
    assertEquals("/opt/app", volume.resolveTargetPath(""));
  }

  @Test
  void aWindowsTargetGetsBackslashes() {
    PublishedVolume volume = new PublishedVolume(Platform.WINDOWS, Path.of("/home/u/project"), "C:\\app");
    assertEquals("C:\\app\\src\\a.py", volume.resolveTargetPath("src/a.py"));
  }

  @Test
  void batchPathsNeedBothSharedPaths() {
    NewSshVolume shared = volume(Path.of("/w"), "/t/w", Path.of("/w/s"), "/t/s");
    assertEquals(new kotlin.Pair<>(Path.of("/w/s"), "/t/s"), shared.getBatchPaths());
    assertEquals("s/f", shared.getRelativePath("f"));
    NewSshVolume alone = volume(Path.of("/w"), "/t/w", Path.of("/w/s"), null);
    assertNull(alone.getBatchPaths());
    NewSshVolume none = volume(Path.of("/w"), "/t/w", null, null);
    assertThrows(IllegalStateException.class, () -> none.getRelativePath("f"));
  }

  private static NewSshVolume volume(Path localRoot, String targetRoot, Path sharedLocal, String sharedTarget) {
    RemoteCredentialsHolder credentials = new RemoteCredentialsHolder("127.0.0.1", 22, "nobody", AuthType.KEY_PAIR);
    return new NewSshVolume(credentials, Platform.UNIX, indicator -> null, localRoot, targetRoot, false, null, sharedLocal, sharedTarget);
  }

  @Test
  void deploymentMappingsResolveUnderTheServerRoot() {
    WebServerConfig server = new WebServerConfig("server-1", "Server", new FileTransferConfig(AccessType.SFTP, "/srv/www/"), "/");
    PublishConfig publishConfig = new PublishConfig(null);
    publishConfig.setPathMappings(server.getId(), List.of(new DeploymentPathMapping("/home/u/site", "site"),
                                                          new DeploymentPathMapping("/home/u/abs", "/var/abs"),
                                                          new DeploymentPathMapping("", "ignored"),
                                                          new DeploymentPathMapping("/home/u/root", "")));
    List<String> mappings = PublishConfigMappingProvider.collectMappings(server, publishConfig).stream().map(Object::toString).toList();
    assertEquals(List.of("/home/u/site -> /srv/www/site", "/home/u/abs -> /srv/www/var/abs", "/home/u/root -> /srv/www"), mappings);
  }
}
