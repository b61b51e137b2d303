/*
 * Builds the polymorphic serializer for the sealed WorkerResponseJson type by hand, pairing the
 * four listed subclasses with their generated serializers.
 */
package com.jetbrains.gateway.ssh.deploy.worker

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedClassSerializer
import kotlinx.serialization.serializer

@OptIn(InternalSerializationApi::class)
internal object WorkerResponseJsonSerializerFactory : () -> KSerializer<WorkerResponseJson> {
  override fun invoke(): KSerializer<WorkerResponseJson> {
    // Both arrays are matched by position, so a new subclass needs an entry at the same index in
    // each; the string is the serial name of the sealed base type.
    return SealedClassSerializer("com.jetbrains.gateway.ssh.deploy.worker.WorkerResponseJson", WorkerResponseJson::class, arrayOf(WorkerResponseJson.SingleStringResult::class, WorkerResponseJson.StringArrayResult::class, WorkerResponseJson.DebugOutput::class, WorkerResponseJson.ErrorResult::class), arrayOf(serializer<WorkerResponseJson.SingleStringResult>(), serializer<WorkerResponseJson.StringArrayResult>(), serializer<WorkerResponseJson.DebugOutput>(), serializer<WorkerResponseJson.ErrorResult>()))
  }
}
