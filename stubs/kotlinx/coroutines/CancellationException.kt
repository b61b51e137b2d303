// Stand-in for kotlinx.coroutines' CancellationException alias.
package kotlinx.coroutines

typealias CancellationException = java.util.concurrent.CancellationException
