// Stand-in for the IDE platform's per-service coroutine scopes: made through the coroutines stand-in when it is on the class path.
package com.intellij.openapi.components.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ServiceCoroutineScopes {
  private ServiceCoroutineScopes() { }

  static @Nullable Object create(@NotNull Object owner) {
    try {
      Class<?> factory = Class.forName("kotlinx.coroutines.CoroutineScopeKt");
      Class<?> context = Class.forName("kotlin.coroutines.CoroutineContext");
      Object job = Class.forName("kotlinx.coroutines.SupervisorKt").getMethod("SupervisorJob", Class.forName("kotlinx.coroutines.Job"))
        .invoke(null, new Object[]{null});
      // Never cancelled on disposal, unlike the platform's service scopes.
      return factory.getMethod("CoroutineScope", context).invoke(null, job);
    }
    catch (ReflectiveOperationException e) {
      return null;
    }
  }
}
