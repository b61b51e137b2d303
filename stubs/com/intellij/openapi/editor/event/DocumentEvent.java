// Stand-in for the IDE platform's DocumentEvent: one change of a document's text.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Document;
import org.jetbrains.annotations.NotNull;

import java.util.EventObject;

public class DocumentEvent extends EventObject {
  private final int myOffset;
  private final CharSequence myOldFragment;
  private final CharSequence myNewFragment;

  public DocumentEvent(@NotNull Document document, int offset, @NotNull CharSequence oldFragment, @NotNull CharSequence newFragment) {
    super(document);
    myOffset = offset;
    myOldFragment = oldFragment;
    myNewFragment = newFragment;
  }

  public @NotNull Document getDocument() { return (Document)getSource(); }

  public int getOffset() { return myOffset; }

  public int getOldLength() { return myOldFragment.length(); }

  public int getNewLength() { return myNewFragment.length(); }

  public @NotNull CharSequence getOldFragment() { return myOldFragment; }

  public @NotNull CharSequence getNewFragment() { return myNewFragment; }
}
