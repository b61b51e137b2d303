/*
 * Lists the text effect styles, from none through underlines, strike-out and a search-match style,
 * with an enum marshaller from FrameworkMarshallers.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

enum class EffectStyle {
    None,
    StraightUnderline,
    WeavyUnderline,
    StrikeOut,
    SearchMatch_IDEA;
    
    companion object {
        val marshaller: UniversalMarshaller<EffectStyle> = FrameworkMarshallers.enum()
    }
}
