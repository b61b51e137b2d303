// Stand-in for the web deployment plug-in's PublishActionUtil: the upload operations for local files through the server's path mappings.
package com.jetbrains.plugins.webDeployment.actions;

import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.ExecutionContext;
import com.jetbrains.plugins.webDeployment.TransferOperation;
import com.jetbrains.plugins.webDeployment.TransferTask;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public final class PublishActionUtil {
  private PublishActionUtil() { }

  /** One copy for each file under the given ones (excluded names skipped) to where the mapping of its nearest local root sends it. */
  public static @NotNull TransferTask.ListBased.ResultWithErrors scanFiles(@NotNull ExecutionContext context, @NotNull Collection<VirtualFile> files)
    throws FileSystemException {
    TransferTask.ListBased.ResultWithErrors result = new TransferTask.ListBased.ResultWithErrors();
    PublishConfig config = context.getConfig();
    for (VirtualFile file : files) {
      if (file == null) continue;
      scan(context, config, file, result);
    }
    return result;
  }

  private static void scan(ExecutionContext context, PublishConfig config, VirtualFile file, TransferTask.ListBased.ResultWithErrors result)
    throws FileSystemException {
    if (config.isExcludedName(file.getName())) return;
    if (file.isDirectory()) {
      for (VirtualFile child : file.getChildren()) scan(context, config, child, result);
      return;
    }
    DeploymentPathMapping best = null;
    String bestRemainder = null;
    for (DeploymentPathMapping mapping : config.getPathMappings(context.getServer().getId())) {
      String remainder = DeploymentPathUtils.getPathRemainder(mapping.getLocalPath(), file.getPath(), false);
      if (remainder != null && (best == null || mapping.getLocalPath().length() > best.getLocalPath().length())) {
        best = mapping;
        bestRemainder = remainder;
      }
    }
    if (best == null) {
      result.errors.add("No path mapping for " + file.getPath());
      return;
    }
    String remotePath = DeploymentPathUtils.join(best.getDeployPath(), bestRemainder, '/');
    result.operations.add(new TransferOperation.Copy(DeploymentPathUtils.getLocalFile(file.getPath()),
                                                     context.findRemoteFile(new WebServerConfig.RemotePath(remotePath), false)));
  }
}
