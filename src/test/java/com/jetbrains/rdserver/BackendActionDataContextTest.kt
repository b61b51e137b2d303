package com.jetbrains.rdserver

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.application.impl.ApplicationImpl
import com.intellij.openapi.extensions.impl.ExtensionPointImpl
import com.intellij.openapi.util.Disposer
import com.jetbrains.rdserver.actions.BackendActionDataContext
import com.jetbrains.rdserver.actions.BackendActionDataProvider
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class BackendActionDataContextTest {
    @Test
    fun timestampsComeFirstThenTheParentThenTheProviders() {
        // An application must exist before the extension point can be looked up.
        ApplicationImpl.getOrCreate(false)
        val disposable = Disposer.newDisposable()
        try {
            // Extensions are registered against the disposable and removed in finally, so they do
            // not stay in place for other tests.
            val point = ExtensionPointImpl.get<BackendActionDataProvider>(BackendActionDataProvider.EP_NAME.name, null)
            // a provider that fails is passed over; one that has nothing for the timestamps makes no provider at all
            point.registerExtension(object : BackendActionDataProvider {
                override fun create(dataProvider: DataProvider): DataProvider = DataProvider { throw IllegalStateException("broken provider") }
            }, disposable)
            point.registerExtension(object : BackendActionDataProvider {
                override fun create(dataProvider: DataProvider): DataProvider? = null
            }, disposable)
            // This provider wraps the timestamps provider it is given, so "fileName" is built from
            // its "editor" value: "index" gives "index.php".
            point.registerExtension(object : BackendActionDataProvider {
                override fun create(dataProvider: DataProvider): DataProvider =
                    DataProvider { id -> if (id == "fileName") "${dataProvider.getData("editor")}.php" else null }
            }, disposable)
            val timestamps = DataProvider { id -> if (id == "editor") "index" else null }
            val parent = DataContext { id -> if (id == "editor" || id == "project") "parent's $id" else null }

            val context = BackendActionDataContext(timestamps, parent)

            // The timestamps answer "editor" ahead of the parent, which would give "parent's
            // editor".
            assertEquals("index", context.getData("editor"))
            // The parent answers keys the timestamps lack, and the providers answer only after
            // both.
            assertEquals("parent's project", context.getData("project"))
            assertEquals("index.php", context.getData("fileName"))
            // A key nobody answers gives null, and the broken provider's exception does not reach
            // the caller.
            assertNull(context.getData("nothing"))
            // Without a parent the providers still work, since they wrap the timestamps and not
            // the parent.
            assertEquals("index.php", BackendActionDataContext(timestamps, null).getData("fileName"))
        } finally {
            Disposer.dispose(disposable)
        }
    }
}
