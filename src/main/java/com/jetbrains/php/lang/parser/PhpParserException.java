/*
 * Unchecked exception for parser failures that carries a message and optional diagnostic
 * attachments, passed unchanged to its superclass.
 */
package com.jetbrains.php.lang.parser;

import com.intellij.openapi.diagnostic.Attachment;
import com.intellij.openapi.diagnostic.RuntimeExceptionWithAttachments;

public class PhpParserException extends RuntimeExceptionWithAttachments {
    public PhpParserException(String message, Attachment... attachments) {
        super(message, attachments);
    }
}
