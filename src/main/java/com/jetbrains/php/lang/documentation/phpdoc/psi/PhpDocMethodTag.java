/*
 * Marker type for PhpDoc tags that declare methods.
 */
package com.jetbrains.php.lang.documentation.phpdoc.psi;

import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;

public interface PhpDocMethodTag extends PhpDocTag {
}
