/*
 * Tag subtype exposing a URL string, which may be null.
 */
package com.jetbrains.php.lang.documentation.phpdoc.psi.tags;

import com.intellij.openapi.util.NlsSafe;

import org.jetbrains.annotations.Nullable;

public interface PhpDocLinkTag extends PhpDocTag {
  @Nullable
  @NlsSafe
  String getURL();
}
