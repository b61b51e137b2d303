// Stand-in for the web deployment plug-in's RemoteConnectionManager: opens SFTP connections to servers through Commons VFS.
package com.jetbrains.plugins.webDeployment.connections;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.remote.AuthType;
import com.intellij.ssh.interaction.ConnectionOwner;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.VFS;
import org.apache.commons.vfs2.provider.sftp.IdentityInfo;
import org.apache.commons.vfs2.provider.sftp.SftpFileSystemConfigBuilder;
import org.apache.commons.vfs2.auth.StaticUserAuthenticator;
import org.apache.commons.vfs2.impl.DefaultFileSystemConfigBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

public final class RemoteConnectionManager {
  private static final RemoteConnectionManager ourInstance = new RemoteConnectionManager();

  public static @NotNull RemoteConnectionManager getInstance() { return ourInstance; }

  public @NotNull RemoteConnection openConnection(@NotNull ConnectionOwner owner, @NotNull String purpose, @NotNull Deployable server,
                                                  @NotNull FileTransferConfig.Origin origin, @Nullable java.awt.Component parent,
                                                  @Nullable ProgressIndicator indicator) throws FileSystemException {
    FileTransferConfig config = server.getFileTransferConfig();
    // Only SFTP is accepted in this stub, unlike the plug-in's manager, which also connects to FTP
    // and FTPS servers.
    if (config == null || config.getAccessType() != AccessType.SFTP) {
      throw new FileSystemException("Only SFTP servers can be connected to: " + server.getName());
    }
    String problem = config.validateFast();
    if (problem != null) throw new FileSystemException(problem);
    FileSystemOptions options = new FileSystemOptions();
    SftpFileSystemConfigBuilder sftp = SftpFileSystemConfigBuilder.getInstance();
    // loopback test hosts only: their keys are accepted as first seen
    sftp.setStrictHostKeyChecking(options, "no");
    sftp.setUserDirIsRoot(options, false);
    sftp.setSessionTimeout(options, Duration.ofSeconds(30));
    if (config.getAuthType() == AuthType.KEY_PAIR) {
      sftp.setIdentityProvider(options, new IdentityInfo(new File(config.getPrivateKeyFile())));
      sftp.setPreferredAuthentications(options, "publickey");
    }
    else if (config.getAuthType() == AuthType.OPEN_SSH) {
      File sshDir = new File(System.getProperty("user.home"), ".ssh");
      for (String name : new String[]{"id_ed25519", "id_ecdsa", "id_rsa"}) {
        File key = new File(sshDir, name);
        if (key.isFile()) sftp.setIdentityProvider(options, new IdentityInfo(key));
      }
      sftp.setPreferredAuthentications(options, "publickey");
    }
    else {
      DefaultFileSystemConfigBuilder.getInstance()
        .setUserAuthenticator(options, new StaticUserAuthenticator(null, config.getUserName(), config.getPassword()));
      sftp.setPreferredAuthentications(options, "password,keyboard-interactive");
    }
    String user = config.getUserName() == null ? "" : URLEncoder.encode(config.getUserName(), StandardCharsets.UTF_8) + "@";
    String uri = "sftp://" + user + config.getHost() + ":" + config.getPort() + "/";
    if (indicator != null) indicator.setText(purpose);
    return new RemoteConnection(VFS.getManager(), uri, options);
  }
}
