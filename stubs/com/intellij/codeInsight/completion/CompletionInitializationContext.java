// Stand-in for the IDE platform's CompletionInitializationContext: what contributors may adjust before completion's copy of the file is made.
package com.intellij.codeInsight.completion;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public class CompletionInitializationContext {
  public static final String DUMMY_IDENTIFIER = CompletionUtil.DUMMY_IDENTIFIER;
  public static final String DUMMY_IDENTIFIER_TRIMMED = CompletionUtil.DUMMY_IDENTIFIER_TRIMMED;
  public static final OffsetKey START_OFFSET = OffsetKey.create("startOffset");
  public static final OffsetKey SELECTION_END_OFFSET = OffsetKey.create("selectionEnd");
  public static final OffsetKey IDENTIFIER_END_OFFSET = OffsetKey.create("identifierEnd");

  private final Editor myEditor;
  private final PsiFile myFile;
  private final CompletionType myCompletionType;
  private final int myInvocationCount;
  private final OffsetMap myOffsetMap;
  private String myDummyIdentifier = DUMMY_IDENTIFIER;

  /** The identifier at the caret runs from startOffset (the caret) to identifierEndOffset. */
  public CompletionInitializationContext(@NotNull Editor editor, @NotNull PsiFile file, @NotNull CompletionType completionType,
                                         int invocationCount, int identifierEndOffset) {
    myEditor = editor;
    myFile = file;
    myCompletionType = completionType;
    myInvocationCount = invocationCount;
    myOffsetMap = new OffsetMap(editor.getDocument());
    int caret = editor.getCaretModel().getOffset();
    // Start and selection end are both the caret in this stub, which ignores any selection; the
    // platform takes them from the selection's start and end.
    myOffsetMap.addOffset(START_OFFSET, caret);
    myOffsetMap.addOffset(SELECTION_END_OFFSET, caret);
    myOffsetMap.addOffset(IDENTIFIER_END_OFFSET, identifierEndOffset);
  }

  public @NotNull Editor getEditor() { return myEditor; }

  public @NotNull PsiFile getFile() { return myFile; }

  public @NotNull Project getProject() { return myFile.getProject(); }

  public @NotNull CompletionType getCompletionType() { return myCompletionType; }

  public int getInvocationCount() { return myInvocationCount; }

  public @NotNull OffsetMap getOffsetMap() { return myOffsetMap; }

  public int getStartOffset() { return myOffsetMap.getOffset(START_OFFSET); }

  public int getSelectionEndOffset() { return myOffsetMap.getOffset(SELECTION_END_OFFSET); }

  public int getIdentifierEndOffset() { return myOffsetMap.getOffset(IDENTIFIER_END_OFFSET); }

  /** Where the chosen item's text will end the replaced range (the end of the identifier at the caret by default). */
  public void setReplacementOffset(int idEnd) {
    myOffsetMap.addOffset(IDENTIFIER_END_OFFSET, idEnd);
  }

  public @NotNull String getDummyIdentifier() { return myDummyIdentifier; }

  public void setDummyIdentifier(@NotNull String dummyIdentifier) { myDummyIdentifier = dummyIdentifier; }
}
