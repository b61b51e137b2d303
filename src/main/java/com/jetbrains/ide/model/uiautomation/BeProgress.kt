package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * Progress control; it is sent as itself, and a subtype this side does not know is read back as
 * BeProgress_Unknown.
 */
open class BeProgress : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeProgress>, IAbstractDeclaration<BeProgress> {
        override val _type: KClass<BeProgress> = BeProgress::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeProgress  {
            val _id = RdId.read(buffer)
            // The base type carries only its RdId, so nothing follows the id for a plain
            // BeProgress.
            return BeProgress().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeProgress)  {
            value.rdid.write(buffer)
        }
        
        /**
         * Called for a subtype tag this side does not know. The object is kept as
         * BeProgress_Unknown, with its RdId and its remaining bytes, so it can be written back
         * unchanged.
         */
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): BeProgress  {
            val objectStartPosition = buffer.position
            val _id = RdId.read(buffer)
            // size counts from objectStartPosition, so the bytes left are size minus what the id
            // took. For example, size 20 and an id that took 8 bytes leave 12 bytes to keep.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return BeProgress_Unknown(unknownId, unknownBytes).withId(_id)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeProgress (")
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeProgress   {
        return BeProgress()
    }
}
