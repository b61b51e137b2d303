/*
 * Translates each outcome of a log file task into the matching outcome of a file transmission
 * request, so success, cancellation and fault are each passed on in their own form.
 */
package com.jetbrains.rdserver.diagnostics

import com.jetbrains.codeWithMe.model.LogFileData
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.ide.model.FileTransmissionRequest

// Maps the log file result to a file transmission request result.
internal object BackendDiagnosticsHostLogToTransmissionRequest : Function1<RdTaskResult<LogFileData>, RdTaskResult<FileTransmissionRequest?>> {
    override fun invoke(result: RdTaskResult<LogFileData>): RdTaskResult<FileTransmissionRequest?> {
        return when (result) {
            is RdTaskResult.Success -> {
                // A null log value gives a null request; otherwise the request takes the log's
                // name and uuid.
                RdTaskResult.Success(result.value?.let { FileTransmissionRequest(it.name, it.uuid) })
            }
            is RdTaskResult.Cancelled -> {
                RdTaskResult.Cancelled()
            }
            is RdTaskResult.Fault -> {
                // The original error is carried over so callers see the same failure.
                RdTaskResult.Fault(result.error)
            }
        }
    }
}
