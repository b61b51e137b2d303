/*
 * Blocks a caller until the debug server reports that its connection setup has finished, then
 * turns any reported error into a REST client error balloon. The server calls onInit, which stores
 * the error and releases the semaphore that waitForInitialization waits on, so the two methods
 * share myError and the semaphore.
 */
package com.jetbrains.php.restClient;

import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.httpClient.http.request.run.HttpRequestNotifications;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.concurrency.Semaphore;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.util.connection.PhpProgressAwareInitCallback;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpHttpRequestDebugInitCallback extends PhpProgressAwareInitCallback {

  private static final Logger LOG = Logger.getInstance(PhpHttpRequestDebugInitCallback.class);
  /**
   * Longest wait in waitForInitialization, in milliseconds (30 s).
   */
  private static final int TIMEOUT = 30000;

  /**
   * Starts with one count held, so waitFor blocks until onInit calls up once.
   */
  private final Semaphore mySemaphore = new Semaphore(1);

  @Nls private String myError = null;

  public PhpHttpRequestDebugInitCallback() {
    super(false);
  }

  @Nls
  public void waitForInitialization(@NotNull Project project) {
    try {
      if (LOG.isTraceEnabled()) {
        LOG.trace("Initializing debug connection");
      }

      // The result of the timed wait is not checked, so after 30000 ms with no onInit, myError is
      // still null and no balloon appears.
      mySemaphore.waitFor(TIMEOUT);

      if (LOG.isTraceEnabled()) {
        LOG.trace("Initialized debug connection: " + StringUtil.notNullize(myError, "Succeed"));
      }

      if (StringUtil.isNotEmpty(myError)) {
        showErrorMessage(project, myError);
      }
    }
    catch (ProcessCanceledException e) {
      // Cancelling the wait shows a fixed bundle message in place of any stored error.
      showErrorMessage(project, PhpBundle.message("xdebug.cloud.cannot.register.cloud.id"));
    }
  }

  protected void showErrorMessage(@NotNull Project project, @NotNull @Nls String message) {
    String title = RestClientBundle.message("rest.client.request.execute.notification");
    HttpRequestNotifications.showErrorBalloon(project, title, message);
  }

  @Override
  public void onInit(@Nullable @Nls String error) {
    // Set before up() so the released thread reads this result; null or empty means success.
    myError = error;
    mySemaphore.up();
  }
}
