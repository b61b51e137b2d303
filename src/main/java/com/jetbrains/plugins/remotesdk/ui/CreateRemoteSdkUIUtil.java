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
      RemoteSdkCredentials credentials = supplier.get().getRemoteSdkCredentials(project, true);
      boolean connected = RemoteSdkUtil.testConnectionAndCreateHelpersPath(
        project, credentials, RemoteSdkBundle.message("connecting.to", credentials.getHost()),
        data -> helpersPathUpdateCallback.accept(data.getHelpersPath()));
      return connected ? null : RemoteSdkBundle.message("error.text.connection.failed");
    }
    catch (RemoteCancelledException e) {
      return RemoteSdkBundle.message("error.text.connection.was.cancelled");
    }
    catch (Exception e) {
      return e.getMessage();
    }
  }
}
