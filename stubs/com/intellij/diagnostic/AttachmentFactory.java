// Stand-in for com.intellij.diagnostic.AttachmentFactory: attachments for error reports (the text a failure was about).
package com.intellij.diagnostic;

import com.intellij.openapi.diagnostic.Attachment;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;

public final class AttachmentFactory {
  private AttachmentFactory() { }

  /** The text as the "current-context.txt" attachment. */
  public static @NotNull Attachment createContext(@NotNull Object start, Object @NotNull ... more) {
    StringBuilder builder = new StringBuilder(String.valueOf(start));
    for (Object o : more) builder.append(',').append(o);
    return new Attachment("current-context.txt", builder.toString());
  }

  public static @NotNull Attachment createAttachment(@NotNull Document document) {
    return new Attachment("document.txt", document.getText());
  }

  /** The file's content (empty when it cannot be read). */
  public static @NotNull Attachment createAttachment(@Nullable VirtualFile file) {
    if (file == null) return new Attachment("none", "");
    String text;
    try {
      text = new String(file.contentsToByteArray(), file.getCharset());
    }
    catch (IOException e) {
      text = "";
    }
    return new Attachment(file.getPresentableUrl(), text);
  }
}
