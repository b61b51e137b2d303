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
  private final com.intellij.openapi.editor.RangeMarker[] myHostRanges;

  /** The pieces: each host range's text starts at the injected offset of the same index; the ranges follow edits of the host. */
  public DocumentWindowImpl(@NotNull Document delegate, @NotNull CharSequence text, int @NotNull [] injectedStarts, TextRange @NotNull [] hostRanges) {
    super(text);
    myDelegate = delegate;
    myInjectedStarts = injectedStarts;
    myHostRanges = new com.intellij.openapi.editor.RangeMarker[hostRanges.length];
    for (int i = 0; i < hostRanges.length; i++) {
      myHostRanges[i] = delegate.createRangeMarker(hostRanges[i].getStartOffset(), hostRanges[i].getEndOffset());
      myHostRanges[i].setGreedyToLeft(true);
      myHostRanges[i].setGreedyToRight(true);
    }
  }

  /** An edit of the injected text is made in the host's document, in the piece it starts in (the window shows the host's text). */
  @Override
  public void replaceString(int startOffset, int endOffset, @NotNull CharSequence s) {
    int i = pieceAt(startOffset);
    int hostStart = injectedToHost(startOffset);
    int hostEnd = Math.max(hostStart, Math.min(injectedToHost(endOffset), myHostRanges[i].getEndOffset()));
    super.replaceString(startOffset, endOffset, s);
    for (int next = i + 1; next < myInjectedStarts.length; next++) myInjectedStarts[next] += s.length() - (endOffset - startOffset);
    myDelegate.replaceString(hostStart, hostEnd, s);
  }

  private int pieceAt(int injectedOffset) {
    int i = 0;
    while (i < myHostRanges.length - 1 && injectedOffset >= myInjectedStarts[i + 1]) i++;
    return i;
  }

  @Override
  public @NotNull Document getDelegate() { return myDelegate; }

  /** A prefix's offsets go to the start of its piece, a suffix's to its end. */
  @Override
  public int injectedToHost(int injectedOffset) {
    int i = pieceAt(injectedOffset);
    int inPiece = Math.max(0, Math.min(injectedOffset - myInjectedStarts[i], hostRange(i).getLength()));
    return myHostRanges[i].getStartOffset() + inPiece;
  }

  /** The injected offset of a host offset in one of the pieces, or -1. */
  @Override
  public int hostToInjected(int hostOffset) {
    for (int i = 0; i < myHostRanges.length; i++) {
      if (hostRange(i).containsOffset(hostOffset)) return myInjectedStarts[i] + hostOffset - myHostRanges[i].getStartOffset();
    }
    return -1;
  }

  @Override
  public int injectedToHostLine(int injectedLine) {
    return myDelegate.getLineNumber(injectedToHost(getLineStartOffset(injectedLine)));
  }

  @Override
  public TextRange @NotNull [] getHostRanges() {
    TextRange[] result = new TextRange[myHostRanges.length];
    for (int i = 0; i < result.length; i++) result[i] = hostRange(i);
    return result;
  }

  private @NotNull TextRange hostRange(int piece) {
    return new TextRange(myHostRanges[piece].getStartOffset(), myHostRanges[piece].getEndOffset());
  }

  /**
   * Always true in this stub; the platform's DocumentWindowImpl turns invalid once its host ranges
   * do.
   */
  @Override
  public boolean isValid() { return true; }
}
