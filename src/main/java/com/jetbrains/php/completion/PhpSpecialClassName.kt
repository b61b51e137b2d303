/*
 * Categories for the special_class_name feature, where UNDEFINED means no special name.
 */
package com.jetbrains.php.completion

internal enum class PhpSpecialClassName {
    PARENT, STATIC, SELF, THIS, UNDEFINED
}
