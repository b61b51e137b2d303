package com.jetbrains.rdserver.diagnostics

// Handler that ignores its signal.
internal object BackendDiagnosticsHostBindWithModelClosure2 : Function1<Unit, Unit> {
    override fun invoke(ignored: Unit) {
    }
}
