package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

/**
 * Entries are sent by ordinal, so reordering or inserting one changes the wire value of every
 * later entry.
 */
enum class RunConfigurationTemplateKey {
    Name,
    ProjectFilePath,
    ProjectKind,
    TargetFramework,
    StaticMethodName
    
    ;
    
    companion object {
        // Serialized by ordinal; an out-of-range ordinal is rejected on read
        val marshaller: UniversalMarshaller<RunConfigurationTemplateKey> = FrameworkMarshallers.enum()
    }
}
