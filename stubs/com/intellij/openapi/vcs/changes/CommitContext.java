// Stand-in for the IDE platform's CommitContext (data handed along a commit; no version control here).
package com.intellij.openapi.vcs.changes;

public class CommitContext {
}
