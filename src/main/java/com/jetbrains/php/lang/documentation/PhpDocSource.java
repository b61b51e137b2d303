/*
 * Declares what the PHPDoc renderer reads from a documentation source. Title and description are
 * never null, while most other details, such as parameters, return type, version, namespace,
 * throws, deprecation and internal info, may be null.
 */
package com.jetbrains.php.lang.documentation;

import com.intellij.openapi.util.NlsSafe;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Common interface for PSI elements that can become data source for the PHPDoc renderer
 */
public interface PhpDocSource {
  @NotNull
  @NlsSafe
  String getTitle();

  @NotNull
  String getDescription();

  @Nullable
  String getParameters();

  @Nullable
  @NlsSafe
  String getReturnType();

  @Nullable
  String getReturnDescription();

  boolean isDeprecated();

  @Nullable
  String getSince();

  @Nullable
  String getUses();

  @Nullable
  String getLinks();

  @Nullable
  String getSeeItems();

  @Nullable
  String getVersion();

  @Nullable
  String getNamespace();

  @Nullable
  String getPackage();

  @Nullable
  String getSubpackage();

  @Nullable
  String getDeclaredIn();

  @Nullable
  String getThrows();

  @Nullable
  String getDeprecationInfo();

  boolean isInternal();

  @Nullable
  String getInternalInfo();

  PhpDocComment getDocComment();

  @NotNull
  default Collection<PhpDocSection> getCustomSections() {
    // A source has no custom sections unless an implementation overrides this method.
    return Collections.emptyList();
  }
}
