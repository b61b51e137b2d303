package com.jetbrains.php.debug.ui;

import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.php.config.servers.PhpServer;
import com.jetbrains.php.util.pathmapper.PhpPathMapper;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks which local file a remote script the debugger stopped in is, and adds the path mapping that follows to the server: the
 * folders above the common end of both paths are mapped onto each other ("/var/www/app/index.php" and
 * "/home/me/app/index.php" map "/var/www" to "/home/me").
 */
public class PhpMappingAdvancedResolveDialog extends DialogWrapper {
  private final String myRemoteFilePath;
  private final PhpServer myServer;
  private final TextFieldWithBrowseButton myLocalFileField = new TextFieldWithBrowseButton();

  public PhpMappingAdvancedResolveDialog(@NotNull Project project, @NotNull String remoteFilePath, @NotNull PhpServer server) {
    super(project);
    // The converted path, not the argument as given, is what the label shows and what
    // createMapping gets as the remote side.
    myRemoteFilePath = PhpPathMapper.urlToPath(remoteFilePath);
    myServer = server;
    myLocalFileField.addBrowseFolderListener(null, null, project, FileChooserDescriptorFactory.createSingleFileNoJarsDescriptor());
    setTitle("Resolve Path Mappings of " + server.getName());
    init();
  }

  @Nullable
  @Override
  protected JComponent createCenterPanel() {
    JPanel panel = new JPanel(new BorderLayout(0, 5));
    panel.add(new JLabel("Local file of " + myRemoteFilePath + ":"), BorderLayout.NORTH);
    panel.add(myLocalFileField, BorderLayout.CENTER);
    return panel;
  }

  public void setLocalFilePath(@NotNull String path) {
    myLocalFileField.setText(path);
  }

  @Nullable
  @Override
  protected ValidationInfo doValidate() {
    String local = myLocalFileField.getText().trim();
    // OK stays blocked until the field names an existing regular file, so doOKAction never reads
    // an empty or missing path here.
    if (local.isEmpty() || !new File(local).isFile()) {
      return new ValidationInfo("Choose the local file of the remote script", myLocalFileField);
    }
    return null;
  }

  /**
   * The local and remote roots that map the two paths onto each other: the folders above their common end. Null when the file
   * names differ, so that no common end exists.
   */
  @Nullable
  public static PathMappingSettings.PathMapping createMapping(@NotNull String localPath, @NotNull String remotePath) {
    // Backslashes become slashes so a Windows local path and a remote path compare segment by
    // segment; the roots returned use slashes too.
    String local = localPath.replace('\\', '/');
    String remote = remotePath.replace('\\', '/');
    String[] common = PhpPathMapper.intersectFromEnd(local, remote, true);
    if (common.length == 0) return null;
    int commonLength = PhpPathMapper.createFilePath(common).length();
    // Math.max keeps the substring end from going negative when the joined common part is longer
    // than the path itself.
    String localRoot = local.substring(0, Math.max(0, local.length() - commonLength));
    String remoteRoot = remote.substring(0, Math.max(0, remote.length() - commonLength));
    return new PathMappingSettings.PathMapping(trimSlash(localRoot), trimSlash(remoteRoot));
  }

  @NotNull
  private static String trimSlash(@NotNull String path) {
    // A lone "/" is kept so a root at the top of the file system is not emptied; "/var/www/"
    // becomes "/var/www".
    return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
  }

  @Override
  protected void doOKAction() {
    PathMappingSettings.PathMapping mapping = createMapping(myLocalFileField.getText().trim(), myRemoteFilePath);
    if (mapping != null) {
      List<PathMappingSettings.PathMapping> mappings = new ArrayList<>(myServer.getMappings());
      // At most one mapping per remote root: the new one replaces any with the same remote root,
      // whatever its local root.
      mappings.removeIf(existing -> existing.getRemoteRoot().equals(mapping.getRemoteRoot()));
      mappings.add(mapping);
      myServer.setMappings(mappings);
      // Path mappings are switched on only when a mapping was added; when the file names differ OK
      // closes with the server unchanged.
      myServer.setUsePathMappings(true);
    }
    super.doOKAction();
  }
}
