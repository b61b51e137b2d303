package com.jetbrains.php.debug.ui;

import com.intellij.openapi.ui.DialogWrapper;
import com.jetbrains.php.PhpBundle;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Dialog about a debugger connection that arrived from a server: its title names the debugger client, its top shows where the
 * connection comes from (server name and port, request URI and the remote script), and subclasses fill the rest with what they
 * ask of the user.
 */
public abstract class PhpIncomingRemoteConnectionDialog extends DialogWrapper {
  protected final String myClientName;
  protected final String myRemoteFilePath;
  protected final String myServerName;
  protected final int myServerPort;
  protected final String myRequestUri;

  protected PhpIncomingRemoteConnectionDialog(@NotNull String clientName, @NotNull String remoteFilePath, @NotNull String serverName,
                                              int serverPort, @NotNull String requestUri) {
    super(true);
    myClientName = clientName;
    myRemoteFilePath = remoteFilePath;
    myServerName = serverName;
    myServerPort = serverPort;
    myRequestUri = requestUri;
    setTitle(PhpBundle.message("debug.incoming.connection.title", clientName));
  }

  @Nullable
  @Override
  protected JComponent createNorthPanel() {
    JPanel panel = new JPanel(new GridLayout(0, 1));
    panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
    panel.add(new JLabel(PhpBundle.message("debug.incoming.connection.server", myServerName, String.valueOf(myServerPort))));
    panel.add(new JLabel(PhpBundle.message("debug.incoming.connection.request", myRequestUri)));
    panel.add(new JLabel(PhpBundle.message("debug.incoming.connection.file", myRemoteFilePath)));
    return panel;
  }

  @Override
  protected JComponent createCenterPanel() {
    return $$$getRootComponent$$$();
  }

  /** The panel of the subclass's form, shown under the connection's description. */
  public abstract JComponent $$$getRootComponent$$$();
}
