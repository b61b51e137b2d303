/*
 * Six text effect styles plus a marshaller that reads and writes them as integers over the rd
 * buffer.
 */
package com.jetbrains.ide.model.highlighterRegistration

import com.jetbrains.rd.framework.UniversalMarshaller

enum class IdeaEffectType {
    LINE_UNDERSCORE,
    WAVE_UNDERSCORE,
    BOXED,
    STRIKEOUT,
    BOLD_LINE_UNDERSCORE,
    BOLD_DOTTED_LINE;
    companion object {
        // Enum values travel as their ordinal
        val marshaller = UniversalMarshaller<IdeaEffectType>(IdeaEffectType::class, { _, buffer ->
            val needle = buffer.readInt()
            // An index outside 0..5, such as 6 or -1, hits this lambda and throws instead of
            // returning a value.
            values().getOrElse(needle) {
                throw kotlin.IllegalArgumentException("\'$needle\' not in range of ${IdeaEffectType::class.simpleName} values: [0..${values().lastIndex}]")
            }
        }, { _, buffer, v -> buffer.writeInt(v.ordinal) }, null)
    }
}
