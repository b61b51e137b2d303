// Stand-in for the rd library's AddRemove: the kind of a set change.
package com.jetbrains.rd.util.reactive

enum class AddRemove { Add, Remove }
