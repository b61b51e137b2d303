package com.jetbrains.gateway.ssh

import kotlinx.coroutines.CoroutineScope
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.atomic.AtomicReference

/**
 * Reads the bytes of the worker binary, whose hash names the uploaded file.
 */
internal class GoWorkerDeployerReadBinaryBytes(private val binary: AtomicReference<Path?>) : suspend (CoroutineScope) -> ByteArray {
  override suspend fun invoke(scope: CoroutineScope): ByteArray = Files.readAllBytes(binary.get()!!)
}
