// Stand-in for the IDE platform's java.nio.file.Path Kotlin helpers.
@file:JvmName("PathKt")

package com.intellij.util.io

import java.io.OutputStream
import java.nio.file.Files
import java.nio.file.Path

fun Path.exists(): Boolean = Files.exists(this)

fun Path.isDirectory(): Boolean = Files.isDirectory(this)

/** True when the path is this one or lies under it. */
fun Path.isAncestor(child: Path): Boolean = child.startsWith(this)

fun Path.isFile(): Boolean = Files.isRegularFile(this)

fun Path.size(): Long = Files.size(this)

fun Path.createDirectories(): Path = Files.createDirectories(this)

fun Path.outputStream(): OutputStream {
  parent?.let { Files.createDirectories(it) }
  return Files.newOutputStream(this)
}

fun Path.readText(): String = Files.readString(this)

fun Path.write(data: ByteArray): Path {
  parent?.let { Files.createDirectories(it) }
  return Files.write(this, data)
}

fun Path.write(text: String): Path {
  parent?.let { Files.createDirectories(it) }
  return Files.writeString(this, text)
}
