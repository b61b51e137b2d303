/*
 * Lists the kinds of heavy process, with a marshaller that serializes these enum values.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers

enum class HeavyProcessTypeModel {
    INDEXING,
    SYNCING,
    PROCESSING
    ;

    companion object {
        val marshaller = FrameworkMarshallers.enum<HeavyProcessTypeModel>()
    }
}
