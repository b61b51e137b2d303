/*
 * Shows Composer's log in a console inside the run tool window. A caller gets a message builder
 * from attachMessageBuilder, which waits on a one-permit semaphore until the last holder calls
 * detach, so only one message is written at a time. Text and hyperlinks from print and
 * printHyperlink go into a shared queue that an Alarm drains on the requested modality. Each item
 * is written in a write action through a prefix printer into the console. The console's editor
 * sits on an in-memory file of the Composer log type, and a document listener trims leading text
 * so the document starts at a message's ID prefix.
 */
package com.jetbrains.php.composer.actions.log;

import com.intellij.execution.Executor;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.filters.HyperlinkInfo;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.impl.ConsoleViewUtil;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.command.undo.UndoUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.EditorKind;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.psi.AbstractFileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.ui.content.Content;
import com.intellij.util.Alarm;
import com.jetbrains.php.PhpBundle;

import java.awt.BorderLayout;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComposerLogConsoleView implements ComposerLogConsoleViewInterface {
  private static final Logger LOG = Logger.getInstance(ComposerLogConsoleView.class);
  @NlsSafe
  private static final String CONTENT_NAME = "Composer Log";
  @NlsSafe
  private static final String FILE_NAME = CONTENT_NAME + "." + ComposerLogFileType.INSTANCE.getDefaultExtension();
  /**
   * Registered with ComposerLogService's Disposer, so the console and the alarm tied to it live as
   * long as that service.
   */
  private final MyConsole myConsole;
  private JComponent myComponentForToolwindow;
  /**
   * Holds the id the next builder will get, starting from MessageId.getFirst().
   */
  private final AtomicReference<ComposerLogService.MessageId> myMessageId = new AtomicReference<>(ComposerLogService.MessageId.getFirst());
  /**
   * A single permit, handed out fairly so waiting attachers get it in arrival order; only detach
   * gives it back.
   */
  private final Semaphore myAttachmentSemaphore = new Semaphore(1, true);
  /**
   * Filled by schedulePrinting and emptied by doPrint, both under PRINT_LOCK.
   */
  private final Queue<PrintingData> myPrintQueue = new ConcurrentLinkedQueue<>();
  private final Alarm myPrintAlarm;
  private final Object PRINT_LOCK = new Object();
  private final ComposerLogPrefixPrinter myPrinter;

  public ComposerLogConsoleView(@NotNull final Project project) {
    myConsole = new MyConsole(project);
    // Tied to the console's lifetime; once it is disposed, schedulePrinting drops new output.
    myPrintAlarm = new Alarm(myConsole);
    synchronized (PRINT_LOCK) {
      // A null type is written as NORMAL_OUTPUT, and a non-null hyperlink takes priority over the
      // type.
      myPrinter = new ComposerLogPrefixPrinter() {
        @Override
        protected void doPrint(String text,
                               @Nullable ConsoleViewContentType type, @Nullable HyperlinkInfo hyperlinkInfo) {
          if (hyperlinkInfo == null) {
            myConsole.print(text, type == null ? ConsoleViewContentType.NORMAL_OUTPUT : type);
          } else {
            myConsole.printHyperlink(text, hyperlinkInfo);
          }
        }
      };
    }
  }

  /**
   * lastIndexOf picks the latest occurrence of the id's text. A null id or text that is not found
   * scrolls to the end instead.
   */
  public void scrollToId(ComposerLogService.MessageId messageId) {
    final Document document = myConsole.getEditor().getDocument();
    String text = document.getText();
    int offset = -1;
    if (messageId != null) {
      offset = text.lastIndexOf(messageId.getTextPart());
    }
    if (offset != -1) {
      myConsole.scrollTo(offset);
    }
    else {
      myConsole.scrollToEnd();
    }
  }

  @Override
  @NotNull
  public ComposerLogMessageBuilder attachMessageBuilder(@Nullable ProgressIndicator progressIndicator,
                                                        @Nullable ComposerLogMessageBuilder.Settings settings,
                                                        @Nullable ModalityState aboutModality) {
    // Only logs an error and still goes on to wait on the dispatch thread.
    if (ApplicationManager.getApplication().isDispatchThread()) {
      LOG.error("Waiting for available log might take long."); //NON-NLS
    }
    boolean acquired;
    // Polls in one-second slices so a cancelled progress indicator is noticed between tries. An
    // interrupt becomes ProcessCanceledException.
    do {
      if (progressIndicator != null) {
        progressIndicator.checkCanceled();
      }
      try {
        acquired = myAttachmentSemaphore.tryAcquire(1, TimeUnit.SECONDS);
      }
      catch (InterruptedException e) {
        throw new ProcessCanceledException(e);
      }

    } while(!acquired);
    // The permit is still held on return, so each successful attach must be matched by exactly one
    // detach.
    return new ComposerLogMessageBuilder(getNextMessageId(), settings, this, aboutModality);
  }

  @Override
  public void detach() {
    myAttachmentSemaphore.release();
  }

  public void show(@Nullable final ComposerLogService.MessageId messageId) {
    Project project = myConsole.getProject();
    // Checked before the dispatch-thread assertion, so a disposed project returns quietly from any
    // thread.
    if (project.isDisposed()) return;

    ApplicationManager.getApplication().assertIsDispatchThread();
    ComposerLogService composerLogConsole = ComposerLogService.getInstance(project);
    ComposerLogConsoleView consoleView = composerLogConsole.getConsoleView();
    RunContentManager ricm = RunContentManager.getInstance(project);
    Executor defExec = DefaultRunExecutor.getRunExecutorInstance();

    // The wrapper panel is built once and reused on every show.
    if (myComponentForToolwindow == null) {
      JPanel component = new JPanel(new BorderLayout());
      component.add(myConsole.getComponent(), BorderLayout.CENTER);
      myComponentForToolwindow = component;
    }
    // A new descriptor is built on each call. Because all instances compare equal, the lookup
    // still finds content shown earlier.
    RunContentDescriptor descriptor = new ComposerLogRunContentDescriptor(myComponentForToolwindow);
    ToolWindow window = ricm.getToolWindowByDescriptor(descriptor);
    // Already shown content is brought to the front. Otherwise it is shown for the first time and
    // its tab icon is removed.
    if (window != null) {
      ricm.toFrontRunContent(defExec, descriptor);
    }
    else {
      ricm.showRunContent(defExec, descriptor);
      Content content = descriptor.getAttachedContent();
      if (content != null) {
        content.putUserData(ToolWindow.SHOW_CONTENT_ICON, Boolean.FALSE);
        content.setIcon(null);
      }
    }
    // The scroll goes to the view held by ComposerLogService, not to this instance.
    consoleView.scrollToId(messageId);
  }

  @Override
  public void print(MessagePart part, String text, ConsoleViewContentType type,
                    @Nullable ModalityState aboutModality) {
    final PrintingData data = new PrintingData(part, text, type);
    schedulePrinting(aboutModality, data);
  }

  /**
   * Each constructor sets either info or type, so the other field stays null.
   */
  private static final class PrintingData {
    @NotNull
    MessagePart messagePart;
    @NotNull
    String text;
    @Nullable
    HyperlinkInfo info;
    @Nullable
    ConsoleViewContentType type;

    private PrintingData(@NotNull MessagePart part,
                         @NotNull String text,
                         @NotNull HyperlinkInfo info) {
      this.messagePart = part;
      this.text = text;
      this.info = info;
    }

    private PrintingData(@NotNull MessagePart part,
                         @NotNull String text,
                         @NotNull ConsoleViewContentType type) {
      this.messagePart = part;
      this.text = text;
      this.type = type;
    }
  }

  private void schedulePrinting(@Nullable ModalityState aboutModality, PrintingData data) {
    // After the alarm is disposed, the data is dropped without being queued.
    if (!myPrintAlarm.isDisposed()) {
      synchronized (PRINT_LOCK) {
        myPrintQueue.add(data);
        // Every item adds its own zero-delay request, but one doPrint run empties the whole queue.
        // Later requests may then find it empty and return at once.
        myPrintAlarm.addRequest(this::doPrint, 0, aboutModality == null ? ModalityState.defaultModalityState() : aboutModality);
      }
    }
  }

  private void doPrint() {
    // Runs until poll returns null. Each item is printed in its own write action because the
    // console writes into a document.
    while (true) {
      final PrintingData data;
      synchronized (PRINT_LOCK) {
        data = myPrintQueue.poll();
      }
      if (data == null) break;
      ApplicationManager.getApplication().runWriteAction(() ->
        myPrinter.print(data.text, data.messagePart, data.type, data.info));
    }
  }

  @Override
  public void printHyperlink(MessagePart part, String hyperlinkText, HyperlinkInfo info,
                             @Nullable ModalityState aboutModality) {
    final PrintingData data = new PrintingData(part, hyperlinkText, info);
    schedulePrinting(aboutModality, data);
  }

  @Override
  public void scrollToEnd() {
    // Deferred to the dispatch thread because callers may be on any thread.
    ApplicationManager.getApplication().invokeLater(() -> myConsole.scrollToEnd());
  }

  @Override
  public boolean isShown() {
    // Treated as shown when the console component has a Swing parent.
    return myConsole.getParent() != null;
  }

  private ComposerLogService.MessageId getNextMessageId() {
    // getAndUpdate returns the stored id and stores its successor. On the first call it returns
    // MessageId.getFirst() and stores getFirst().getNextId().
    return myMessageId.getAndUpdate(v -> v.getNextId());
  }

  public Project getProject() {
    return myConsole.getProject();
  }

  private static final class MyConsole extends ConsoleViewImpl {
    private MyConsole(@NotNull Project project) {
      super(project, true);
      Disposer.register(ComposerLogService.getInstance(project), this);
    }

    @NotNull
    @Override
    protected EditorEx doCreateConsoleEditor() {
      // An empty in-memory file whose name uses the Composer log extension. It is marked
      // FREE_THREADED for its file view provider.
      final LightVirtualFile vfile = new LightVirtualFile(FILE_NAME, ComposerLogFileType.INSTANCE, "");
      vfile.putUserData(AbstractFileViewProvider.FREE_THREADED, true);
      final Document document = FileDocumentManager.getInstance().getDocument(vfile);
      LOG.assertTrue(document != null);
      // Keeps appends and trims out of the undo history.
      UndoUtil.disableUndoFor(document);
      document.addDocumentListener(new DocumentListener() {
        @Override
        public void documentChanged(@NotNull DocumentEvent event) {
          // Only edits that start at offset 0 are handled: inserts at the front or deletions from
          // the front.
          if (event.getOffset() != 0) return;
          // When a deletion from the front ended in a newline and the rest is empty or starts with
          // the ID prefix, whole messages were removed. The text before the first space of what
          // remains goes to cleanRerunMap. On empty text indexOf is -1, so nothing is passed.
          if (event.getNewLength() == 0) {
            if (StringUtil.endsWithChar(event.getOldFragment(), '\n')) {
              String fullText = event.getDocument().getText();
              if (StringUtil.isEmpty(fullText)
                  || StringUtil.startsWith(fullText, ComposerLogConsoleView.MessagePart.ID.getPrefix())) {
                int spasePos = fullText.indexOf(' ');
                if (spasePos > 0) {
                  ComposerLogService.getInstance(getProject()).cleanRerunMap(fullText.substring(0, spasePos));
                }
                return;
              }
            }
          }
          else if (StringUtil.startsWith(event.getNewFragment(), ComposerLogConsoleView.MessagePart.ID.getPrefix())) {
            return;
          }
          // drop leading text up to the first complete message
          ApplicationManager.getApplication()
            .invokeLater(() -> CommandProcessor.getInstance().executeCommand(
              getProject(),
              () -> ApplicationManager.getApplication().runWriteAction(() -> {
                Document document1 = getEditor().getDocument();
                String text = document1.getText();
                // Example: for text "abc\n" followed by the ID prefix, pos is 3 and
                // deleteString(0, 4) removes "abc\n". Without that newline-and-prefix pair,
                // nothing is deleted.
                int pos = text.indexOf('\n' + ComposerLogConsoleView.MessagePart.ID.getPrefix());
                if (pos < 0) return;
                document1.deleteString(0, pos + 1);
              }),
              PhpBundle.message("align.composer.log.console"),
              null));
        }
      }, this);
      final EditorFactory editorFactory = EditorFactory.getInstance();
      // Created as a console-kind editor over the listener-equipped document.
      final EditorEx editor = (EditorEx)editorFactory.createEditor(document, getProject(), EditorKind.CONSOLE);
      ConsoleViewUtil.setupConsoleEditor(editor, true, true);
      editor.getGutterComponentEx().setPaintBackground(true);
      return editor;
    }

    @Override
    protected ModalityState getStateForUpdate() {
      // Console updates use the default modality rather than the console's own choice.
      return ModalityState.defaultModalityState();
    }

    @Override
    public void flushDeferredText() {
      // The flush writes into the document, so it needs a write action. Running it
      // undo-transparent keeps it out of undo.
      ApplicationManager
        .getApplication()
        .runWriteAction(() -> CommandProcessor.getInstance().runUndoTransparentAction(() -> super.flushDeferredText()));
    }

    @Override
    protected void doClear() {
      // Clearing runs as a named write command under the "clear.log" message.
      WriteCommandAction.runWriteCommandAction(
        getProject(),
        PhpBundle.message("clear.log"),
        null,
        () -> super.doClear(),
        PsiFile.EMPTY_ARRAY);
    }
  }

  private static final class ComposerLogRunContentDescriptor extends RunContentDescriptor {
    private ComposerLogRunContentDescriptor(JComponent component) {
      // Has no process handler or execution console, only the component and CONTENT_NAME as the
      // title.
      super(null, null, component, CONTENT_NAME);
    }

    @Override
    public boolean isContentReuseProhibited() {
      // Stops other runs from replacing this tab's content.
      return true;
    }

    @Override
    public int hashCode() {
      // The constant hash matches equals, which treats every instance of this class as equal.
      int result = 12;
      return result;
    }

    @Override
    public boolean equals(Object o) {
      return o != null && o.getClass() == ComposerLogRunContentDescriptor.class;
    }
  }
}
