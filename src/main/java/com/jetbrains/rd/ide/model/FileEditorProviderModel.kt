/*
 * Defines a bindable model that pairs a provider id string with a FileEditorPolicyKind, with a
 * companion marshaller that reads and writes it. Read and write use the same field order: the
 * rdid, then providerId, then policy. Read reattaches the stored id with withId, which deepClone
 * does not do. Both fields are read-only after construction.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class FileEditorProviderModel (
    providerId: String,
    policy: FileEditorPolicyKind
) : RdBindableBase() {
    
    companion object : IMarshaller<FileEditorProviderModel> {
        override val _type: KClass<FileEditorProviderModel> = FileEditorProviderModel::class
        
        /**
         * Fields come back in the order write emits them, and withId restores the rdid on the new
         * instance before it is returned.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): FileEditorProviderModel  {
            val id = RdId.read(buffer)
            val providerId = buffer.readString()
            val policy = buffer.readEnum<FileEditorPolicyKind>()
            val res = FileEditorProviderModel(
                providerId,
                policy
            )
            res.withId(id)
            return res
        }
        
        /**
         * The order here (rdid, string, enum) must stay in step with read above, or the fields
         * would be decoded from the wrong bytes.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: FileEditorProviderModel)  {
            value.rdid.write(buffer)
            buffer.writeString(value.providerId)
            buffer.writeEnum(value.policy)
        }
        
    }
    val providerId : String  = providerId
    val policy : FileEditorPolicyKind  = policy
    override fun print(printer: PrettyPrinter)  {
        printer.println("FileEditorProviderModel (")
        printer.indent {
            print("providerId = "); providerId.print(printer); println()
            print("policy = "); policy.print(printer); println()
        }
        printer.print(")")
    }
    /**
     * Copies only providerId and policy; the clone gets no id, since withId is not called here.
     */
    override fun deepClone(): FileEditorProviderModel   {
        return FileEditorProviderModel(
            providerId,
            policy
        )
    }
}
