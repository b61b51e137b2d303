// Stand-in for kotlinx.coroutines' CoroutineStart.
package kotlinx.coroutines

enum class CoroutineStart {
  DEFAULT, LAZY, ATOMIC, UNDISPATCHED
}
