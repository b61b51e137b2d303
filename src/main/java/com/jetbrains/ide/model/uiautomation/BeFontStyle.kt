/*
 * Lists two font styles and carries a marshaller that sends each one as its ordinal, so the order
 * of the entries defines the wire format.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.UniversalMarshaller

@Suppress("EXPERIMENTAL_API_USAGE","EXPERIMENTAL_UNSIGNED_LITERALS","PackageDirectoryMismatch","UnusedImport","unused","LocalVariableName","CanBeVal","PropertyName","EnumEntryName","ClassName","ObjectPropertyName","UnnecessaryVariable","SpellCheckingInspection")
enum class BeFontStyle {
    DEFAULT,
    MONOSPACE;
    companion object {
        /**
         * Decoding 0 gives DEFAULT and 1 gives MONOSPACE. Any other integer, such as 2 or -1,
         * makes getOrElse throw IllegalArgumentException naming the valid range [0..1].
         */
        val marshaller = UniversalMarshaller<BeFontStyle>(
            BeFontStyle::class,
            { _, stream ->
                val index = stream.readInt()
                values().getOrElse(index) { throw IllegalArgumentException("'$index' not in range of ${BeFontStyle::class.simpleName} values: [0..${values().lastIndex}]") }
            },
            { _, stream, value -> stream.writeInt(value.ordinal) },
            null
        )
    }
}
