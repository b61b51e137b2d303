/*
 * Runs expressions typed into a PHP debugger console through the session's PHP evaluator and
 * prints each result in a colour chosen by its value type. beforeExecution builds a command from
 * the console file, optionally with the current source position, and execute consumes that command
 * once, so the two must run in that order for each input. A session listener keeps the console's
 * code fragment context in step with the current position on pause, resume and frame change. When
 * the settings ask for it, array and object results get a second evaluation through var_export,
 * and that text is printed instead.
 */
package com.jetbrains.php.debug.common;

import com.intellij.execution.console.BaseConsoleExecuteActionHandler;
import com.intellij.execution.console.LanguageConsoleView;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebugSessionListener;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;
import com.jetbrains.php.debug.PhpDebuggerEditorsProvider;
import com.jetbrains.php.debug.PhpProjectDebugConfiguration;
import com.jetbrains.php.debug.TypeInfo;
import com.jetbrains.php.debug.common.debugConsole.PhpDebugCommandFactory;
import com.jetbrains.php.debug.common.debugConsole.PhpDebugConsoleCommand;
import com.jetbrains.php.debug.common.debugConsole.PhpEvaluationErrorHandler;
import com.jetbrains.php.lang.psi.PhpExpressionCodeFragmentImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDebuggerConsoleExecuteActionHandler extends BaseConsoleExecuteActionHandler implements Disposable {
  private static final Logger LOG = Logger.getInstance(PhpDebuggerConsoleExecuteActionHandler.class);

  /**
   * These keys are registered in the static block below so that string, number and keyword results
   * use the editor's highlighting colours.
   */
  private static final Key STRING_KEY = new Key("PHP_DEBUG_STRING");
  private static final Key NUMBER_KEY = new Key("PHP_DEBUG_NUMBER");
  private static final Key KEYWORD_KEY = new Key("PHP_DEBUG_KEYWORD");

  private XDebugProcess myDebugProcess;
  private @Nullable PhpDebugConsoleCommand myCommand;

  static {
    // Registration runs once at class load, before execute can look these keys up through
    // getConsoleViewType.
    ConsoleViewContentType.registerNewConsoleViewType(STRING_KEY, DefaultLanguageHighlighterColors.STRING);
    ConsoleViewContentType.registerNewConsoleViewType(NUMBER_KEY, DefaultLanguageHighlighterColors.NUMBER);
    ConsoleViewContentType.registerNewConsoleViewType(KEYWORD_KEY, DefaultLanguageHighlighterColors.KEYWORD);
  }

  public PhpDebuggerConsoleExecuteActionHandler(@NotNull XDebugProcess debugProcess) {
    super(true);
    myDebugProcess = debugProcess;

    debugProcess.getSession().addSessionListener(new XDebugSessionListener() {
      @Override
      public void stackFrameChanged() {
        updateConsoleContext();
      }

      private void updateConsoleContext() {
        XDebugSession session = myDebugProcess.getSession();
        ConsoleView consoleView = session.getConsoleView();
        // Only a language console has a PSI file whose context can be set; any other console view
        // is left alone.
        if (consoleView instanceof LanguageConsoleView) {
          // PSI access needs a read action, and the cast below assumes the console file is a PHP
          // expression code fragment.
          ApplicationManager.getApplication().runReadAction(() -> {
            // Points the console fragment at the element for the session's current position, so
            // names typed in the console resolve against that place.
            PsiElement context = PhpDebuggerEditorsProvider.getContextElement(session.getProject(), session.getCurrentPosition());
            PhpExpressionCodeFragmentImpl consolePsiFile = (PhpExpressionCodeFragmentImpl)((LanguageConsoleView)consoleView).getFile();
            consolePsiFile.setContext(context);
          });
        }
      }

      @Override
      public void sessionResumed() {
        updateConsoleContext();
      }

      @Override
      public void sessionPaused() {
        updateConsoleContext();
      }
    });
  }

  @Override
  protected void beforeExecution(@NotNull final LanguageConsoleView consoleView) {
    PsiFile file = consoleView.getFile();

    PhpProjectDebugConfiguration.State state = PhpProjectDebugConfiguration.getInstance(file.getProject()).getState();
    // A missing state counts as the option being off, so no position is passed and the command is
    // built without context.
    boolean importContext = state != null && state.isImportUseStatementsFromContext();
    XSourcePosition position = importContext ? myDebugProcess.getSession().getCurrentPosition() : null;

    // The stored command is picked up and cleared by the next execute call.
    myCommand = PhpDebugCommandFactory.createCommand(file, position);
  }

  @Override
  public boolean isEmptyCommandExecutionAllowed() {
    // Blank input is never passed on to execute.
    return false;
  }

  @Override
  protected void execute(@NotNull String text, @NotNull final LanguageConsoleView console) {
    // dispose sets this field to null when the process is not itself Disposable.
    if (myDebugProcess == null) {
      LOG.warn("Can not evaluate expression, debugger process is already disposed");
      return;
    }

    // Taking and clearing the field means each prepared command serves one execution only; input
    // that arrives without a fresh beforeExecution is sent as raw text.
    PhpDebugConsoleCommand command = myCommand;
    myCommand = null;

    XDebuggerEvaluator evaluator = myDebugProcess.getEvaluator();
    // Only the PHP evaluator supports code fragment evaluation; with any other evaluator the input
    // is dropped without output.
    if (!(evaluator instanceof PhpEvaluator)) {
      return;
    }

    // An empty prepared text ends the call here with nothing printed.
    String textToEvaluate = command == null ? text : command.prepareCommandText(text);
    if (StringUtil.isEmpty(textToEvaluate)) {
      return;
    }

    ((PhpEvaluator)evaluator).evaluateCodeFragment(textToEvaluate, new PhpEvaluationResultProcessor() {
      @Override
      public void success(@NotNull String value, @NotNull TypeInfo typeInfo, @NotNull PhpNavigatableValue navigatableValue) {
        XDebugSession session = myDebugProcess.getSession();

        if (command != null) {
          // A result that the command treats as an error is printed in normal style and then
          // passed to error(null), which reports the evaluator's own error message, if it has one.
          if (command.isError(value)) {
            printResult(console, value, ConsoleViewContentType.NORMAL_OUTPUT);
            error(null);
            return;
          }

          // The session is updated only after a result that is not an error.
          command.updateSession(session);
        }

        // The colour comes from getValueKey; for example, a boolean result maps to KEYWORD_KEY and
        // so to keyword highlighting.
        final ConsoleViewContentType type = ConsoleViewContentType.getConsoleViewType(getValueKey(typeInfo));
        PhpProjectDebugConfiguration.State state = PhpProjectDebugConfiguration.getInstance(session.getProject()).getState();
        // Arrays and objects get a second evaluation only when this option is on; otherwise the
        // first value is printed directly.
        if (state != null && state.isShowArrayChildrenInRepl() && (navigatableValue.isArray() || navigatableValue.isObject())) {
          PhpEvaluationResultProcessor processor = new PhpEvaluationResultProcessor() {
            @Override
            public void success(@NotNull String value, @NotNull TypeInfo typeInfo, @NotNull PhpNavigatableValue navigatableValue) {
              printResult(console, value, type);
            }

            @Override
            public void error(@NotNull String errorMessage) {
              // If the export fails, the original value is printed, so the result still reaches
              // the console.
              printResult(console, value, type);
            }
          };

          // With true as its second argument, var_export returns the value as PHP source text
          // instead of printing it, and that text is what the console shows.
          String exportExpression = "var_export(" + navigatableValue.getEvaluationExpression() + ", true)";
          ((PhpEvaluator)evaluator).evaluateCodeFragment(exportExpression, processor);
        }
        else {
          printResult(console, value, type);
        }
      }

      @Override
      public void error(@Nullable String defaultErrorMessage) {
        PhpEvaluationErrorHandler.handle((PhpEvaluator)evaluator, message -> {
          // With a non-empty default, the handler's message wins and the default is used when that
          // message is null; with no default, only the handler's message is used, and an empty
          // outcome prints nothing.
          String prepared = StringUtil.isNotEmpty(defaultErrorMessage) ? StringUtil.notNullize(message, defaultErrorMessage) : message;
          if (StringUtil.isNotEmpty(prepared)) {
            printResult(console, prepared, ConsoleViewContentType.ERROR_OUTPUT);
          }
        });
      }
    });
  }

  /**
   * Booleans and null share keyword colouring, while any type not tested here falls back to plain
   * stdout styling.
   */
  private static @NotNull Key getValueKey(TypeInfo typeInfo) {
    if (typeInfo.isBoolean() || typeInfo.isNull()) {
      return KEYWORD_KEY;
    }
    else if (typeInfo.isNumber()) {
      return NUMBER_KEY;
    }
    else if (typeInfo.isString()) {
      return STRING_KEY;
    }
    else {
      return ProcessOutputTypes.STDOUT;
    }
  }

  protected void printResult(@NotNull LanguageConsoleView console, @NotNull String result, @NotNull ConsoleViewContentType contentType) {
    // zero-width non-joiner printed ahead of the result
    console.print("\u200C", ConsoleViewContentType.NORMAL_OUTPUT);
    console.print(result, contentType);
    // Every result ends with a blank line, which keeps successive results apart in the console.
    console.print("\n\n", ConsoleViewContentType.NORMAL_OUTPUT);
  }

  @Override
  public void dispose() {
    // A Disposable process is disposed together with this handler; otherwise the reference is only
    // dropped, and later execute calls then log a warning and return.
    if (myDebugProcess instanceof Disposable) {
      Disposer.dispose(((Disposable)myDebugProcess));
    }
    else {
      myDebugProcess = null;
    }
  }
}
