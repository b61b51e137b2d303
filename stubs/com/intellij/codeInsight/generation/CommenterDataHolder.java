// Stand-in for the IDE platform's CommenterDataHolder: what a self-managing commenter works out once for a commenting run.
package com.intellij.codeInsight.generation;

import com.intellij.openapi.util.UserDataHolderBase;

public class CommenterDataHolder extends UserDataHolderBase {
}
