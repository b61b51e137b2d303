// Stand-in for the IDE platform's ChooseByNameContributor: supplies the names and items of a go-to popup.
package com.intellij.navigation;

import com.intellij.openapi.extensions.ExtensionPointName;

public interface ChooseByNameContributor {
  ExtensionPointName<ChooseByNameContributor> CLASS_EP_NAME = ExtensionPointName.create("com.intellij.gotoClassContributor");
  ExtensionPointName<ChooseByNameContributor> SYMBOL_EP_NAME = ExtensionPointName.create("com.intellij.gotoSymbolContributor");
  ExtensionPointName<ChooseByNameContributor> FILE_EP_NAME = ExtensionPointName.create("com.intellij.gotoFileContributor");
}
