/*
 * Five log severities. LogEntry sends them by ordinal, so their order sets the wire values.
 */
package com.jetbrains.ide.model.loggers

import com.jetbrains.rd.framework.FrameworkMarshallers

enum class LogEntryType {
    ERROR, 
    WARN, 
    INFO, 
    VERBOSE, 
    TRACE;
    
    companion object {
        val marshaller = FrameworkMarshallers.enum<LogEntryType>()
    }
}
