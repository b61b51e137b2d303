// Stand-in for the IDE platform's ProtocolHandler extension: handles "scheme://query" links passed to the IDE.
package com.intellij.ide;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.progress.ProgressIndicator;

import java.util.concurrent.CompletableFuture;

public interface ProtocolHandler {
  ExtensionPointName<ProtocolHandler> EP_NAME = ExtensionPointName.create("com.intellij.protocolHandler");

  String getScheme();

  CompletableFuture<CliResult> process(String query, ProgressIndicator indicator);
}
