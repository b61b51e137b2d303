/*
 * The three outcomes an operation can have, with a marshaller the framework builds for the enum.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

enum class OperationResultModel {
    Success, 
    Failure, 
    Skipped;
    
    companion object {
        val marshaller: UniversalMarshaller<OperationResultModel> = FrameworkMarshallers.enum<OperationResultModel>()
        
    }
}
