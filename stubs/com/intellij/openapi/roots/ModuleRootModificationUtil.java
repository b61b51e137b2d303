// Stand-in for com.intellij.openapi.roots.ModuleRootModificationUtil: edits of a module's roots through a modifiable model.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import org.jetbrains.annotations.NotNull;

import java.util.function.Consumer;

public final class ModuleRootModificationUtil {
  private ModuleRootModificationUtil() { }

  /** Lets the task change a modifiable model of the module, then applies it; the model is dropped when the task fails. */
  public static void updateModel(@NotNull Module module, @NotNull Consumer<? super ModifiableRootModel> task) {
    // This stub uses no write action; the platform's updateModel runs in one.
    ModifiableRootModel model = ModuleRootManager.getInstance(module).getModifiableModel();
    try {
      task.accept(model);
    }
    catch (RuntimeException | Error e) {
      model.dispose();
      throw e;
    }
    model.commit();
  }
}
