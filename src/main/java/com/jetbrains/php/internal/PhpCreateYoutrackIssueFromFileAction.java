/*
 * Internal action that uploads PHP code to an online snippet service and opens a prefilled
 * new-issue page in the browser, with the snippet link as its description. With several files
 * selected, each file's text is posted concurrently and the links are joined one per line with
 * file names. Otherwise the current editor's whole text is posted synchronously. Each upload is a
 * form-encoded POST, and only a 302 response's Location header is taken as the link. A null entry
 * from a failed upload makes openIssue open nothing.
 */
package com.jetbrains.php.internal;

import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.PlatformUtils;
import com.intellij.util.containers.ContainerUtil;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCreateYoutrackIssueFromFileAction extends AnAction {
  /**
   * openIssue fills the description query parameter by appending the URL-encoded entry to this
   * prefix.
   */
  private static final String PREFIX = "https://youtrack.jetbrains.com/newIssue?project=WI&description=";

  /**
   * A new client is built for each request; it uses HTTP/2 and gives up connecting after five
   * seconds.
   */
  private static HttpClient createClient() {
    return HttpClient.newBuilder()
      .version(HttpClient.Version.HTTP_2)
      .connectTimeout(Duration.ofSeconds(5))
      .build();
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    final VirtualFile[] files = e.getData(CommonDataKeys.VIRTUAL_FILE_ARRAY);
    final Project project = e.getData(CommonDataKeys.PROJECT);
    if (project == null) {
      return;
    }

    // More than one selected file takes the multi-file path. One file or none falls back to the
    // editor text, and without an editor nothing happens.
    if (files != null && files.length > 1) {
      openIssue(composeText(project, files));
    }
    else {
      final Editor editor = e.getData(CommonDataKeys.EDITOR);
      if (editor != null) {
        final Document document = editor.getDocument();

        openIssue(create3v4lEntry(document.getText()));
      }
    }
  }

  protected static void openIssue(@Nullable String entry) {
    if (entry != null) {
      // The entry is encoded as UTF-8 so it survives in the query string, e.g. a line break
      // becomes %0A.
      BrowserUtil.browse(PREFIX + URLEncoder.encode(entry, StandardCharsets.UTF_8));
    }
  }

  private static String composeText(Project project, VirtualFile[] files) {
    // The map is concurrent because the response callbacks run on the client's threads. It is
    // keyed by file name and holds only files whose upload returned a link.
    ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>();

    Collection<CompletableFuture<Void>> futures = new ArrayList<>();
    for (VirtualFile file : files) {
      ContainerUtil.addIfNotNull(futures, getAsyncFuture(project, map, file));
    }

    // Blocks until every request's future has completed, so the map is complete before it is read.
    CompletableFuture.allOf(futures.toArray(CompletableFuture[]::new)).join();

    // Iterating the original array keeps the selection order, and files without a link are
    // dropped. For example, a.php and b.php give two lines, "File a.php: <link>" and "File b.php:
    // <link>", joined by a newline.
    return Arrays.stream(files)
      .map(VirtualFile::getName)
      .map(name -> {
        String ev4lEntry = map.get(name);

        return ev4lEntry != null ? String.format("File %s: %s", name, ev4lEntry) : null;
      })
      .filter(Objects::nonNull)
      .collect(Collectors.joining("\n"));
  }

  @Nullable
  private static CompletableFuture<Void> getAsyncFuture(Project project,
                                                        ConcurrentHashMap<String, String> map,
                                                        VirtualFile file) {
    PsiFile psiFile = PsiManager.getInstance(project).findFile(file);

    // A file with no PSI sends no request; the null it returns is skipped by addIfNotNull.
    if (psiFile == null) {
      return null;
    }

    HttpRequest request = createRequest(psiFile.getText());

    return createClient().sendAsync(request, HttpResponse.BodyHandlers.ofString())
      .thenAccept(response -> {
        var location = getLocation(response);
        if (location != null) {
          map.put(file.getName(), location);
        }
      });
  }

  protected @Nullable static String create3v4lEntry(String text) {
    // Empty text is not uploaded, so no issue page opens.
    if (text.isEmpty()) {
      return null;
    }

    HttpRequest request = createRequest(text);

    try {
      // This send is synchronous and blocks the calling thread until a response arrives or the
      // five-second timeouts expire.
      HttpResponse<String> response = createClient().send(request, HttpResponse.BodyHandlers.ofString());
      var location = getLocation(response);
      if (location == null) return null;

      return location;
    }
    catch (IOException | InterruptedException ex) {
      return null;
    }
  }

  private @Nullable static String getLocation(HttpResponse<String> response) {
    // Only a 302 response with a Location header counts as a created snippet; a 200 or any other
    // status yields null.
    if (response.statusCode() == 302) {
      final Optional<String> location = response.headers().firstValue("Location");
      if (location.isPresent()) {
        return location.get();
      }
    }

    return null;
  }

  private static HttpRequest createRequest(String text) {
    // The body is the single form field code holding the URL-encoded text, which matches the
    // form-urlencoded content type.
    return HttpRequest.newBuilder()
      .uri(URI.create("https://3v4l.org/new"))
      .timeout(Duration.ofSeconds(5))
      .header("Content-Type", "application/x-www-form-urlencoded")
      .POST(HttpRequest.BodyPublishers.ofString("code=" + URLEncoder.encode(text, StandardCharsets.UTF_8)))
      .build();
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    // Shown only in the PHP IDE running in internal mode.
    e.getPresentation().setEnabledAndVisible(PlatformUtils.isPhpStorm() && ApplicationManager.getApplication().isInternal());
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }
}
