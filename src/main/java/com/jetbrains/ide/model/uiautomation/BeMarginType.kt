/*
 * Lists the margin kinds that a BeMarginItem unit can take, with a framework enum marshaller for
 * sending them.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.FrameworkMarshallers

enum class BeMarginType {
    None,
    
    OnePx,
    
    Checkbox,
    RadioButton,
    ExtractClassTempLineMargin,
    DefaultIntercellSpacing,
    ReducedIntercellSpacing,
    IncreasedIntercellSpacing,
    
    DefaultDialogMargin,
    
    Comment;
    
    
    //companion
    
    companion object {
        /**
         * Both sides must share this exact constant list for values to decode correctly.
         */
        val marshaller = FrameworkMarshallers.enum<BeMarginType>()
    }
}
