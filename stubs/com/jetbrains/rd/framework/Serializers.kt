// Stand-in for the rd library's Serializers: marshallers by class and by type id; a polymorphic value goes as type id, payload size, payload.
package com.jetbrains.rd.framework

import com.jetbrains.rd.framework.base.ISerializersOwner
import java.util.concurrent.ConcurrentHashMap

class Serializers : ISerializers {
    private val byId = ConcurrentHashMap<RdId, IMarshaller<*>>()
    private val byClass = ConcurrentHashMap<Class<*>, IMarshaller<*>>()
    private val owners = ConcurrentHashMap.newKeySet<Class<*>>()

    init {
        FrameworkMarshallers.all.forEach { register(it) }
        // primitives arrive boxed
        byClass[java.lang.Integer::class.java] = FrameworkMarshallers.Int
        byClass[java.lang.Long::class.java] = FrameworkMarshallers.Long
        byClass[java.lang.Boolean::class.java] = FrameworkMarshallers.Bool
        byClass[java.lang.Byte::class.java] = FrameworkMarshallers.Byte
        byClass[java.lang.Short::class.java] = FrameworkMarshallers.Short
        byClass[java.lang.Double::class.java] = FrameworkMarshallers.Double
        byClass[java.lang.Float::class.java] = FrameworkMarshallers.Float
        byClass[java.lang.Character::class.java] = FrameworkMarshallers.Char
    }

    override fun <T : Any> register(serializer: IMarshaller<T>) {
        val id = serializer.id
        val existing = byId[id]
        if (existing != null && existing._type != serializer._type)
            throw IllegalStateException("Type id $id of ${serializer._type} is taken by ${existing._type}")
        byId[id] = serializer
        byClass[serializer._type.java] = serializer
    }

    override fun registerSerializersOwnerOnce(owner: ISerializersOwner): Boolean = owners.add(owner.javaClass)

    @Suppress("UNCHECKED_CAST")
    override fun <T> readPolymorphicNullable(ctx: SerializationCtx, buffer: AbstractBuffer, abstractDeclaration: IAbstractDeclaration<T>?): T? {
        val id = RdId.read(buffer)
        if (id.isNull) return null
        val size = buffer.readInt()
        val start = buffer.position
        val marshaller = byId[id]
        if (marshaller == null) {
            if (abstractDeclaration == null) throw IllegalStateException("No marshaller registered for type id $id")
            val res = abstractDeclaration.readUnknownInstance(ctx, buffer, id, size)
            buffer.position = start + size
            return res
        }
        val res = marshaller.read(ctx, buffer) as T
        if (buffer.position != start + size)
            throw IllegalStateException("Marshaller of ${marshaller._type} read ${buffer.position - start} bytes of $size")
        return res
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> writePolymorphicNullable(ctx: SerializationCtx, buffer: AbstractBuffer, value: T?) {
        if (value == null) {
            RdId.Null.write(buffer)
            return
        }
        val marshaller = marshallerFor(value.javaClass) as IMarshaller<Any>
        val typeId = if (value is IUnknownInstance) value.unknownId else marshaller.id
        typeId.write(buffer)
        val sizePos = buffer.position
        buffer.writeInt(0)
        marshaller.write(ctx, buffer, value)
        val end = buffer.position
        buffer.position = sizePos
        buffer.writeInt(end - sizePos - 4)
        buffer.position = end
    }

    private fun marshallerFor(cls: Class<*>): IMarshaller<*> {
        byClass[cls]?.let { return it }
        // enum constants with bodies are subclasses of their enum
        var c: Class<*>? = cls.superclass
        while (c != null) {
            if (c.isEnum) byClass[c]?.let { return it }
            c = c.superclass
        }
        throw IllegalStateException("No marshaller registered for ${cls.name}")
    }
}
