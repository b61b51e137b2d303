/*
 * Lists the sets of window control buttons a dialog can show. The marshaller reads and writes a
 * value with the buffer's readEnum and writeEnum.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.UniversalMarshaller
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum

enum class BeDialogControlBox {
    CLOSE,
    MINIMIZE_AND_CLOSE,
    MAXIMIZE_AND_CLOSE,
    MINIMIZE_MAXIMIZE_AND_CLOSE,
    ;
    
    companion object {
        val marshaller = UniversalMarshaller<BeDialogControlBox>(BeDialogControlBox::class, {_, stream -> stream.readEnum<BeDialogControlBox>() }, {_, stream, v -> stream.writeEnum(v as BeDialogControlBox) },  null)
    }
}
