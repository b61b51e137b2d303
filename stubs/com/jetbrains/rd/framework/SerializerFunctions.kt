// Stand-in for the rd library's serializer helpers in call form (list(x), nullable(x), writeNullable(buffer, ...)), as some callers spell them.
package com.jetbrains.rd.framework

fun <T> list(inner: ISerializer<T>): ISerializer<List<T>> = inner.list()

fun <T : Any> nullable(inner: ISerializer<T>): ISerializer<T?> = inner.nullable()

inline fun <T> writeNullable(buffer: AbstractBuffer, value: T?, inner: (T) -> Unit) = buffer.writeNullable(value, inner)

inline fun <T> readNullable(buffer: AbstractBuffer, inner: () -> T): T? = buffer.readNullable(inner)

fun readBool(buffer: AbstractBuffer): Boolean = buffer.readBoolean()

fun writeBool(buffer: AbstractBuffer, value: Boolean) = buffer.writeBoolean(value)
