// Stand-in for the IDE platform's DiffPreviewProvider: what a diff preview tab shows.
package com.intellij.openapi.vcs.changes;

public interface DiffPreviewProvider {
}
