/*
 * Five font styles, sent over the wire as their Int ordinal.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.UniversalMarshaller

@Suppress("EXPERIMENTAL_API_USAGE","EXPERIMENTAL_UNSIGNED_LITERALS","PackageDirectoryMismatch","UnusedImport")
enum class FontStyle {
    Regular,
    Bold,
    Italic,
    Underline,
    Strikeout;
    companion object {
        /**
         * Reading 7 or -1 throws IllegalArgumentException that names the range 0..4. Because
         * ordinals are written, reordering or inserting constants changes what peers decode.
         */
        val marshaller = UniversalMarshaller<FontStyle> (FontStyle::class, { _, stream -> val i = stream.readInt(); values().getOrElse(i) { throw IllegalArgumentException("'$i' not in range of FontStyle values: [0..${values().lastIndex}]")} }, { _, stream, v -> stream.writeInt(v.ordinal) })
    }
}
