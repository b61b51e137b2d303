// Stand-in for the IDE platform's MnemonicNavigationFilter: gives the mnemonic text of a popup value.
package com.intellij.openapi.ui.popup;

public interface MnemonicNavigationFilter<T> {
  int getMnemonicPos(T value);

  String getTextFor(T value);
}
