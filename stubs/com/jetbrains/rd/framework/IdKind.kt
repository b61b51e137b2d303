// Stand-in for the rd library's IdKind: which end of a protocol allocates dynamic ids (so both ends never collide).
package com.jetbrains.rd.framework

enum class IdKind { Client, Server }
