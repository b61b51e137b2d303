/*
 * Models the JSON replies from a worker as a sealed set of serializable cases; decoding picks a
 * case by matching the JSON's class discriminator to its @SerialName value.
 */
package com.jetbrains.gateway.ssh.deploy.worker

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class WorkerResponseJson {
    @Serializable
    @SerialName("single")
    data class SingleStringResult(val data: String) : WorkerResponseJson()

    @Serializable
    @SerialName("multi")
    data class StringArrayResult(val data: List<String>) : WorkerResponseJson()

    @Serializable
    @SerialName("debug")
    data class DebugOutput(val data: String, val trace: Boolean) : WorkerResponseJson()

    /**
     * Only this case carries an error code alongside its text.
     */
    @Serializable
    @SerialName("error")
    data class ErrorResult(val errorCode: String, val data: String) : WorkerResponseJson()
}
