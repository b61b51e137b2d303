// Stand-in for the IDE platform's IntentionPreviewInfo: what previewing an action shows.
package com.intellij.codeInsight.intention.preview;

public class IntentionPreviewInfo {
  /** Nothing to preview. */
  public static final IntentionPreviewInfo EMPTY = new IntentionPreviewInfo();
  /** The preview is the change of the file copy. */
  public static final IntentionPreviewInfo DIFF = new IntentionPreviewInfo();
}
