/*
 * Project-level registry of PHP interpreters: the full list can be read or replaced, single
 * interpreters added, and entries looked up by name or by id, with conversion between the two.
 * Lookups accept null and may return null. Listeners are registered and removed per project.
 */
package com.jetbrains.php.config.interpreters;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PhpInterpretersManager {
  @NotNull
  List<PhpInterpreter> getInterpreters();

  void setInterpreters(@NotNull List<PhpInterpreter> interpreters);

  void addInterpreter(@NotNull PhpInterpreter interpreter);

  @Nullable
  PhpInterpreter findInterpreter(@Nullable String name);

  @Nullable
  PhpInterpreter findInterpreterById(@Nullable String interpreterId);

  @Nullable
  PhpSdkAdditionalData findInterpreterDataById(@Nullable final String interpreterId);

  @Nullable
  @NlsSafe
  String findInterpreterId(@Nullable String name);

  @Nullable
  @NlsSafe
  String findInterpreterName(@Nullable String id);


  /**
   * Registration is tied to the given project; removing needs the same project and listener pair.
   */
  void addListener(@NotNull Project project, @NotNull PhpInterpretersStateListener listener);

  void removeListener(@NotNull Project project, @NotNull PhpInterpretersStateListener listener);
}
