// Stand-in for the IDE platform's ContentManagerImpl: the tabs of a tool window, kept in order with one selected.
package com.intellij.ui.content.impl;

import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import com.intellij.ui.content.ContentManagerEvent;
import com.intellij.ui.content.ContentManagerListener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContentManagerImpl implements ContentManager {
  private final List<Content> myContents = new ArrayList<>();
  private final List<ContentManagerListener> myListeners = new CopyOnWriteArrayList<>();
  private Content mySelected;

  @Override
  public void addContent(@NotNull Content content) {
    myContents.add(content);
    ContentManagerEvent event = new ContentManagerEvent(this, content, myContents.size() - 1);
    for (ContentManagerListener listener : myListeners) listener.contentAdded(event);
    if (mySelected == null) setSelectedContent(content);
  }

  @Override
  public boolean removeContent(@NotNull Content content, boolean dispose) {
    int index = myContents.indexOf(content);
    if (index < 0) return false;
    ContentManagerEvent query = new ContentManagerEvent(this, content, index);
    for (ContentManagerListener listener : myListeners) {
      listener.contentRemoveQuery(query);
      if (query.isConsumed()) return false;
    }
    myContents.remove(index);
    // The tab that becomes selected here fires no selectionChanged, unlike the platform's
    // ContentManagerImpl, which tells listeners about the new selection.
    if (mySelected == content) mySelected = myContents.isEmpty() ? null : myContents.get(Math.min(index, myContents.size() - 1));
    ContentManagerEvent event = new ContentManagerEvent(this, content, index);
    for (ContentManagerListener listener : myListeners) listener.contentRemoved(event);
    if (dispose) content.release();
    return true;
  }

  @Override
  public Content @NotNull [] getContents() { return myContents.toArray(new Content[0]); }

  @Override
  public int getContentCount() { return myContents.size(); }

  @Override
  public @Nullable Content getSelectedContent() { return mySelected; }

  @Override
  public void setSelectedContent(@NotNull Content content) {
    if (!myContents.contains(content) || mySelected == content) return;
    mySelected = content;
    ContentManagerEvent event = new ContentManagerEvent(this, content, myContents.indexOf(content));
    for (ContentManagerListener listener : myListeners) listener.selectionChanged(event);
  }

  @Override
  public @Nullable Content findContent(@NotNull String displayName) {
    for (Content content : myContents) {
      if (displayName.equals(content.getDisplayName())) return content;
    }
    return null;
  }

  @Override
  public void addContentManagerListener(@NotNull ContentManagerListener listener) { myListeners.add(listener); }

  @Override
  public void removeContentManagerListener(@NotNull ContentManagerListener listener) { myListeners.remove(listener); }
}
