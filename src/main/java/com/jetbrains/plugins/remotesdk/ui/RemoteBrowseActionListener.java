package com.jetbrains.plugins.remotesdk.ui;

import com.intellij.openapi.util.NlsContexts;
import com.intellij.remote.RemoteCredentials;
import com.intellij.util.AsyncProducer;
import com.jetbrains.plugins.remotesdk.RemoteSdkUtil;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.ui.ServerBrowserDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;

/**
 * Browses the host of the produced credentials and puts the chosen path into the text field.
 */
public class RemoteBrowseActionListener implements ActionListener {
  private final JTextField myTextField;
  private final String myTitle;
  private final AsyncProducer<RemoteCredentials> myCredentialsProducer;
  /**
   * False by default, so both files and folders can be chosen until withFoldersOnly is called.
   */
  private boolean myFoldersOnly;

  public RemoteBrowseActionListener(@NotNull JTextField textField,
                                    @NotNull @NlsContexts.DialogTitle String title,
                                    @NotNull AsyncProducer<RemoteCredentials> credentialsProducer) {
    myTextField = textField;
    myTitle = title;
    myCredentialsProducer = credentialsProducer;
  }

  @NotNull
  public RemoteBrowseActionListener withFoldersOnly(boolean foldersOnly) {
    myFoldersOnly = foldersOnly;
    return this;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // The credentials may arrive later; the browser opens only when the producer hands them over.
    myCredentialsProducer.produce(credentials -> {
      ServerBrowserDialog dialog =
        RemoteSdkUtil.showBrowseRemoteDialog(myTitle, myTextField, myFoldersOnly, RemoteSdkUtil.createDeployable(credentials));
      // A cancelled dialog or no chosen path leaves the field unchanged.
      WebServerConfig.RemotePath path = dialog.isOK() ? dialog.getPath() : null;
      if (path != null) {
        myTextField.setText(path.path);
      }
    });
  }
}
