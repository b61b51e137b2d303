package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

/**
 * The marshaller is derived from these constants, so keep their set and order in step with the
 * peer.
 */
enum class BeHintDisplayFlags {
    FLAG_1, 
    FLAG_2, 
    FLAG_3, 
    FLAG_4, 
    FLAG_5, 
    FLAG_6, 
    FLAG_7, 
    FLAG_8, 
    FLAG_9, 
    FLAG_10, 
    FLAG_11;
    
    companion object {
        val marshaller : UniversalMarshaller<BeHintDisplayFlags> = FrameworkMarshallers.enum()
    }
}
