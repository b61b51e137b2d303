/*
 * Lists the places a text control can appear; TextControlId carries one of these as its kind.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers

enum class TextControlLocation {
    Unknown,
    EditorTab,
    ToolWindow,
    StandaloneWindow,
    Console,
    Preview,
    Diff,
    Custom ;
    
    companion object {
        // serialized by ordinal
        val marshaller = FrameworkMarshallers.enum<TextControlLocation>()
    }
}
