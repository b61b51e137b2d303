package com.jetbrains.gateway.ssh

import kotlinx.coroutines.CoroutineScope
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.atomic.AtomicReference

/**
 * Size in bytes of the local worker binary, compared with the uploaded file's size.
 */
internal class GoWorkerDeployerLocalBinarySize(private val binary: AtomicReference<Path?>) : suspend (CoroutineScope) -> Long {
  override suspend fun invoke(scope: CoroutineScope): Long = Files.size(binary.get()!!)
}
