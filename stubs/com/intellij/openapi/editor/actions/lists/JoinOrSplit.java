// Stand-in for the IDE platform's JoinOrSplit: whether a list is being split onto separate lines or joined onto one.
package com.intellij.openapi.editor.actions.lists;

public enum JoinOrSplit { JOIN, SPLIT }
