package com.jetbrains.php.lang.documentation.phpdoc.psi.tags;

/**
 * Marker subtype of PhpDocTag, adding no methods or constants.
 */
public interface PhpDocDependsTag extends PhpDocTag {}
