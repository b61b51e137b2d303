// Stand-in for the IDE platform's DocumentWindowImpl: the document of an injected file, its text made of pieces of the host's document between prefixes and suffixes.
package com.intellij.psi.impl.source.tree.injected;

import com.intellij.injected.editor.DocumentWindow;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;

public class DocumentWindowImpl extends DocumentImpl implements DocumentWindow {
  private final Document myDelegate;
  private final int[] myInjectedStarts;
  private final TextRange[] myHostRanges;

  /** The pieces: each host range's text starts at the injected offset of the same index. */
  public DocumentWindowImpl(@NotNull Document delegate, @NotNull CharSequence text, int @NotNull [] injectedStarts, TextRange @NotNull [] hostRanges) {
    super(text);
    myDelegate = delegate;
    myInjectedStarts = injectedStarts;
    myHostRanges = hostRanges;
  }

  @Override
  public @NotNull Document getDelegate() { return myDelegate; }

  /** A prefix's offsets go to the start of its piece, a suffix's to its end. */
  @Override
  public int injectedToHost(int injectedOffset) {
    int i = 0;
    while (i < myHostRanges.length - 1 && injectedOffset >= myInjectedStarts[i + 1]) i++;
    int inPiece = Math.max(0, Math.min(injectedOffset - myInjectedStarts[i], myHostRanges[i].getLength()));
    return myHostRanges[i].getStartOffset() + inPiece;
  }

  /** The injected offset of a host offset in one of the pieces, or -1. */
  @Override
  public int hostToInjected(int hostOffset) {
    for (int i = 0; i < myHostRanges.length; i++) {
      if (myHostRanges[i].containsOffset(hostOffset)) return myInjectedStarts[i] + hostOffset - myHostRanges[i].getStartOffset();
    }
    return -1;
  }

  @Override
  public int injectedToHostLine(int injectedLine) {
    return myDelegate.getLineNumber(injectedToHost(getLineStartOffset(injectedLine)));
  }

  @Override
  public TextRange @NotNull [] getHostRanges() { return myHostRanges.clone(); }

  @Override
  public boolean isValid() { return true; }
}
