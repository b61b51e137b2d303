// Stand-in for the HTTP client plug-in's HttpRequestDebugger: starts a debug session for an HTTP request before it is sent.
package com.intellij.httpClient.http.request.debug;

import com.intellij.execution.ExecutionException;
import com.intellij.httpClient.execution.RestClientRequest;
import com.intellij.httpClient.http.request.run.HttpClientRequestProcessHandler;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public interface HttpRequestDebugger {
  ExtensionPointName<HttpRequestDebugger> EP_NAME = ExtensionPointName.create("com.intellij.httpClient.requestDebugger");

  /** The name the run offers the debugger under. */
  String getPresentableName();

  /** Starts the session; may change the request (for example add the cookie that names the session) before the handler sends it. */
  void startDebugSession(@NotNull Project project, @NotNull RestClientRequest request, @NotNull String hostName,
                         @NotNull HttpClientRequestProcessHandler executeProcessHandler) throws ExecutionException;
}
