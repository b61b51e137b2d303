// Stand-in for the IDE platform's RuntimeExceptionWithAttachments: an exception that carries context for its report.
package com.intellij.openapi.diagnostic;

import org.jetbrains.annotations.NotNull;

public class RuntimeExceptionWithAttachments extends RuntimeException {
  private final Attachment[] myAttachments;

  public RuntimeExceptionWithAttachments(String message, Attachment @NotNull ... attachments) {
    super(message);
    myAttachments = attachments;
  }

  public RuntimeExceptionWithAttachments(String message, Throwable cause, Attachment @NotNull ... attachments) {
    super(message, cause);
    myAttachments = attachments;
  }

  public Attachment @NotNull [] getAttachments() { return myAttachments; }
}
