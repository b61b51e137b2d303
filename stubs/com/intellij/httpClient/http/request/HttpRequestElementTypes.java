// Stand-in for the HTTP client plug-in's element types of HTTP request files: lines, separators, request blocks and requests.
package com.intellij.httpClient.http.request;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;

public interface HttpRequestElementTypes {
  IFileElementType FILE = new IFileElementType(HttpRequestLanguage.INSTANCE);
  /** A line that starts with ### (with the rest of it). */
  IElementType SEPARATOR = new IElementType("SEPARATOR", HttpRequestLanguage.INSTANCE);
  /** A line starting with # or // that is no separator. */
  IElementType COMMENT = new IElementType("COMMENT", HttpRequestLanguage.INSTANCE);
  /** The text of any other line. */
  IElementType LINE = new IElementType("LINE", HttpRequestLanguage.INSTANCE);
  IElementType REQUEST_BLOCK = new IElementType("REQUEST_BLOCK", HttpRequestLanguage.INSTANCE);
  IElementType REQUEST = new IElementType("REQUEST", HttpRequestLanguage.INSTANCE);
}
