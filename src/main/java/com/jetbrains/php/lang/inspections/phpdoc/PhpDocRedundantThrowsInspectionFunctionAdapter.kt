/*
 * Wraps a Kotlin function on nullable values as a java.util.function.Function that forwards each
 * apply call.
 */
package com.jetbrains.php.lang.inspections.phpdoc

import java.util.function.Function

internal class PhpDocRedundantThrowsInspectionFunctionAdapter(private val function: (Any?) -> Any?) : Function<Any?, Any?> {
    override fun apply(t: Any?): Any? = function(t)
}
