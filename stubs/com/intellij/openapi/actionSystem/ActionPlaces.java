// Stand-in for the IDE platform's ActionPlaces: the names of places actions are shown in.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;

public final class ActionPlaces {
  public static final String UNKNOWN = "unknown";
  public static final String MAIN_MENU = "MainMenu";
  public static final String MAIN_TOOLBAR = "MainToolbar";
  public static final String EDITOR_POPUP = "EditorPopup";
  public static final String EDITOR_TOOLBAR = "EditorToolbar";
  public static final String PROJECT_VIEW_POPUP = "ProjectViewPopup";
  public static final String ACTION_SEARCH = "GoToAction";
  public static final String KEYBOARD_SHORTCUT = "keyboard shortcut";
  public static final String POPUP = "popup";
  public static final String TOOLBAR = "toolbar";
  public static final String ACTION_PLACE_QUICK_LIST_POPUP_ACTION = "QuickListPopupAction";

  private ActionPlaces() {
  }

  public static boolean isPopupPlace(@NotNull String place) {
    return place.equals(EDITOR_POPUP) || place.equals(PROJECT_VIEW_POPUP) || place.equals(POPUP) || place.endsWith("Popup");
  }

  public static boolean isMainMenuOrActionSearch(@NotNull String place) {
    return place.equals(MAIN_MENU) || place.equals(ACTION_SEARCH) || place.equals(KEYBOARD_SHORTCUT);
  }
}
