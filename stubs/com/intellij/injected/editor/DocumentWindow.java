// Stand-in for the IDE platform's DocumentWindow: the document of an injected fragment, a window onto ranges of its host's document.
package com.intellij.injected.editor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;

public interface DocumentWindow extends Document {
  /** The host document. */
  @NotNull Document getDelegate();

  int injectedToHost(int injectedOffset);

  int hostToInjected(int hostOffset);

  /** The line of the host document that holds the injected line. */
  int injectedToHostLine(int injectedLine);

  /** The ranges of the host document that make up the fragment. */
  TextRange @NotNull [] getHostRanges();

  boolean isValid();
}
