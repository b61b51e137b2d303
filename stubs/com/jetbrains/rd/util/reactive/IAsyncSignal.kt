// Stand-in for the rd library's IAsyncSignal: a signal whose remote values may arrive on another thread.
package com.jetbrains.rd.util.reactive

interface IAsyncSignal<T> : ISignal<T>
