// Stand-in for the IDE platform's RenameHandlerRegistry: picks the rename handler for a context: the first registered one available,
// else the generic element rename.
package com.intellij.refactoring.rename;

import com.intellij.openapi.actionSystem.DataContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RenameHandlerRegistry {
  private static final RenameHandlerRegistry INSTANCE = new RenameHandlerRegistry();
  private final PsiElementRenameHandler myDefaultElementRenameHandler = new PsiElementRenameHandler();

  public static @NotNull RenameHandlerRegistry getInstance() {
    return INSTANCE;
  }

  public boolean hasAvailableHandler(@NotNull DataContext dataContext) {
    return getRenameHandler(dataContext) != null;
  }

  public @Nullable RenameHandler getRenameHandler(@NotNull DataContext dataContext) {
    for (RenameHandler handler : RenameHandler.EP_NAME.getExtensionList()) {
      // First match wins; the platform asks when several match.
      if (handler.isRenaming(dataContext)) return handler;
    }
    return myDefaultElementRenameHandler.isRenaming(dataContext) ? myDefaultElementRenameHandler : null;
  }
}
