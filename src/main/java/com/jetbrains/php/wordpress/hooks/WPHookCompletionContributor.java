/*
 * Offers WordPress hook names as completion items inside the first string argument of hook-related
 * PHP calls. A static map ties each function name to the hook type it handles: the registration
 * and invocation names of every WPHookType, plus a fixed set of query and removal names. The
 * constructor builds an element pattern from the map's keys and attaches the provider. At
 * completion time the provider finds the enclosing call, maps its name to a type, and asks the
 * hooks file index for keys of that type that some file still holds and that match the typed
 * prefix. Each match becomes a lookup element; names that are not plain strings are inserted as a
 * live template.
 */
package com.jetbrains.php.wordpress.hooks;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.codeInsight.template.impl.ConstantNode;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.CommonProcessors;
import com.intellij.util.ProcessingContext;
import com.intellij.util.indexing.FileBasedIndex;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.wordpress.settings.WPDataService;

import icons.WordPressIcons;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class WPHookCompletionContributor extends CompletionContributor {

  private static final Logger LOG = Logger.getInstance(WPHookCompletionContributor.class);

  /**
   * Keys are PHP function names. A later put for the same name replaces the earlier type, so the
   * hand-added entries below win over any enum-derived name they repeat.
   */
  @NonNls private static final Map<String, WPHookType> COMPLETABLE_FUNCTIONS = new HashMap<String, WPHookType>();

  static {
    for (WPHookType type : WPHookType.values()) {
      COMPLETABLE_FUNCTIONS.put(type.getRegistrationMethodName(), type);
      for (String method : type.getInvocationMethodNames()) {
        COMPLETABLE_FUNCTIONS.put(method, type);
      }
    }
    // These names are added by hand with their hook type, so a filter-only or action-only name
    // offers only hooks of that type.
    COMPLETABLE_FUNCTIONS.put("has_filter", WPHookType.FILTER);
    COMPLETABLE_FUNCTIONS.put("remove_filter", WPHookType.FILTER);
    COMPLETABLE_FUNCTIONS.put("remove_all_filters", WPHookType.FILTER);
    COMPLETABLE_FUNCTIONS.put("has_action", WPHookType.ACTION);
    COMPLETABLE_FUNCTIONS.put("did_action", WPHookType.ACTION);
    COMPLETABLE_FUNCTIONS.put("remove_action", WPHookType.ACTION);
    COMPLETABLE_FUNCTIONS.put("remove_all_actions", WPHookType.ACTION);
  }

  public WPHookCompletionContributor() {
    // The pattern accepts any call whose name is a key of the map; addCompletions still looks the
    // name up again to pick the hook type.
    PsiElementPattern.Capture<PsiElement> parameterListCapture = WPHookUtils.getHookMethodParameterListCapture(COMPLETABLE_FUNCTIONS.keySet().toArray(ArrayUtilRt.EMPTY_STRING_ARRAY));
    // Completion fires only when the caret's parent is a string literal that is the first accepted
    // child of a matching parameter list.
    extend(CompletionType.BASIC,
        PlatformPatterns.psiElement()
            .withParent(PlatformPatterns.psiElement(PhpElementTypes.STRING)
                .withParent(parameterListCapture)
                // We do not need to complete in cases like: apply_filters('some_hook', $some_param)
                .isFirstAcceptedChild(PlatformPatterns.psiElement())),
        new WPHooksCompletionProvider());
  }

  /**
   * Collects the unique keys of the whole hooks index and keeps only those with the requested
   * type. Each kept key must be held by at least one file and must have a non-empty starred form
   * matching the prefix. The starred form is the same string HookRegistrationLookupElement uses as
   * its lookup string, so this pre-filter agrees with what the popup later matches.
   */
  private static Collection<WPHookName> getAllHooksInvocationsFromIndex(WPHookType type, @NotNull PrefixMatcher prefixMatcher, @NotNull Project project) {
    CommonProcessors.CollectUniquesProcessor<WPHook> processor = new CommonProcessors.CollectUniquesProcessor<WPHook>();
    FileBasedIndex index = FileBasedIndex.getInstance();
    index.processAllKeys(WPHooksIndex.KEY, processor, project);
    Collection<WPHook> results = processor.getResults();
    List<WPHookName> filtered = new ArrayList<WPHookName>();
    GlobalSearchScope searchScope = GlobalSearchScope.allScope(project);
    for (WPHook result : results) {
      // Null keys are skipped, as are keys of the other hook type.
      if (result == null || type != result.getType()) {
        continue;
      }
      // processAllKeys can report keys that no file holds any more, so each candidate is checked
      // against the actual containing files. This costs one index query per key of the right type.
      Collection<VirtualFile> fileCollection = index.getContainingFiles(WPHooksIndex.KEY, result, searchScope);
      if (fileCollection.isEmpty()) {
        continue;
      }
      String lookupText = createLookupString(result.getName());
      if (!lookupText.isEmpty() && prefixMatcher.prefixMatches(lookupText)) {
        filtered.add(result.getName());
      }
    }
    return filtered;
  }

  /**
   * Runs for every caret position accepted by the pattern and adds one element per matching
   * indexed hook name.
   */
  private static class WPHooksCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    public void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context, @NotNull CompletionResultSet result) {
      Project project = parameters.getOriginalFile().getProject();
      WPDataService service = WPDataService.getInstance(project);
      // If WordPress support is off for this project, no items are offered.
      if (!service.isEnabled()) {
        return;
      }

      // The original position is taken, not the copy with the completion dummy text. If it has no
      // enclosing function call, nothing is added.
      PsiElement position = parameters.getOriginalPosition();
      FunctionReference functionCall = PsiTreeUtil.getParentOfType(position, FunctionReference.class);
      if (functionCall == null) {
        return;
      }

      String functionName = functionCall.getName();
      // A call whose name is not in the map yields null here, and no items are offered.
      WPHookType type = COMPLETABLE_FUNCTIONS.get(functionName);
      if (type == null) {
        return;
      }

      PrefixMatcher prefixMatcher = result.getPrefixMatcher();
      Collection<WPHookName> functionNamesFromIndex = getAllHooksInvocationsFromIndex(type, prefixMatcher, project);
      LOG.debug("Completion " + type);
      for (WPHookName name : functionNamesFromIndex) {
        LOG.debug(name.toString());
        // Elements go through the result set's prefix matcher, which tests them against
        // getLookupString.
        result.addElement(new HookRegistrationLookupElement(name));
      }
    }
  }

  /**
   * A hook-name completion item whose lookup string is the starred form and whose label is the
   * descriptive form. Both strings are computed once, in the constructor.
   */
  final static class HookRegistrationLookupElement extends LookupElement {
    private final WPHookName myHookName;
    private final String myLookupString;
    private final String myPresentableString;

    private HookRegistrationLookupElement(WPHookName hookName) {
      myHookName = hookName;
      myLookupString = createLookupString(myHookName);
      myPresentableString = WPHookUtils.createDescriptivePresentation(myHookName);
    }

    @Override
    public void renderElement(LookupElementPresentation presentation) {
      presentation.setItemText(myPresentableString);
      presentation.setIcon(WordPressIcons.HookElement);
    }

    @NotNull
    @Override
    public String getLookupString() {
      return myLookupString;
    }

    @Override
    public void handleInsert(@NotNull InsertionContext context) {
      // Plain-string names keep the default insertion of the lookup string. Other names are
      // rebuilt from their parts.
      if (!myHookName.isPureString()) {
        // do our custom insertion routine
        Document document = context.getEditor().getDocument();
        // The inserted lookup string is removed first. The commit keeps the PSI in step with the
        // document before the template starts at the caret.
        document.replaceString(context.getStartOffset(), context.getTailOffset(), StringUtil.EMPTY_STRING);
        context.commitDocument();
        // A nameless template is filled part by part in order. String parts become fixed text;
        // every other part becomes a variable that stops for editing and is prefilled with its own
        // text. For example, a string part followed by a variable part yields fixed text and then
        // one editable field.
        Template template = TemplateManager.getInstance(context.getProject()).createTemplate(StringUtil.EMPTY_STRING, StringUtil.EMPTY_STRING);
        for (WPHookNamePart part : myHookName.getParts()) {
          if (part.isStringValue()) {
            template.addTextSegment(part.getText());
          }
          else {
            String name = part.getText();
            template.addVariable(name, new ConstantNode(name), true);
          }
        }
        // The template starts at the editor's caret, which sits where the removed text began.
        TemplateManager.getInstance(context.getProject()).startTemplate(context.getEditor(), template);
      }
    }
  }

  /**
   * Shared by the index filter and the lookup element, so both match against the same text.
   */
  @NotNull
  private static String createLookupString(WPHookName name) {
    return WPHookUtils.createStarredPresentation(name);
  }
}
