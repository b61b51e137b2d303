package com.jetbrains.rdserver.diagnostics

// Handler that ignores its signal.
internal object BackendDiagnosticsHostBindWithModelClosure3 : Function1<Unit, Unit> {
    override fun invoke(ignored: Unit) {
    }
}
