// Stand-in for the HTTP client plug-in's HttpClientRequestProcessHandler: sends an HTTP request when started and prints the response.
package com.intellij.httpClient.http.request.run;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.httpClient.execution.RestClientRequest;
import com.intellij.openapi.util.Pair;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.OutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Base64;
import java.util.StringJoiner;
import java.util.concurrent.CompletableFuture;

public class HttpClientRequestProcessHandler extends ProcessHandler {
  private final RestClientRequest myRequest;
  private volatile CompletableFuture<HttpResponse<String>> myResponse;

  public HttpClientRequestProcessHandler(@NotNull RestClientRequest request) {
    myRequest = request;
  }

  public @NotNull RestClientRequest getRequest() { return myRequest; }

  /** Sends the request (with its headers, Basic credentials and cookies) and prints the status line, headers and body. */
  @Override
  public void startNotify() {
    super.startNotify();
    HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(myRequest.getURL()));
    for (Pair<String, String> header : myRequest.headers) builder.header(header.first, header.second);
    if (myRequest.authData != null && "Basic".equals(myRequest.authData.getScheme())) {
      String credentials = myRequest.authData.getUsername() + ":" + myRequest.authData.getPassword();
      builder.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes()));
    }
    if (!myRequest.biscuits.isEmpty()) {
      StringJoiner cookies = new StringJoiner("; ");
      for (RestClientRequest.Biscuit biscuit : myRequest.biscuits) cookies.add(biscuit.getName() + "=" + biscuit.getValue());
      builder.header("Cookie", cookies.toString());
    }
    String body = myRequest.textToSend;
    builder.method(myRequest.httpMethod, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
    myResponse = HttpClient.newHttpClient().sendAsync(builder.build(), HttpResponse.BodyHandlers.ofString());
    myResponse.whenComplete((response, error) -> {
      if (error != null) {
        notifyTextAvailable(error.getMessage() + "\n", ProcessOutputTypes.STDERR);
        notifyProcessTerminated(1);
        return;
      }
      StringBuilder text = new StringBuilder(myRequest.httpMethod + " " + myRequest.getURL() + "\n\nHTTP " + response.statusCode() + "\n");
      response.headers().map().forEach((name, values) -> values.forEach(value -> text.append(name).append(": ").append(value).append('\n')));
      text.append('\n').append(response.body()).append('\n');
      notifyTextAvailable(text.toString(), ProcessOutputTypes.STDOUT);
      notifyProcessTerminated(0);
    });
  }

  @Override
  protected void destroyProcessImpl() {
    CompletableFuture<HttpResponse<String>> response = myResponse;
    if (response != null) response.cancel(true);
    notifyProcessTerminated(1);
  }

  @Override
  protected void detachProcessImpl() { notifyProcessDetached(); }

  @Override
  public boolean detachIsDefault() { return false; }

  @Override
  public @Nullable OutputStream getProcessInput() { return null; }
}
