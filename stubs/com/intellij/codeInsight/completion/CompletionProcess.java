// Stand-in for the IDE platform's CompletionProcess: the completion session in progress.
package com.intellij.codeInsight.completion;

public interface CompletionProcess {
  boolean isAutopopupCompletion();
}
