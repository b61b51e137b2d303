// Stand-in for the IDE platform's NonBlockingReadAction: a read computation run on a background executor, its result handed to the event thread.
package com.intellij.openapi.application;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

public final class NonBlockingReadAction<T> {
  private final Callable<? extends T> myComputation;
  private Project mySmartProject;
  private Disposable myExpireWith;
  private ModalityState myModality;
  private Consumer<? super T> myUiConsumer;

  NonBlockingReadAction(@NotNull Callable<? extends T> computation) { myComputation = computation; }

  public @NotNull NonBlockingReadAction<T> inSmartMode(@NotNull Project project) {
    mySmartProject = project;
    return this;
  }

  public @NotNull NonBlockingReadAction<T> expireWith(@NotNull Disposable parent) {
    myExpireWith = parent;
    return this;
  }

  public @NotNull NonBlockingReadAction<T> finishOnUiThread(@NotNull ModalityState modality, @NotNull Consumer<? super T> uiConsumer) {
    myModality = modality;
    myUiConsumer = uiConsumer;
    return this;
  }

  private boolean isExpired() {
    return myExpireWith != null && Disposer.isDisposed(myExpireWith) || mySmartProject != null && mySmartProject.isDisposed();
  }

  /** Runs the computation on the executor (once the project's indexes are ready); the promise gets its result. */
  public @NotNull Promise<T> submit(@NotNull Executor executor) {
    AsyncPromise<T> promise = new AsyncPromise<>();
    Runnable run = () -> executor.execute(() -> {
      if (isExpired()) {
        promise.setError(new java.util.concurrent.CancellationException("expired"));
        return;
      }
      try {
        // This is a plain read action: unlike in the platform, a write action does not cancel and
        // restart the computation.
        T result = ApplicationManager.getApplication().runReadAction((com.intellij.openapi.util.ThrowableComputable<T, Exception>)myComputation::call);
        if (myUiConsumer != null) {
          ApplicationManager.getApplication().invokeLater(() -> {
            if (!isExpired()) myUiConsumer.accept(result);
          }, myModality);
        }
        promise.setResult(result);
      }
      catch (Throwable t) {
        promise.setError(t);
      }
    });
    if (mySmartProject != null) DumbService.getInstance(mySmartProject).runWhenSmart(run);
    else run.run();
    return promise;
  }

  public T executeSynchronously() throws Exception {
    return ApplicationManager.getApplication().runReadAction((com.intellij.openapi.util.ThrowableComputable<T, Exception>)myComputation::call);
  }
}
