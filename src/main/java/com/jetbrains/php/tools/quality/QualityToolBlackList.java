package com.jetbrains.php.tools.quality;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.util.xmlb.XmlSerializerUtil;
import com.intellij.util.xmlb.annotations.Transient;
import com.intellij.util.xmlb.annotations.XCollection;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The files one quality tool must not check, kept as file URLs in the project's workspace; each
 * tool has its own project service subclass.
 */
public abstract class QualityToolBlackList implements PersistentStateComponent<QualityToolBlackList> {
  /**
   * Never null: setUrls replaces a null list with an empty one. URLs stay in the order they were
   * added.
   */
  private List<String> myUrls = new ArrayList<>();

  @XCollection(elementName = "file", valueAttributeName = "url")
  public List<String> getUrls() {
    return myUrls;
  }

  public void setUrls(List<String> urls) {
    // The list is copied, so later edits to the caller's list do not change this one, and this
    // one's edits do not reach the caller's.
    myUrls = urls != null ? new ArrayList<>(urls) : new ArrayList<>();
  }

  /**
   * The listed files that still exist, in the order they were added.
   */
  @Transient
  public @NotNull List<VirtualFile> getFiles() {
    final List<VirtualFile> files = new ArrayList<>();
    for (String url : myUrls) {
      // A URL whose file is gone is skipped here but stays stored.
      final VirtualFile file = VirtualFileManager.getInstance().findFileByUrl(url);
      if (file != null) files.add(file);
    }
    return files;
  }

  /**
   * False when the file was listed already.
   */
  public boolean addFile(@NotNull VirtualFile file) {
    final String url = file.getUrl();
    // This keeps the stored list free of duplicates.
    if (myUrls.contains(url)) return false;
    myUrls.add(url);
    return true;
  }

  public boolean containsFile(@NotNull VirtualFile file) {
    return myUrls.contains(file.getUrl());
  }

  public void clear() {
    myUrls.clear();
  }

  @Override
  public @Nullable QualityToolBlackList getState() {
    // The component itself is the state; the serializer reads the URLs through getUrls.
    return this;
  }

  @Override
  public void loadState(@NotNull QualityToolBlackList state) {
    // The loaded URLs arrive through setUrls, which copies them.
    XmlSerializerUtil.copyBean(state, this);
  }
}
