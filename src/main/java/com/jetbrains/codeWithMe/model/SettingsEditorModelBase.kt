/*
 * Abstract base for settings editor models. Its companion tells the deserializer how to handle a
 * subtype it does not recognise: it keeps the subtype's bytes as a SettingsEditorModelBase_Unknown
 * instead of failing.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId

abstract class SettingsEditorModelBase : RdBindableBase() {
    //companion
    
    companion object : IAbstractDeclaration<SettingsEditorModelBase> {
        /**
         * size counts bytes from the object's start, including the id. For example, with start
         * 100, size 20 and position 108 after the id, 12 raw bytes are kept.
         */
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): SettingsEditorModelBase  {
            val objectStartPosition = buffer.position
            val _id = RdId.read(buffer)
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            return SettingsEditorModelBase_Unknown(unknownId, unknownBytes).withId(_id) as SettingsEditorModelBase
        }
        
        
    }
}
