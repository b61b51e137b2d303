/*
 * Editor action that turns a Guzzle HTTP call in PHP code into an entry of an HTTP request scratch
 * file and opens it. Inside one read action it reads the stored element's parent call, picks an
 * extractor through GuzzleRequestMatchers and derives the scratch file name. Then, in a single
 * undoable write command, it finds or creates the scratch file and reuses a request block equal to
 * the extracted request, or appends a new block. Finally it navigates to that block. A failure at
 * any step ends with an error balloon instead of an exception.
 */
package com.jetbrains.php.restClient.guzzle;

import com.intellij.httpClient.execution.RestClientRequest;
import com.intellij.httpClient.http.request.HttpRequestFileType;
import com.intellij.httpClient.http.request.HttpRequestLanguage;
import com.intellij.httpClient.http.request.HttpRequestPsiConverter;
import com.intellij.httpClient.http.request.HttpRequestPsiFile;
import com.intellij.httpClient.http.request.HttpRequestPsiUtils;
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.httpClient.http.request.psi.HttpRequestBlock;
import com.intellij.httpClient.http.request.run.HttpRequestValidationException;
import com.intellij.ide.scratch.ScratchFileService;
import com.intellij.ide.scratch.ScratchRootType;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.command.UndoConfirmationPolicy;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.ui.UIBundle;
import com.intellij.util.ObjectUtils;
import com.intellij.util.PathUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.refactoring.PhpNameUtil;
import com.jetbrains.php.restClient.guzzle.extractors.GuzzleRequestExtractor;

import java.io.IOException;
import java.util.HashSet;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

class GuzzleGenerateHttpRequestAction extends AnAction {
  /**
   * One balloon group shared by every error message this action shows.
   */
  private static final NotificationGroup GUZZLE_NOTIFICATION_GROUP =
    NotificationGroup.balloonGroup("Guzzle", PhpBundle.message("guzzle.name"));

  /**
   * A smart pointer keeps the element reachable across reparsing between creating the action and
   * running it. When the element has been invalidated, getElement returns null and actionPerformed
   * reports that it could not extract the request.
   */
  @NotNull
  private final SmartPsiElementPointer<PsiElement> myElement;
  /**
   * Null when the action is built with the main constructor. The name is then taken from the PHP
   * file, and only the test constructor sets it.
   */
  @Nullable
  private String myFileName;

  GuzzleGenerateHttpRequestAction(@NotNull PsiElement element) {
    myElement = SmartPointerManager.getInstance(element.getProject()).createSmartPsiElementPointer(element);
  }

  @TestOnly
  GuzzleGenerateHttpRequestAction(@NotNull PsiElement element, @NotNull String fileName) {
    myElement = SmartPointerManager.getInstance(element.getProject()).createSmartPsiElementPointer(element);
    myFileName = fileName;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getData(CommonDataKeys.PROJECT);
    if (project == null) {
      return;
    }

    // The PSI reads run under one read action; the write command below runs after it, outside the
    // read action.
    RestClientRequest[] request = new RestClientRequest[1];
    // One-element arrays carry the results out of the lambda. If request[0] is still null
    // afterwards, the read step failed and has already shown its notification.
    String[] requestFileName = new String[1];
    ReadAction.run(() -> {
      PsiElement element = myElement.getElement();
      if (element == null) {
        showNotification(project, PhpBundle.message("guzzle.unable.to.extract.request.parameters"));
        return;
      }

      RestClientRequest restClientRequest = extractRequest(element);
      if (restClientRequest == null) {
        showNotification(project, PhpBundle.message("guzzle.unable.to.extract.request.parameters"));

        return;
      }
      request[0] = restClientRequest;

      String fileName;
      if (myFileName != null) {
        fileName = myFileName;
      }
      else {
        // For example, a PHP file named api.php yields api. createOrFindHttpRequest then adds the
        // HTTP request file type's default extension, so all calls from one PHP file share one
        // scratch file.
        fileName = PhpNameUtil.getNameWithoutExtension(element.getContainingFile().getName());
      }
      requestFileName[0] = fileName;
    });
    if (request[0] == null) {
      return;
    }

    // The write command runs only after the read action has finished, using plain values copied
    // out of it rather than PSI elements.
    HttpRequest httpRequest = createOrFindHttpRequest(project, requestFileName[0], request[0]);
    if (httpRequest != null) {
      httpRequest.navigate(true);
    }
  }

  private static void showNotification(@NotNull Project project, @NotNull @NlsContexts.NotificationContent String message) {
    Notifications.Bus.notify(GUZZLE_NOTIFICATION_GROUP.createNotification(message, NotificationType.ERROR), project);
  }

  @Nullable
  private static RestClientRequest extractRequest(@NotNull PsiElement element) {
    // The stored element must be a direct child of a method call. Any other parent means no
    // request can be extracted.
    MethodReference methodReference = ObjectUtils.tryCast(element.getParent(), MethodReference.class);
    if (methodReference == null) {
      return null;
    }

    // A null extractor means the call matched none of the known Guzzle client methods.
    GuzzleRequestExtractor extractor = GuzzleRequestMatchers.findRequestExtractor(methodReference);
    if (extractor == null) return null;

    return extractor.extractRequest(methodReference);
  }

  @Nullable
  private static HttpRequest createOrFindHttpRequest(@NotNull Project project,
                                                     @NotNull String fileName,
                                                     @NotNull RestClientRequest restClientRequest) {
    String scratchFileName = PathUtil.makeFileName(fileName, HttpRequestFileType.INSTANCE.getDefaultExtension());
    // All file creation and document edits form one named command with global undo, so they can be
    // reverted from any editor after a confirmation prompt. The command is not recorded against
    // the active document.
    return WriteCommandAction
      .writeCommandAction(project)
      .withName(PhpBundle.message("guzzle.open.http.request"))
      .withGlobalUndo()
      .withUndoConfirmationPolicy(UndoConfirmationPolicy.REQUEST_CONFIRMATION)
      .shouldRecordActionForActiveDocument(false)
      .compute(() -> {
        VirtualFile file = createOrFindScratchFile(scratchFileName);
        if (file == null) {
          showNotification(project, UIBundle.message("create.new.file.could.not.create.file.error.message", scratchFileName));
          return null;
        }

        if (!file.isWritable()) {
          showNotification(project, PhpBundle.message("guzzle.unable.to.add.new.request.to.file", scratchFileName));
          return null;
        }

        // The scratch file was mapped to the HTTP request language in createOrFindScratchFile.
        // Even so, its PSI may not be an HTTP request file, and in that case nothing is written.
        PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
        if (!(psiFile instanceof HttpRequestPsiFile)) {
          showNotification(project, PhpBundle.message("guzzle.invalid.http.request.file", scratchFileName));
          return null;
        }

        HttpRequestBlock[] requestBlocks = HttpRequestPsiUtils.getRequestBlocks(psiFile);
        // Reusing an equal existing request lets the action run repeatedly on the same call
        // without appending duplicate blocks.
        HttpRequest request = findRequest(project, restClientRequest, requestBlocks);
        if (request != null) {
          return request;
        }

        request = addRequestToFile(project, restClientRequest, psiFile, requestBlocks);
        if (request == null) {
          showNotification(project, PhpBundle.message("guzzle.unable.to.add.new.request.to.file", scratchFileName));
          return null;
        }

        return request;
      });
  }

  /**
   * Appends the request as text to the end of the document, commits it, and returns the request of
   * the last block after reparsing. It returns null if the file has no document or no block is
   * found after the commit.
   */
  @Nullable
  private static HttpRequest addRequestToFile(@NotNull Project project,
                                              @NotNull RestClientRequest restClientRequest,
                                              @NotNull PsiFile psiFile,
                                              HttpRequestBlock @NotNull [] requestBlocks) {
    PsiDocumentManager documentManager = PsiDocumentManager.getInstance(project);
    Document document = documentManager.getDocument(psiFile);
    if (document == null) {
      return null;
    }

    if (requestBlocks.length > 0) {
      HttpRequestBlock lastRequestBlock = requestBlocks[requestBlocks.length - 1];
      // A negative offset means the last block has no following separator. One is then inserted
      // right after that block so the new request becomes a block of its own.
      int separatorStartOffset = HttpRequestPsiUtils.getNextSeparatorStartOffset(lastRequestBlock);
      if (separatorStartOffset < 0) {
        int requestEndOffset = lastRequestBlock.getTextRange().getEndOffset();
        document.insertString(requestEndOffset, "\n\n" + HttpRequestPsiConverter.getSeparator() + "\n\n");
      }
    }

    int textLength = document.getTextLength();
    // If the text does not end with a newline, two are added so the new request starts after a
    // blank line. For example, text ending in "GET x" gets "\n\n" appended. An empty document gets
    // nothing.
    if (textLength > 0 && !document.getText(new TextRange(textLength - 1, textLength)).equals("\n")) {
      document.insertString(textLength, "\n\n");
    }

    // The end offset is read again because the inserts above may have lengthened the document.
    document.insertString(document.getTextLength(), HttpRequestPsiConverter.toPsiHttpRequest(restClientRequest));
    // The commit is needed so the PSI reflects the inserted text before the request blocks are
    // read again.
    documentManager.commitDocument(document);

    requestBlocks = HttpRequestPsiUtils.getRequestBlocks(psiFile);
    if (requestBlocks.length == 0) return null;

    // The appended text is the last thing in the document, so its request is expected in the last
    // block.
    return requestBlocks[requestBlocks.length - 1].getRequest();
  }

  @Nullable
  private static VirtualFile createOrFindScratchFile(@NotNull String scratchFileName) {
    try {
      ScratchFileService service = ScratchFileService.getInstance();
      // The file is created if it does not exist. If creation or lookup fails with IOException,
      // the method returns null.
      VirtualFile scratchFile = service.findFile(ScratchRootType.getInstance(), scratchFileName, ScratchFileService.Option.create_if_missing);
      // The language mapping is set every time, for existing scratch files as well as new ones.
      service.getScratchesMapping().setMapping(scratchFile, HttpRequestLanguage.INSTANCE);

      return scratchFile;
    }
    catch (IOException ex) {
      return null;
    }
  }

  @Nullable
  private static HttpRequest findRequest(
    @NotNull Project project,
    @NotNull RestClientRequest requestToFind,
    HttpRequestBlock @NotNull [] requestBlocks
  ) {
    for (HttpRequestBlock block : requestBlocks) {
      HttpRequest request = block.getRequest();
      try {
        // Variables are substituted with the project's default substitutor, so a block written
        // with variables can still equal a request extracted with literal values.
        RestClientRequest clientRequest = HttpRequestPsiConverter.toRestClientRequest(request, HttpRequestVariableSubstitutor.getDefault(project));
        if (!isEquals(requestToFind, clientRequest)) continue;

        return request;
      }
      catch (HttpRequestValidationException ignored) {
      }
    }

    return null;
  }

  /**
   * Compares the two requests field by field. Headers are compared as sets, so their order and
   * repeated entries do not matter. The bodies go through nullize, so an empty body and a null
   * body count as equal.
   */
  private static boolean isEquals(@NotNull RestClientRequest requestToFind, @NotNull RestClientRequest clientRequest) {
    if (!Objects.equals(requestToFind.httpMethod, clientRequest.httpMethod)) return false;
    if (!Objects.equals(requestToFind.getURL(), clientRequest.getURL())) return false;
    if (!Objects.equals(requestToFind.authData, clientRequest.authData)) return false;
    if (!new HashSet<>(requestToFind.headers).equals(new HashSet<>(clientRequest.headers))) return false;
    if (!Objects.equals(requestToFind.createQueryString(), clientRequest.createQueryString())) return false;
    if (!Objects.equals(StringUtil.nullize(requestToFind.textToSend), StringUtil.nullize(clientRequest.textToSend))) return false;

    return true;
  }
}
