/*
 * Lists three font sizes and carries a marshaller that encodes each one as its ordinal integer.
 * Because the wire value is the ordinal, reordering or inserting entries changes what earlier
 * peers decode.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.UniversalMarshaller

@Suppress("EXPERIMENTAL_API_USAGE","EXPERIMENTAL_UNSIGNED_LITERALS","PackageDirectoryMismatch","UnusedImport","unused","LocalVariableName","CanBeVal","PropertyName","EnumEntryName","ClassName","ObjectPropertyName","UnnecessaryVariable","SpellCheckingInspection")
enum class BeFontSize {
    DEFAULT,
    BIGGER,
    SMALLER;
    companion object {
        /**
         * read maps the integer back by position, for example 1 to BIGGER. Any value outside 0..2,
         * such as 3 or -1, throws IllegalArgumentException instead of returning a default.
         */
        val marshaller = UniversalMarshaller<BeFontSize>(
            BeFontSize::class,
            { _, stream ->
                val index = stream.readInt()
                values().getOrElse(index) { throw IllegalArgumentException("'$index' not in range of ${BeFontSize::class.simpleName} values: [0..${values().lastIndex}]") }
            },
            { _, stream, value -> stream.writeInt(value.ordinal) },
            null
        )
    }
}
