// Stand-in for the IDE platform's ModalityState (no modal dialogs here: every state is the same).
package com.intellij.openapi.application;

import org.jetbrains.annotations.NotNull;

public class ModalityState {
  private static final ModalityState INSTANCE = new ModalityState();

  public static @NotNull ModalityState nonModal() { return INSTANCE; }

  public static @NotNull ModalityState defaultModalityState() { return INSTANCE; }

  public static @NotNull ModalityState any() { return INSTANCE; }

  public static @NotNull ModalityState current() { return INSTANCE; }

  public static @NotNull ModalityState stateForComponent(@NotNull java.awt.Component component) { return INSTANCE; }

  public static final ModalityState NON_MODAL = INSTANCE;
}
