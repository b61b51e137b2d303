package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import kotlin.reflect.KClass

/**
 * Auto-scroll modes of a tree grid; the companion is its own marshaller, also reachable as
 * marshaller.
 */
enum class BeScrollSettings {
    ;
    
    companion object : IMarshaller<BeScrollSettings> {
        override val _type: KClass<BeScrollSettings> = BeScrollSettings::class
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeScrollSettings = buffer.readEnum<BeScrollSettings>()
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeScrollSettings) = buffer.writeEnum(value)
        val marshaller: IMarshaller<BeScrollSettings> get() = this
    }
}
