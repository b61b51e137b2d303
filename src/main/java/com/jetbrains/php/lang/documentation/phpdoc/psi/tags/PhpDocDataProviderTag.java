package com.jetbrains.php.lang.documentation.phpdoc.psi.tags;

/**
 * Marker subtype of PhpDocTag that declares nothing beyond the inherited contract.
 */
public interface PhpDocDataProviderTag extends PhpDocTag {}
