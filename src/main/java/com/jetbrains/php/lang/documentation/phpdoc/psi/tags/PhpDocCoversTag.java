package com.jetbrains.php.lang.documentation.phpdoc.psi.tags;

/**
 * Marker subtype of PhpDocTag with no members of its own.
 */
public interface PhpDocCoversTag extends PhpDocTag {}
