// Stand-in for the IDE platform's LocalChangeList (a named list of local changes; no version control here).
package com.intellij.openapi.vcs.changes;

public abstract class LocalChangeList {
}
