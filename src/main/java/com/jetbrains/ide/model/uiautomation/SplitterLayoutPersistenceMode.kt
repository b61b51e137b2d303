/*
 * Lists the two splitter layout persistence modes, NONE and PROPORTION, and supplies their rd enum
 * marshaller.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

enum class SplitterLayoutPersistenceMode {
    NONE, 
    PROPORTION; 
    companion object {
        val marshaller : UniversalMarshaller<SplitterLayoutPersistenceMode> = FrameworkMarshallers.enum()
    }
}
