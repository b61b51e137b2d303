/*
 * Lists five UI context kinds, with a marshaller that lets the enum travel over the protocol.
 */
package com.jetbrains.ide.model.uicontext

import com.jetbrains.rd.framework.FrameworkMarshallers

enum class ContextKey {
    Caret, 
    Selection, 
    Focus, 
    TextControl, 
    Document;
    companion object {
        val marshaller = FrameworkMarshallers.enum<com.jetbrains.ide.model.uicontext.ContextKey>()
         }
}
