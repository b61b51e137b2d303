// Stand-in for the IDE platform's AdditionalLibraryRootsListener: told when the roots of a library added by a plug-in change.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

public interface AdditionalLibraryRootsListener {
  Topic<AdditionalLibraryRootsListener> TOPIC = new Topic<>("additional library roots", AdditionalLibraryRootsListener.class);

  void libraryRootsChanged(@Nullable String presentableLibraryName,
                           @NotNull Collection<? extends VirtualFile> oldRoots,
                           @NotNull Collection<? extends VirtualFile> newRoots,
                           @NotNull String libraryNameForDebug);

  static void fireAdditionalLibraryChanged(@NotNull Project project,
                                           @Nullable String presentableLibraryName,
                                           @NotNull Collection<? extends VirtualFile> oldRoots,
                                           @NotNull Collection<? extends VirtualFile> newRoots,
                                           @NotNull String libraryNameForDebug) {
    if (oldRoots.size() == newRoots.size() && oldRoots.containsAll(newRoots)) return;
    project.getMessageBus().syncPublisher(TOPIC).libraryRootsChanged(presentableLibraryName, oldRoots, newRoots, libraryNameForDebug);
  }
}
