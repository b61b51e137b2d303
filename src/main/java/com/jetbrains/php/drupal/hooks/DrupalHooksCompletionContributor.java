/*
 * Offers Drupal hook implementation names while a PHP function name is being typed, and on
 * acceptance fills in the parameter list, completes the statement and adds a doc comment. The
 * provider runs only when Drupal support is enabled, a version is set and the file yields a hook
 * base name. It then gathers candidates from the Drupal hooks index and from "hook_" functions in
 * API files, merging them into one set. Each candidate becomes a lookup element whose insert
 * handler copies the descriptive hook's parameters, runs Complete Statement, then renders a doc
 * comment from a file template, falling back to an empty comment.
 */
package com.jetbrains.php.drupal.hooks;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.IdeActions;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.EditorActionManager;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.CommonProcessors;
import com.intellij.util.ProcessingContext;
import com.intellij.util.indexing.FileBasedIndex;
import com.jetbrains.php.completion.insert.PhpInsertHandlerUtil;
import com.jetbrains.php.drupal.DrupalBundle;
import com.jetbrains.php.drupal.DrupalUtil;
import com.jetbrains.php.drupal.DrupalVersion;
import com.jetbrains.php.drupal.settings.DrupalDataService;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpFunctionNameIndex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Properties;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DrupalHooksCompletionContributor extends CompletionContributor {
  /**
   * Looked up through FileTemplateManager.getPattern; HOOK_NAME is the only attribute added to the
   * template's default properties, set to the hook name without module prefix.
   */
  private static final String HOOK_IMPLEMENTATION_DOC_COMMENT_TEMPLATE_NAME = "Drupal Hook Implementation Doc Comment";
  private static final String HOOK_NAME_ATTR = "HOOK_NAME";

  public DrupalHooksCompletionContributor() {
    // Registered for basic completion only where the caret token is an identifier whose direct
    // parent is a function element, so only the name of a function declaration is completed.
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withElementType(PhpTokenTypes.IDENTIFIER).withParent(
                                   PlatformPatterns.psiElement().withElementType(PhpStubElementTypes.FUNCTION)),
           new DrupalHooksCompletionProvider());
  }

  /**
   * Walks every distinct key of the hooks index, drops descriptions that do not suit the Drupal
   * version, and builds the implementation name as module name, underscore, hook name. For module
   * "mymodule" and hook "menu" this gives "mymodule_menu", which must also match the typed prefix.
   * A key is kept only when the index still lists at least one containing file in the all-project
   * scope, libraries included.
   */
  private static Collection<String> getAllHooksInvocationsFromIndex(@NotNull final PrefixMatcher prefixMatcher, final String moduleName,
                                                                   final DrupalVersion version, final Project project) {
    final CommonProcessors.CollectUniquesProcessor<DrupalHookIndexDescription>
      processor = new CommonProcessors.CollectUniquesProcessor<>();
    final FileBasedIndex index = FileBasedIndex.getInstance();
    index.processAllKeys(DrupalHooksIndex.KEY, processor, project);
    final String prefix = moduleName + '_';
    final ArrayList<String> filtered = new ArrayList<>();
    final GlobalSearchScope searchScope = GlobalSearchScope.allScope(project);
    for (DrupalHookIndexDescription result : processor.getResults()) {
      // The version check runs before the prefix match and the file lookup, so keys for other
      // versions never cost an index query.
      if (!result.suits(version)) {
        continue;
      }
      final String hookImplementationText = prefix + result.getName();
      if (!prefixMatcher.prefixMatches(hookImplementationText)) {
        continue;
      }
      final Collection<VirtualFile> fileCollection = index.getContainingFiles(DrupalHooksIndex.KEY, result, searchScope);
      if (fileCollection.isEmpty()) {
        continue;
      }
      filtered.add(hookImplementationText);
    }
    return filtered;
  }

  /**
   * Same shape as the index variant, but its source is every PHP function name: only names
   * starting with "hook_" count, and that prefix is replaced by the module prefix, e.g.
   * "hook_menu" in module "mymodule" becomes "mymodule_menu". The name survives only if a function
   * of that name is declared in a file inside the API files scope.
   */
  private static Collection<String> getAllHooksInvocationsFromDocs(@NotNull final PrefixMatcher prefixMatcher,
                                                                   final String moduleName, final Project project) {
    final CommonProcessors.CollectUniquesProcessor<String> processor = new CommonProcessors.CollectUniquesProcessor<>();
    FileBasedIndex.getInstance().processAllKeys(PhpFunctionNameIndex.KEY, processor, project);
    ArrayList<String> filtered = new ArrayList<>();
    final GlobalSearchScope apiFilesScope = new NameSuffixFilesScope.ApiFilesScope(project);
    final Collection<String> results = processor.getResults();
    final String prefix = moduleName + '_';
    for (String key : results) {
      if (!key.startsWith("hook_")) {
        continue;
      }
      final String hookImplementationText = prefix + key.substring("hook_".length());
      if (!prefixMatcher.prefixMatches(hookImplementationText)) {
        continue;
      }
      final Collection<VirtualFile> fileCollection =
        FileBasedIndex.getInstance().getContainingFiles(PhpFunctionNameIndex.KEY, key, apiFilesScope);
      if (fileCollection.size() > 0) {
        filtered.add(hookImplementationText);
      }
    }
    return filtered;
  }

  private static class DrupalHooksCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    public void addCompletions(@NotNull CompletionParameters parameters,
                               @NotNull ProcessingContext context,
                               @NotNull CompletionResultSet result) {
      PrefixMatcher prefixMatcher = result.getPrefixMatcher();
      // With an empty prefix the first invocation yields nothing; a repeated invocation (count 2
      // or more) or a typed prefix is needed before both full key scans run.
      if (parameters.getInvocationCount() < 2 && prefixMatcher.getPrefix().length() == 0) {
        return;
      }
      final Project project = parameters.getOriginalFile().getProject();
      final DrupalDataService service = DrupalDataService.getInstance(project);
      if (!service.isEnabled()) {
        return;
      }
      final DrupalVersion drupalVersion = service.getVersion();
      if (drupalVersion == null) {
        return;
      }
      PsiFile psiFile = parameters.getOriginalFile();
      // A null base name means the file gives no module name to prefix, so nothing is offered.
      String hookBaseName = DrupalUtil.getHookBaseName(psiFile.getVirtualFile(), null, project);
      if (hookBaseName == null) {
        return;
      }
      // Rechecks on the original element that the caret sits on a leaf identifier token directly
      // inside a Function, as the registration pattern requires.
      final PsiElement position = parameters.getPosition().getOriginalElement();
      final PsiElement parent = position.getParent();
      if (!(position instanceof LeafPsiElement) ||
          !(parent instanceof Function) ||
          !(position.getNode().getElementType() == PhpTokenTypes.IDENTIFIER)) {
        return;
      }

      final Collection<String> functionNamesFromIndex =
        getAllHooksInvocationsFromIndex(prefixMatcher, hookBaseName, drupalVersion, project);
      final Collection<String> functionNamesFromDocs = getAllHooksInvocationsFromDocs(prefixMatcher, hookBaseName, project);
      // The set removes names found by both sources, so each name is offered once; the order of
      // the added elements is not fixed.
      Collection<String> functionNames = new HashSet<>();
      functionNames.addAll(functionNamesFromIndex);
      functionNames.addAll(functionNamesFromDocs);
      for (String name : functionNames) {
        result.addElement(new HookImplementationLookupElement(name, hookBaseName));
      }
    }
  }

  /**
   * Lookup item whose lookup string is the full function name; the module name is kept so the bare
   * hook name can be recovered at insertion.
   */
  final static class HookImplementationLookupElement extends LookupElement {
    private final String myFunctionName;
    private final String myModuleName;

    private HookImplementationLookupElement(String functionName, String moduleName) {
      myFunctionName = functionName;
      myModuleName = moduleName;
    }

    @NotNull
    @Override
    public String getLookupString() {
      return myFunctionName;
    }

    @Override
    public void handleInsert(@NotNull InsertionContext context) {
      Editor editor = context.getEditor();
      // The default insertion runs first so the function name is in the document before the
      // parameter list is inserted at the caret after it.
      super.handleInsert(context);
      // Parameters come from the descriptive function for the hook; a parameter list text such as
      // "&$items" is wrapped to "(&$items)", and without a descriptive function or list just "()"
      // is inserted.
      final Function docFunction = DrupalHooksUtils.getDescriptiveFunctionByHookName(getSimpleHookName(), context.getProject());
      String parameterListText = "";
      if (docFunction != null) {
        final ParameterList parameterList = PhpPsiUtil.getChildByCondition(docFunction, ParameterList.INSTANCEOF);
        if (parameterList != null) {
          parameterListText = parameterList.getText();
        }
      }
      parameterListText = '(' + parameterListText + ')';
      PhpInsertHandlerUtil.insertStringAtCaret(editor, parameterListText);
      // Complete Statement runs with a project-only data context at the current caret, after the
      // parentheses are already in the text.
      completeFunction(editor, context.getProject());
      // The doc comment is added last, using the element at the completion start offset as its
      // anchor.
      insertDocComment(getSimpleHookName(), context);
    }

    private static void completeFunction(Editor editor, @NotNull final Project project) {
      DataContext context = SimpleDataContext.getProjectContext(project);
      Caret caret = editor.getCaretModel().getCurrentCaret();
      EditorActionManager.getInstance()
        .getActionHandler(IdeActions.ACTION_EDITOR_COMPLETE_STATEMENT).execute(editor, caret, context);
    }

    private static void insertDocComment(final String simpleHookName, final InsertionContext context) {
      // The element at the start offset is expected to be the function name identifier; a null
      // element or any other token type leaves the code without a doc comment.
      final PsiElement element = context.getFile().findElementAt(context.getStartOffset());
      if (element == null) {
        return;
      }
      final IElementType elementType = element.getNode().getElementType();
      if (elementType != PhpTokenTypes.IDENTIFIER) {
        return;
      }
      PsiElement beforeElement = element.getParent();
      // For a Field or Constant parent the comment goes before that element's parent instead, so
      // it precedes the enclosing declaration.
      if (beforeElement instanceof Field || beforeElement instanceof Constant) {
        beforeElement = beforeElement.getParent();
      }
      if (beforeElement == null) {
        return;
      }
      final PhpDocComment docComment = constructDocComment(simpleHookName, context.getProject());
      if (docComment != null) {
        PhpCodeEditUtil.insertDocCommentBeforeAndGetTextRange(beforeElement, docComment);
      }
    }

    @Nullable
    private static PhpDocComment constructDocComment(final String simpleHookName, final Project project) {
      StringBuilder builder = new StringBuilder();
      builder.append("<?php\n");
      generateContent(simpleHookName, builder, project);
      PhpDocComment docComment = PhpPsiElementFactory.createFromText(project, PhpDocComment.class, builder.toString());
      if (docComment == null) {
        if (!ApplicationManager.getApplication().isUnitTestMode()) {
          Notifications.Bus.notify(
            new Notification(
              NotificationGroup.createIdWithTitle("Drupal", DrupalBundle.message("drupal.title")),
              DrupalBundle.message("drupal.invalid.template"),
              DrupalBundle.message("drupal.can.not.build.a.php.doc.comment.0", builder.toString()),
              NotificationType.ERROR
            )
          );
        }
        else {
          assert false : "Invalid Drupal PHP Doc Comment Template.";
        }

        docComment = PhpPsiElementFactory.createFromText(project, PhpDocComment.class, "/**\n" +
                                                                                       " *\n" +
                                                                                       " */");
      }
      return docComment;
    }

    private static void generateContent(final String simpleHookName, final StringBuilder builder, Project project) {
      String docText = getTemplate(simpleHookName, project);
      // A missing template, or one whose text has only stars, slashes and whitespace, produces the
      // minimal empty comment instead of the rendered text.
      if (docText == null || isEmptyDoc(docText)) {
        builder.append("/**\n" +
                       " *\n" +
                       " */");
        return;
      }
      // collapse blank lines; the bombed sequence bounds the regex running time
      try {
        // Each run of whitespace ending in a newline becomes a single newline, e.g. "a  \n\n  \n
        // b" turns into "a\n b", which also trims trailing spaces on each line. The bombed
        // sequence throws ProcessCanceledException once 1000 ms pass; it is caught and the text is
        // kept unchanged.
        docText = Pattern.compile("(\\s*\\n)+").matcher(StringUtil.newBombedCharSequence(docText, 1000L)).replaceAll("\n");
      } catch (ProcessCanceledException ignored) {}
      builder.append(docText);
    }

    @Nullable
    private static String getTemplate(final String simpleHookName, final Project project) {
      final FileTemplate fileTemplate = FileTemplateManager.getInstance(project)
        .getPattern(HOOK_IMPLEMENTATION_DOC_COMMENT_TEMPLATE_NAME);
      if (fileTemplate == null) {
        return null;
      }
      // Default properties of the template manager are extended with HOOK_NAME; if rendering with
      // them throws IOException, the raw unrendered template text is used.
      final Properties attributes = FileTemplateManager.getInstance(project)
        .getDefaultProperties();
      attributes.setProperty(HOOK_NAME_ATTR, simpleHookName);
      String template;
      try {
        template = fileTemplate.getText(attributes);
      }
      catch (IOException e) {
        template = fileTemplate.getText();
      }
      return template;
    }

    private static boolean isEmptyDoc(@NotNull final String docText) {
      final String textToCheck = docText.trim();
      if (textToCheck.isEmpty()) {
        return true;
      }
      for (int i = 0; i < textToCheck.length(); i++) {
        final char c = textToCheck.charAt(i);
        if (c != '*' && c != '/' && !Character.isWhitespace(c)) {
          return false;
        }
      }
      return true;
    }

    @NotNull
    public String getSimpleHookName() {
      assert myFunctionName.startsWith(myModuleName + '_') : "funName = " + myFunctionName + ", moduleName = " + myModuleName;
      return myFunctionName.substring(myModuleName.length() + 1);
    }
  }
}
