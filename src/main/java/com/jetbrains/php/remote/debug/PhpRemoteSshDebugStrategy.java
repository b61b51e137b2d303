/*
 * Gives the PHP debugger a path mapper for a remote interpreter, and tells the debugger tree node
 * when a remote script cannot be mapped to a local one or found on disk. The mapper is first built
 * from the mappings passed to the constructor. When no local path exists, onCannotFindLocalPath
 * picks its message by the connection's credentials type; for deployment and SSH connections it
 * also attaches an edit-mappings hyperlink. Clicking that link opens the deployment settings. If
 * editing succeeds, the link rebuilds this strategy's mapper from the interpreter's current
 * mappings and runs the reloader, so later getPathMapper calls return the new mapper.
 */
package com.jetbrains.php.remote.debug;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.remote.CredentialsType;
import com.intellij.remote.RemoteCredentialsHolder;
import com.intellij.remote.ext.CredentialsCase;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.ui.UIUtil;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XDebuggerTreeNodeHyperlink;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.interpreters.PhpSdkAdditionalData;
import com.jetbrains.php.debug.common.PhpDebugStrategy;
import com.jetbrains.php.remote.PhpRemoteSdkBundle;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;
import com.jetbrains.php.run.remote.PhpRemoteInterpreterManager;
import com.jetbrains.php.ui.PhpUiUtil;
import com.jetbrains.php.util.pathmapper.PhpPathMapper;
import com.jetbrains.php.util.pathmapper.PhpRemotePathMapper;
import com.jetbrains.plugins.remotesdk.SshCredentialsType;
import com.jetbrains.plugins.remotesdk.VagrantCredentialsType;
import com.jetbrains.plugins.remotesdk.WebDeploymentCredentialsType;
import com.jetbrains.plugins.webDeployment.ui.config.DeploymentConfigurable;

import java.awt.event.MouseEvent;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpRemoteSshDebugStrategy extends PhpDebugStrategy {
  private final Project myProject;
  /**
   * Not final because the inner hyperlink replaces it after the user edits the deployment
   * mappings.
   */
  private PhpPathMapper myMapper;
  private final PhpRemoteSdkAdditionalData mySshConnectionData;

  public PhpRemoteSshDebugStrategy(@NotNull final Project project, @NotNull PhpRemoteSdkAdditionalData data, @NotNull List<PathMappingSettings.PathMapping> mappings) {
    myProject = project;
    mySshConnectionData = data;
    myMapper = PhpPathMapper.create(mappings);
  }

  @Nullable
  @Override
  public PhpPathMapper getPathMapper() {
    return myMapper;
  }

  @Override
  public void onCannotFindLocalPath(@NotNull XCompositeNode node, @NotNull String remoteFilePath, Runnable reloader) {
    // Runs only the case whose credentials type matches this interpreter's connection; the three
    // cases below cover Vagrant, web deployment and SSH.
    mySshConnectionData.switchOnConnectionType(
      CredentialsCase.create(VagrantCredentialsType.getInstance(), credentialsHolder -> {
        // The Vagrant message carries no hyperlink, so the user is not offered the deployment
        // mapping editor here.
        node.setErrorMessage(PhpRemoteSdkBundle.message("remote.interpreter.vagrant.cannot.find.path.mapping", remoteFilePath), null);
      }),
      CredentialsCase.create(WebDeploymentCredentialsType.getInstance(), credentialsHolder -> {
        // The deployment's display name goes into the message so the user knows which deployment's
        // mappings to fix.
        String deployment = mySshConnectionData.getRemoteConnectionPresentableName();
        node.setErrorMessage(PhpRemoteSdkBundle.message("remote.interpreter.deployment.cannot.find.path.mapping", remoteFilePath, deployment) + "\n",
                             new PhpEditDeploymentMappingsHyperlink(myProject, mySshConnectionData, reloader));
      }),
      new CredentialsCase<RemoteCredentialsHolder>() {
        @Override
        public CredentialsType<RemoteCredentialsHolder> getType() {
          return SshCredentialsType.getInstance();
        }

        @Override
        public void process(RemoteCredentialsHolder credentialsHolder) {
          node.setErrorMessage(
            PhpRemoteSdkBundle.message("remote.interpreter.ssh.cannot.find.path.mapping", remoteFilePath) + "\n",
            new PhpEditDeploymentMappingsHyperlink(myProject, mySshConnectionData, reloader));
        }
      });
  }

  @Override
  public void onCannotFindLocalFile(@NotNull XCompositeNode node, @NotNull String remoteFilePath, @NotNull String localPath, Runnable reloader) {
    // The mapping worked but the mapped file is missing, so both paths are reported and no link is
    // offered.
    node.setErrorMessage(PhpBundle.message("debug.process.cannot.find.local.file", remoteFilePath, localPath) + "\n", null);
  }

  @Override
  public void onScriptOutsideProject(@NotNull XCompositeNode node, @NotNull String remoteFilePath,
                                     @NotNull VirtualFile localFile, @NotNull Runnable reloader) {

    // Shown as a warning message with a balloon icon rather than as an error, and without a
    // hyperlink.
    node.setMessage(PhpBundle.message("debug.process.script.outside.project", remoteFilePath), UIUtil.getBalloonWarningIcon(),
                    SimpleTextAttributes.REGULAR_ATTRIBUTES, null);
  }

  /**
   * Inner, non-static class, so that onClick can reassign the enclosing strategy's myMapper.
   */
  class PhpEditDeploymentMappingsHyperlink extends XDebuggerTreeNodeHyperlink {
    private final Project myProject;
    private final PhpSdkAdditionalData mySdkAdditionalData;
    private final Runnable myReloader;

    PhpEditDeploymentMappingsHyperlink(@NotNull Project project, @NotNull PhpSdkAdditionalData data, Runnable reloader) {
      super(PhpRemoteSdkBundle.message("remote.interpreter.deployment.debug.edit.path.mappings"));
      myProject = project;
      mySdkAdditionalData = data;
      myReloader = reloader;
    }

    @NotNull
    @Override
    public SimpleTextAttributes getTextAttributes() {
      return SimpleTextAttributes.LINK_ATTRIBUTES;
    }

    @Override
    public void onClick(final MouseEvent event) {
      final Configurable configurable = new DeploymentConfigurable(myProject);
      // The mapper is rebuilt and the reloader run only when editing reports success.
      boolean ok = PhpUiUtil.editConfigurable(myProject, configurable);

      if (ok) {
        final PhpRemoteInterpreterManager remoteInterpreterManager = PhpRemoteInterpreterManager.getInstance();
        // Without a remote interpreter manager the old mapper stays, but the node is still
        // reloaded.
        if (remoteInterpreterManager != null) {
          // Rebuild the outer strategy's mapper from the edited deployment mappings
          PathMappingSettings newMappings = remoteInterpreterManager.createPathMappings(myProject, mySdkAdditionalData);
          myMapper = new PhpRemotePathMapper(newMappings.getPathMappings());
        }

        myReloader.run();
      }
    }
  }
}
