// Stand-in for the IDE platform's RemoteSdkCredentialsProducer: hands out the credentials of a remote SDK, at once or to a consumer.
package com.intellij.remote;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.project.Project;
import com.intellij.util.Consumer;
import org.jetbrains.annotations.Nullable;

public interface RemoteSdkCredentialsProducer<T extends RemoteSdkCredentials> {
  T getRemoteSdkCredentials() throws InterruptedException, ExecutionException;

  T getRemoteSdkCredentials(boolean allowSynchronousInteraction) throws InterruptedException, ExecutionException;

  T getRemoteSdkCredentials(@Nullable Project project, boolean allowSynchronousInteraction) throws InterruptedException, ExecutionException;

  void produceRemoteSdkCredentials(Consumer<? super T> consumer);

  void produceRemoteSdkCredentials(boolean allowSynchronousInteraction, Consumer<? super T> consumer);

  void produceRemoteSdkCredentials(@Nullable Project project, boolean allowSynchronousInteraction, Consumer<? super T> consumer);
}
