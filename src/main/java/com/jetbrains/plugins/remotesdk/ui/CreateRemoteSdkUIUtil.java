package com.jetbrains.plugins.remotesdk.ui;

import com.intellij.openapi.project.Project;
import com.intellij.remote.RemoteCancelledException;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.remote.RemoteSdkCredentials;
import com.jetbrains.plugins.remotesdk.RemoteSdkBundle;
import com.jetbrains.plugins.remotesdk.RemoteSdkUtil;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static helpers only; the private constructor keeps it from being instantiated.
 */
public final class CreateRemoteSdkUIUtil {
  private CreateRemoteSdkUIUtil() {
  }

  /**
   * Connects with the credentials of the SDK data the supplier gives and makes its helpers folder; the
   * folder made is handed to the callback. Returns the error, or null when it worked.
   */
  @Nullable
  public static String validateUsingRemoteSdkCredentials(@Nullable Project project,
                                                         @NotNull Supplier<? extends RemoteSdkAdditionalData<?>> supplier,
                                                         @NotNull Consumer<? super String> helpersPathUpdateCallback) {
    try {
      // The supplier is called inside the try, so a failure there is also returned as error text.
      RemoteSdkCredentials credentials = supplier.get().getRemoteSdkCredentials(project, true);
      boolean connected = RemoteSdkUtil.testConnectionAndCreateHelpersPath(
        project, credentials, RemoteSdkBundle.message("connecting.to", credentials.getHost()),
        data -> helpersPathUpdateCallback.accept(data.getHelpersPath()));
      // A connection that reports failure without throwing still gets an error message.
      return connected ? null : RemoteSdkBundle.message("error.text.connection.failed");
    }
    catch (RemoteCancelledException e) {
      // Caught before the general Exception so a cancel gets its own message; swapping the two
      // catches would lose it.
      return RemoteSdkBundle.message("error.text.connection.was.cancelled");
    }
    catch (Exception e) {
      return e.getMessage();
    }
  }

  /**
   * Shows credentials that another configuration (such as a Vagrant machine) supplies: their address goes into both labels
   * and the check runs on a pooled thread. Without credentials the labels are cleared and the status tells so. The
   * validator, when given, runs afterwards so the form can update its state.
   */
  public static void useReferencedCredentials(@Nullable Project project,
                                              @NotNull com.intellij.ui.StatusPanel statusPanel,
                                              @Nullable Runnable validator,
                                              @Nullable com.intellij.remote.RemoteCredentials credentials,
                                              @NotNull javax.swing.JLabel hostLabel,
                                              @NotNull javax.swing.JLabel urlLabel,
                                              @NotNull Runnable check) {
    if (credentials == null) {
      hostLabel.setText("");
      urlLabel.setText("");
      statusPanel.progress("").failed(RemoteSdkBundle.message("error.text.connection.failed"));
    }
    else {
      String address = "ssh://" + credentials.getUserName() + "@" + credentials.getHost() + ":" + credentials.getPort();
      hostLabel.setText(address);
      urlLabel.setText(address);
      // The check runs on a pooled thread, off the EDT; any UI change it makes must be moved back
      // there by the check itself.
      com.intellij.util.concurrency.AppExecutorUtil.getAppExecutorService().execute(check);
    }
    // Runs in both branches on the calling thread, right after the labels change and without
    // waiting for the check.
    if (validator != null) validator.run();
  }
}
