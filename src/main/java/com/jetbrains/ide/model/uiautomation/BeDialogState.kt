/*
 * Enumerates dialog states, including revalidation requested and finished. Its marshaller moves
 * them with the buffer's enum helpers and passes null as its last argument.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.UniversalMarshaller
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum

enum class BeDialogState {
    DEFAULT, REVALIDATE_REQUESTED, REVALIDATE_FINISHED,
    ;
    
    companion object {
        val marshaller = UniversalMarshaller<BeDialogState>(BeDialogState::class, {_, stream -> stream.readEnum<BeDialogState>() }, {_, stream, v -> stream.writeEnum(v as BeDialogState) },  null)
    }
}
