// Stand-in for the rd library's serializer helpers in call form (list(x), nullable(x)), as some callers spell them.
package com.jetbrains.rd.framework

fun <T> list(inner: ISerializer<T>): ISerializer<List<T>> = inner.list()

fun <T : Any> nullable(inner: ISerializer<T>): ISerializer<T?> = inner.nullable()

fun readBool(buffer: AbstractBuffer): Boolean = buffer.readBoolean()

fun writeBool(buffer: AbstractBuffer, value: Boolean) = buffer.writeBoolean(value)
