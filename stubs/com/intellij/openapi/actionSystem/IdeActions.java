// Stand-in for the IDE platform's IdeActions: ids of the platform's standard actions.
package com.intellij.openapi.actionSystem;

public interface IdeActions {
  String ACTION_CODE_COMPLETION = "CodeCompletion";
  String ACTION_SMART_TYPE_COMPLETION = "SmartTypeCompletion";
  String ACTION_EDITOR_COMPLETE_STATEMENT = "EditorCompleteStatement";
  String ACTION_EDITOR_ENTER = "EditorEnter";
  String ACTION_EDITOR_BACKSPACE = "EditorBackSpace";
  String ACTION_EDITOR_TAB = "EditorTab";
  String ACTION_GOTO_DECLARATION = "GotoDeclaration";
  String ACTION_GOTO_IMPLEMENTATION = "GotoImplementation";
  String ACTION_GOTO_SUPER = "GotoSuperMethod";
  String ACTION_FIND_USAGES = "FindUsages";
  String ACTION_QUICK_JAVADOC = "QuickJavaDoc";
  String ACTION_SHOW_INTENTION_ACTIONS = "ShowIntentionActions";
  String ACTION_RENAME = "RenameElement";
  String ACTION_COMMENT_LINE = "CommentByLineComment";
  String ACTION_COMMENT_BLOCK = "CommentByBlockComment";
  String ACTION_EDITOR_REFORMAT = "ReformatCode";
  String ACTION_DEFAULT_RUNNER = "Run";
  String ACTION_DEFAULT_DEBUGGER = "Debug";
  String ACTION_PARAMETER_INFO = "ParameterInfo";
}
