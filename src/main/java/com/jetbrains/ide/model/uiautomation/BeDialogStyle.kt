/*
 * Enumerates three dialog styles. The write lambda gets the value untyped, so it casts it to
 * BeDialogStyle before writeEnum.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.UniversalMarshaller
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum

enum class BeDialogStyle {
    SIMPLE, MESSAGE_BOX, THEMED,
    ;
    
    companion object {
        val marshaller = UniversalMarshaller<BeDialogStyle>(BeDialogStyle::class, {_, stream -> stream.readEnum<BeDialogStyle>() }, {_, stream, v -> stream.writeEnum(v as BeDialogStyle) },  null)
    }
}
