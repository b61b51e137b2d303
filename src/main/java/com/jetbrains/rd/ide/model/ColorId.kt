/*
 * Lists named UI colors and serializes each one as its ordinal in a 32-bit int. The order of the
 * constants is therefore the wire format: inserting or reordering entries changes what every
 * stored or sent value decodes to.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.UniversalMarshaller

/* ---------------- top-level enum ColorId ---------------- */

enum class ColorId {
    DefaultForeground,
    Gray,
    LabelForeground,
    LabelForegroundBrighter,
    LabelDisabled,
    ListBackground,
    InformationHint,
    QuestionHint,
    ErrorHint,
    BalloonBorder,
    PopupInformationBg,
    PopupWarningBg,
    PopupErrorBg,
    Success,
    Error,
    Warning,
    Info
    ;
    
    companion object {
        val marshaller = UniversalMarshaller(
            ColorId::class,
            { _, stream ->
            val ordinal = stream.readInt()
            val values = values()
            // With 17 constants the valid range is 0..16, so reading 17 or -1 throws instead of
            // returning a value.
            if (ordinal in 0..values.lastIndex) values[ordinal]
            else throw IllegalArgumentException("'$ordinal' not in range of ${ColorId::class.simpleName} values: [0..${values.lastIndex}]")
        },
            { _, stream, v -> stream.writeInt(v.ordinal) }
        
        )
    }
}
