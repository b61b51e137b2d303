// Stand-in for the IDE platform's SMTRunnerConsoleView: a console that turns ##teamcity service messages of a test process into a tree of tests and prints the rest.
package com.intellij.execution.testframework.sm.runner.ui;

import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.testframework.TestConsoleProperties;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;
import com.intellij.execution.testframework.sm.runner.SMTestProxy;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMTRunnerConsoleView extends ConsoleViewImpl {
  private static final String PREFIX = "##teamcity[";
  private static final Pattern ATTRIBUTE = Pattern.compile("([\\w.-]+)='((?:[^|']|\\|.)*)'");

  private final SMTestRunnerResultsForm myResultsViewer;
  private final Deque<SMTestProxy> mySuites = new ArrayDeque<>();
  private final StringBuilder myPartialLine = new StringBuilder();
  private SMTestProxy myCurrentTest;

  public SMTRunnerConsoleView(@NotNull TestConsoleProperties properties) {
    super(properties.getProject(), true);
    myResultsViewer = new SMTestRunnerResultsForm(properties);
    mySuites.push(myResultsViewer.getRoot());
  }

  public @NotNull SMTestRunnerResultsForm getResultsViewer() { return myResultsViewer; }

  /**
   * In this stub the console reads the ##teamcity messages itself. In the platform,
   * SMTestRunnerConnectionUtil attaches a separate converter that builds the test tree, and the
   * console only prints.
   */
  @Override
  public void attachToProcess(@NotNull ProcessHandler processHandler) {
    processHandler.addProcessListener(new ProcessAdapter() {
      @Override
      public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
        processText(event.getText(), outputType);
      }

      @Override
      public void processTerminated(@NotNull ProcessEvent event) {
        synchronized (myPartialLine) {
          if (myPartialLine.length() > 0) {
            processLine(myPartialLine.toString(), ProcessOutputTypes.STDOUT);
            myPartialLine.setLength(0);
          }
        }
      }
    });
  }

  /** Feeds process text; service messages are taken out line by line, other text is printed. */
  public void processText(@NotNull String text, @NotNull Key outputType) {
    if (outputType != ProcessOutputTypes.STDOUT) {
      print(text, ConsoleViewContentType.getConsoleViewType(outputType));
      return;
    }
    synchronized (myPartialLine) {
      myPartialLine.append(text);
      int nl;
      while ((nl = myPartialLine.indexOf("\n")) >= 0) {
        String line = myPartialLine.substring(0, nl + 1);
        myPartialLine.delete(0, nl + 1);
        processLine(line, outputType);
      }
    }
  }

  private void processLine(@NotNull String line, @NotNull Key outputType) {
    int start = line.indexOf(PREFIX);
    if (start < 0) {
      print(line, ConsoleViewContentType.getConsoleViewType(outputType));
      return;
    }
    if (start > 0) print(line.substring(0, start), ConsoleViewContentType.getConsoleViewType(outputType));
    String body = line.substring(start + PREFIX.length()).trim();
    if (body.endsWith("]")) body = body.substring(0, body.length() - 1);
    int space = body.indexOf(' ');
    String name = space < 0 ? body : body.substring(0, space);
    Map<String, String> attributes = new LinkedHashMap<>();
    Matcher m = ATTRIBUTE.matcher(space < 0 ? "" : body.substring(space));
    while (m.find()) attributes.put(m.group(1), unescape(m.group(2)));
    handleMessage(name, attributes);
  }

  private void handleMessage(@NotNull String name, @NotNull Map<String, String> a) {
    SMTestProxy.SMRootTestProxy root = myResultsViewer.getRoot();
    root.setTestsReporterAttached();
    SMTRunnerConsoleProperties properties =
      myResultsViewer.getProperties() instanceof SMTRunnerConsoleProperties ? (SMTRunnerConsoleProperties)myResultsViewer.getProperties() : null;
    switch (name) {
      case "testSuiteStarted": {
        SMTestProxy suite = new SMTestProxy(a.getOrDefault("name", ""), true, a.get("locationHint"));
        if (properties != null) suite.setLocator(properties.getTestLocator());
        mySuites.peek().addChild(suite);
        suite.setStarted();
        mySuites.push(suite);
        break;
      }
      case "testSuiteFinished":
        if (mySuites.size() > 1) mySuites.pop().setFinished();
        break;
      case "testStarted": {
        SMTestProxy test = new SMTestProxy(a.getOrDefault("name", ""), false, a.get("locationHint"));
        if (properties != null) test.setLocator(properties.getTestLocator());
        mySuites.peek().addChild(test);
        test.setStarted();
        myCurrentTest = test;
        break;
      }
      case "testFailed": {
        SMTestProxy test = findTest(a.get("name"));
        if (test != null) test.setTestFailed(a.get("message"), a.get("details"), "true".equals(a.get("error")));
        print(a.getOrDefault("message", "") + "\n", ConsoleViewContentType.ERROR_OUTPUT);
        if (a.get("details") != null) print(a.get("details") + "\n", ConsoleViewContentType.ERROR_OUTPUT);
        break;
      }
      case "testIgnored": {
        SMTestProxy test = findTest(a.get("name"));
        if (test != null) test.setTestIgnored(a.get("message"));
        break;
      }
      case "testFinished": {
        SMTestProxy test = findTest(a.get("name"));
        if (test != null) test.setFinished();
        myCurrentTest = null;
        break;
      }
      case "testStdOut":
        print(a.getOrDefault("out", ""), ConsoleViewContentType.NORMAL_OUTPUT);
        break;
      case "testStdErr":
        print(a.getOrDefault("out", ""), ConsoleViewContentType.ERROR_OUTPUT);
        break;
      default:
        break;
    }
  }

  private @Nullable SMTestProxy findTest(@Nullable String name) {
    if (myCurrentTest != null && (name == null || name.equals(myCurrentTest.getName()))) return myCurrentTest;
    for (SMTestProxy test : mySuites.peek().getChildren()) {
      if (test.getName().equals(name)) return test;
    }
    return null;
  }

  /**
   * A |0xNNNN escape is not decoded here, so |0 gives 0. The platform's service-message parser
   * turns it into one character.
   */
  private static @NotNull String unescape(@NotNull String s) {
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '|' && i + 1 < s.length()) {
        char n = s.charAt(++i);
        switch (n) {
          case 'n': result.append('\n'); break;
          case 'r': result.append('\r'); break;
          case 'x': result.append('\u0085'); break;
          case 'l': result.append('\u2028'); break;
          case 'p': result.append('\u2029'); break;
          default: result.append(n);
        }
      }
      else {
        result.append(c);
      }
    }
    return result.toString();
  }
}
