// Stand-in for the rd library's RdFault: the exception that a failed remote call throws on the calling end.
package com.jetbrains.rd.framework

class RdFault(val reasonTypeFqn: String, val reasonMessage: String, val reasonAsText: String) : RuntimeException("$reasonTypeFqn: $reasonMessage")
