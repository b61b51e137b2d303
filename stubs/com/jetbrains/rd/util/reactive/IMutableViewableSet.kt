// Stand-in for the rd library's IMutableViewableSet.
package com.jetbrains.rd.util.reactive

interface IMutableViewableSet<T : Any> : MutableSet<T>, IViewableSet<T>
