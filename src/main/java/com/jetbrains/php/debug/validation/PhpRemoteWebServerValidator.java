package com.jetbrains.php.debug.validation;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpInfoValidationMessage;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Validates a deployment server: the validation script is created in the local folder, copied to the folder the
 * project's path mappings deploy that folder to, and requested under the server's web address.
 */
public class PhpRemoteWebServerValidator extends PhpWebServerValidator {
  @NotNull private final Deployable myDeployable;

  public PhpRemoteWebServerValidator(@NotNull Project project, @NotNull Deployable deployable, @NotNull JComponent parent) {
    super(project);
    myDeployable = deployable;
  }

  @Override
  protected @NotNull PhpInfoValidationMessage getMessageForNotAFileException(@NotNull String url, @NotNull String webPath,
                                                                             @Nullable String errorMessage) {
    return PhpInfoValidationMessage.failed(PhpBundle.message("validation.script.will.be.created.locally.and.deployed.to.the.remote.server"),
                                           PhpBundle.message("caused.by.0", errorMessage));
  }

  @Override
  protected @Nullable @NlsContexts.Label String validateWebServerConfiguration(@NotNull VirtualFile baseDir,
                                                                               @NotNull JComponent parentComponent) {
    WebServerConfig server = myDeployable.getServer();
    // Without a URL there is no web address to request the script under.
    if (server == null || StringUtil.isEmpty(server.getUrl())) {
      return PhpBundle.message("php.web.server.validation.failed.to.find.web.path");
    }
    // The script is written with plain file operations under the root folder, so only access types
    // that are not protocol-based can take it.
    if (server.getFileTransferConfig().getAccessType().isProtocolBased()) {
      return PhpBundle.message("target.directory.for.validation.script.is.not.public");
    }
    return null;
  }

  /** The deploy path of the local folder under the mapping that holds it, or null when no mapping does. */
  private @Nullable String getDeployPath(@NotNull VirtualFile baseDir) {
    WebServerConfig server = myDeployable.getServer();
    if (server == null) return null;
    List<DeploymentPathMapping> mappings = PublishConfig.getInstance(myProject).getPathMappings(server.getId());
    for (DeploymentPathMapping mapping : mappings) {
      // The first mapping whose local path holds the folder wins, so the order of the mappings
      // decides between overlapping ones.
      String remainder = DeploymentPathUtils.getPathRemainder(mapping.getLocalPath(), baseDir.getPath(), false);
      if (remainder != null) return DeploymentPathUtils.join(mapping.getDeployPath(), remainder, '/');
    }
    return null;
  }

  @Override
  protected String getWebPathToValidationDir(@NotNull VirtualFile baseDir) {
    WebServerConfig server = myDeployable.getServer();
    String deployPath = getDeployPath(baseDir);
    // Null when there is no server or no mapping covers the folder; uploadScript reports that
    // case.
    if (server == null || deployPath == null) return null;
    return DeploymentPathUtils.join(server.getUrl(), deployPath, '/');
  }

  @Override
  protected boolean uploadScript(@NotNull VirtualFile baseDir,
                                 @NotNull Ref<WebServerConfig.RemotePath> script,
                                 @NotNull List<PhpInfoValidationMessage> messages) {
    // The local script must exist first; when the base step fails, nothing is copied.
    if (!super.uploadScript(baseDir, script, messages)) return false;
    WebServerConfig server = myDeployable.getServer();
    String deployPath = getDeployPath(baseDir);
    if (server == null || deployPath == null) {
      messages.add(PhpInfoValidationMessage.failed(PhpBundle.message("php.web.server.validation.failed.to.map.deployment.folder.to.web"), null));
      return false;
    }
    // The deploy path is resolved under the server's root folder, and the script keeps its file
    // name.
    Path target = Path.of(server.getFileTransferConfig().getRootFolder(), deployPath, SCRIPT_FILE);
    try {
      // Missing folders on the way are created, so a deploy path not yet present on disk still
      // works.
      Files.createDirectories(target.getParent());
      Files.writeString(target, getLauncherText());
      // The reference now names the copy, so cleanup, the base cleanup included, gets this path.
      script.set(new WebServerConfig.RemotePath(target.toString()));
      return true;
    }
    catch (IOException e) {
      messages.add(PhpInfoValidationMessage.failed(StringUtil.notNullize(getMessage(e, false)), null));
      return false;
    }
  }

  @Override
  protected void cleanup(@NotNull VirtualFile baseDir, @NotNull Ref<WebServerConfig.RemotePath> script) {
    super.cleanup(baseDir, script);
    // Null when the upload failed before the copy was written; there is nothing to delete then.
    if (!script.isNull()) {
      try {
        Files.deleteIfExists(Path.of(script.get().path));
      }
      catch (IOException ignored) {
        // the deployed copy stays; it is overwritten by the next validation
      }
    }
  }
}
