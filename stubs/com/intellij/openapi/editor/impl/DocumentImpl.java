// Stand-in for the IDE platform's DocumentImpl: a document held in a string builder; its range markers follow edits.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.RangeMarker;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class DocumentImpl implements Document {
  private final StringBuilder myText;
  private final List<Marker> myMarkers = new ArrayList<>();
  private long myModificationStamp;
  private final List<com.intellij.openapi.editor.event.DocumentListener> myListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

  @Override
  public void addDocumentListener(@NotNull com.intellij.openapi.editor.event.DocumentListener listener) { myListeners.add(listener); }

  @Override
  public void removeDocumentListener(@NotNull com.intellij.openapi.editor.event.DocumentListener listener) { myListeners.remove(listener); }

  public DocumentImpl(@NotNull CharSequence text) {
    myText = new StringBuilder(text);
  }

  @Override public @NotNull String getText() { return myText.toString(); }
  @Override public @NotNull CharSequence getCharsSequence() { return myText; }
  @Override public int getTextLength() { return myText.length(); }
  @Override public long getModificationStamp() { return myModificationStamp; }

  @Override
  public int getLineCount() {
    int count = 1;
    for (int i = 0; i < myText.length(); i++) if (myText.charAt(i) == '\n') count++;
    return count;
  }

  @Override
  public int getLineNumber(int offset) {
    int line = 0;
    for (int i = 0; i < offset && i < myText.length(); i++) if (myText.charAt(i) == '\n') line++;
    return line;
  }

  @Override
  public int getLineStartOffset(int line) {
    int offset = 0;
    for (int l = 0; l < line; l++) {
      int next = myText.indexOf("\n", offset);
      if (next < 0) throw new IndexOutOfBoundsException("line " + line + " of " + getLineCount());
      offset = next + 1;
    }
    return offset;
  }

  @Override
  public int getLineEndOffset(int line) {
    int end = myText.indexOf("\n", getLineStartOffset(line));
    return end < 0 ? myText.length() : end;
  }

  @Override
  public void insertString(int offset, @NotNull CharSequence s) {
    replaceString(offset, offset, s);
  }

  @Override
  public void deleteString(int startOffset, int endOffset) {
    replaceString(startOffset, endOffset, "");
  }

  /**
   * Unlike the platform's document, this stub neither asserts write access before a change nor
   * rejects text with '\r'.
   */
  @Override
  public void replaceString(int startOffset, int endOffset, @NotNull CharSequence s) {
    com.intellij.openapi.editor.event.DocumentEvent event =
      new com.intellij.openapi.editor.event.DocumentEvent(this, startOffset, myText.substring(startOffset, endOffset), s.toString());
    for (com.intellij.openapi.editor.event.DocumentListener listener : myListeners) listener.beforeDocumentChange(event);
    myText.replace(startOffset, endOffset, s.toString());
    myModificationStamp++;
    int delta = s.length() - (endOffset - startOffset);
    for (Marker marker : new ArrayList<>(myMarkers)) marker.changed(startOffset, endOffset, delta);
    for (com.intellij.openapi.editor.event.DocumentListener listener : myListeners) listener.documentChanged(event);
  }

  @Override
  public void setText(@NotNull CharSequence text) {
    replaceString(0, myText.length(), text);
  }

  @Override
  public @NotNull RangeMarker createRangeMarker(int startOffset, int endOffset) {
    Marker marker = new Marker(startOffset, endOffset);
    myMarkers.add(marker);
    return marker;
  }

  private final class Marker implements RangeMarker {
    private int myStart;
    private int myEnd;
    private boolean myValid = true;
    private boolean myGreedyToLeft;
    private boolean myGreedyToRight;

    Marker(int start, int end) {
      myStart = start;
      myEnd = end;
    }

    /** A change before the range shifts it, one inside resizes it, one that covers it makes it invalid. */
    void changed(int start, int end, int delta) {
      if (!myValid) return;
      if (start == end && delta > 0 && (start == myStart && myGreedyToLeft || start == myEnd && myGreedyToRight)) {
        // An insertion at a greedy edge joins the range.
        myEnd += delta;
        return;
      }
      if (end <= myStart) {
        myStart += delta;
        myEnd += delta;
      }
      else if (start >= myStart && end <= myEnd) {
        myEnd += delta;
      }
      else if (start < myEnd) {
        if (start <= myStart && end >= myEnd) myValid = false;
        else if (start < myStart) { myStart = start; myEnd += delta; }
        else myEnd = Math.max(start, myEnd + delta);
      }
    }

    @Override public @NotNull Document getDocument() { return DocumentImpl.this; }
    @Override public int getStartOffset() { return myStart; }
    @Override public int getEndOffset() { return myEnd; }
    @Override public boolean isValid() { return myValid; }
    @Override public void setGreedyToLeft(boolean greedy) { myGreedyToLeft = greedy; }
    @Override public void setGreedyToRight(boolean greedy) { myGreedyToRight = greedy; }
    @Override public boolean isGreedyToLeft() { return myGreedyToLeft; }
    @Override public boolean isGreedyToRight() { return myGreedyToRight; }
    @Override public void dispose() { myValid = false; myMarkers.remove(this); }
  }
}
