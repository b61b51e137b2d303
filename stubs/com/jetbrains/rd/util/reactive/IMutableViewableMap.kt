// Stand-in for the rd library's IMutableViewableMap.
package com.jetbrains.rd.util.reactive

interface IMutableViewableMap<K : Any, V : Any> : MutableMap<K, V>, IViewableMap<K, V>
