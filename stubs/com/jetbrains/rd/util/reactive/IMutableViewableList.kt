// Stand-in for the rd library's IMutableViewableList.
package com.jetbrains.rd.util.reactive

interface IMutableViewableList<T> : MutableList<T>, IViewableList<T>
