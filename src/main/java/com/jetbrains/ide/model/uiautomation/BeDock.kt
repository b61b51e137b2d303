package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

enum class BeDock {
    /**
     * There are no constants, so no BeDock value can ever exist or be marshalled.
     */
    ;
    
    companion object {
        val marshaller : UniversalMarshaller<BeDock> = FrameworkMarshallers.enum()
    }
}
