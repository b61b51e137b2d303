/*
 * Lists when an edited value is pushed back to its source, with an enum marshaller for the
 * protocol.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.FrameworkMarshallers

enum class UpdateSourceTrigger {
    TextChanged,
    LostFocus,
    EnterOrTab;
    
    companion object {
        val marshaller = FrameworkMarshallers.enum<UpdateSourceTrigger>()
    }
}
