// Stand-in for the rd library's IUnknownInstance: a value of a subtype this end does not know, keeping the type id it came with.
package com.jetbrains.rd.framework

interface IUnknownInstance {
    val unknownId: RdId
}
