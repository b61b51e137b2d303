/*
 * Asynchronously supplies remote SDK credentials, fetched from the interpreter's additional data
 * for the given project. On failure the consumer is not called; the error is shown in a dialog and
 * logged instead.
 */
package com.jetbrains.php.remote;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.remote.RemoteCredentials;
import com.intellij.util.AsyncProducer;
import com.intellij.util.Consumer;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpRemoteCredentialsProducer implements AsyncProducer<RemoteCredentials> {
  private static final Logger LOG = Logger.getInstance(PhpRemoteCredentialsProducer.class);
  private final Project myProject;
  private final PhpRemoteSdkAdditionalData myData;

  public PhpRemoteCredentialsProducer(@Nullable Project project, @NotNull PhpRemoteSdkAdditionalData data) {
    myProject = project;
    myData = data;
  }

  @Override
  public void produce(@NotNull Consumer<? super RemoteCredentials> consumer) {
    try {
      // The project may be null here, since the constructor accepts a null project.
      consumer.consume(myData.getRemoteSdkCredentials(myProject, false));
    }
    catch (InterruptedException | ExecutionException e) {
      // On failure the consumer receives nothing, so whatever waits on it gets no value; the user
      // sees the exception's message instead.
      String title = PhpRemoteSdkBundle.message("remote.interpreter.fail.to.eval.credentials.title");
      Messages.showMessageDialog(myProject, e.getMessage(), title, Messages.getErrorIcon());
      LOG.warn(e);
    }
  }
}
