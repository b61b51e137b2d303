/*
 * Lists four ways a color is applied, background or foreground, each with or without transparency,
 * plus an enum marshaller.
 */
package com.jetbrains.ide.model.highlighterRegistration

import com.jetbrains.rd.framework.FrameworkMarshallers

enum class Kind {
    BACKGROUND, 
    FOREGROUND, 
    BACKGROUND_WITH_TRANSPARENCY, 
    FOREGROUND_WITH_TRANSPARENCY;
    
    
    companion object {
        val marshaller = FrameworkMarshallers.enum<Kind>()
    }
    
}
