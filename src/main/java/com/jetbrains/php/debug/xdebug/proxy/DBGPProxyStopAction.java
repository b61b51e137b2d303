/*
 * Cancels the IDE's registration with a DBGp proxy. It sends the stored IDE key in a proxy-stop
 * request and maps the reply to a success or error result.
 */
package com.jetbrains.php.debug.xdebug.proxy;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.debug.xdebug.dbgp.messages.DbgpInputMessage;
import com.jetbrains.php.debug.xdebug.dbgp.messages.ProxyStopRequest;
import com.jetbrains.php.debug.xdebug.dbgp.messages.ProxyStopResponse;

import org.jetbrains.annotations.NotNull;

public class DBGPProxyStopAction extends DBGPProxyActionBase {

  public DBGPProxyStopAction() {
    super(PhpBundle.message("cancel.ide.registration"), PhpBundle.message("proxy.stop"), null);
  }

  @NotNull
  @Override
  protected ProxyStopRequest createOutputMessage(@NotNull Project project) {
    // This is the same stored key that DBGPProxyInitAction sends. While the settings are
    // unchanged, stop names the key that init registered. It may be null if no key is set.
    return new ProxyStopRequest(DBGPProxySettings.getInstance(project).getState().getIdeKey());
  }

  @NotNull
  @Override
  protected ResponseResult createResponseResult(@NotNull DbgpInputMessage inputMessage) {
    if (inputMessage instanceof ProxyStopResponse) {
      final ProxyStopResponse response = (ProxyStopResponse) inputMessage;
      if (response.isSuccess()) {
        return ResponseResult.createSuccessResponseResult(PhpBundle.message("dbgp.proxy.ide.unregister.success"));
      }
      else {
        return ResponseResult.createErrorResponseResult(response.getErrorMessage());
      }
    }
    else {
      // A reply of any type other than ProxyStopResponse becomes an error result without message
      // text.
      return ResponseResult.createErrorResponseResult();
    }
  }
}
