/*
 * Registers the IDE with a DBGp proxy. It builds a proxy-init request from the project's Xdebug
 * port and the stored proxy IDE key, then turns the proxy's reply into a success or error result
 * for the shared action base.
 */
package com.jetbrains.php.debug.xdebug.proxy;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.debug.PhpProjectDebugConfiguration;
import com.jetbrains.php.debug.xdebug.dbgp.messages.DbgpInputMessage;
import com.jetbrains.php.debug.xdebug.dbgp.messages.ProxyInitRequest;
import com.jetbrains.php.debug.xdebug.dbgp.messages.ProxyInitResponse;

import org.jetbrains.annotations.NotNull;

public class DBGPProxyInitAction extends DBGPProxyActionBase {

  public DBGPProxyInitAction() {
    super(PhpBundle.message("register.ide"), PhpBundle.message("proxy.init"), null);
  }

  @Override
  @NotNull
  protected ProxyInitRequest createOutputMessage(@NotNull final Project project) {
    final DBGPProxySettings.State xdebugProxySettings = DBGPProxySettings.getInstance(project).getState();
    final PhpProjectDebugConfiguration.State debugSettings = PhpProjectDebugConfiguration.getInstance(project).getState();
    // The port comes from the project's Xdebug debug configuration, not from the proxy port in
    // DBGPProxySettings. The IDE key is null when none is stored, because the settings setter
    // turns empty text into null.
    return new ProxyInitRequest(debugSettings.getXDebugDebugPort(), xdebugProxySettings.getIdeKey());
  }

  @NotNull
  @Override
  protected ResponseResult createResponseResult(@NotNull DbgpInputMessage inputMessage) {
    if (inputMessage instanceof ProxyInitResponse) {
      final ProxyInitResponse response = (ProxyInitResponse) inputMessage;
      if (response.isSuccess()) {
        // The key in the success text comes from the proxy's reply, not from local settings. A
        // reply without a key is shown as "unknown".
        final String ideKey = StringUtil.notNullize(response.getIdeKey(), "unknown");
        return ResponseResult.createSuccessResponseResult(PhpBundle.message("dbgp.proxy.ide.register.success", ideKey));
      }
      else {
        return ResponseResult.createErrorResponseResult(response.getErrorMessage());
      }
    }
    else {
      // A reply of any type other than ProxyInitResponse becomes an error result built without a
      // message text.
      return ResponseResult.createErrorResponseResult();
    }
  }
}
