// Stand-in for the IDE platform's CodeCompletionHandlerBase: what the completion action does at the caret — asks the registered contributors
// for items on a copy of the file with a dummy identifier at the caret, ranks them by their sorters, and inserts the item chosen.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.Lookup;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementWeigher;
import com.intellij.codeInsight.lookup.WeighingContext;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.impl.source.PsiFileImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CodeCompletionHandlerBase {
  private final CompletionType myCompletionType;

  public CodeCompletionHandlerBase(@NotNull CompletionType completionType) {
    myCompletionType = completionType;
  }

  /** The items of one completion at the caret, ranked, with what inserting one of them needs. */
  public static final class Session {
    private final Editor myEditor;
    private final PsiFile myFile;
    private final List<CompletionResult> myResults;
    private final int myIdentifierEnd;

    private Session(Editor editor, PsiFile file, List<CompletionResult> results, int identifierEnd) {
      myEditor = editor;
      myFile = file;
      myResults = results;
      myIdentifierEnd = identifierEnd;
    }

    public @NotNull List<LookupElement> getItems() {
      List<LookupElement> items = new ArrayList<>();
      for (CompletionResult result : myResults) items.add(result.getLookupElement());
      return items;
    }

    public @NotNull List<CompletionResult> getResults() {
      return myResults;
    }

    /**
     * Inserts the item as choosing it with the character does (Enter keeps the rest of the identifier at the caret, Tab replaces it):
     * the typed prefix becomes the item's lookup string, then the item's insert handler runs.
     */
    public void insert(@NotNull LookupElement item, char completionChar) {
      CompletionResult chosen = null;
      for (CompletionResult result : myResults) {
        if (result.getLookupElement() == item) chosen = result;
      }
      if (chosen == null) throw new IllegalArgumentException("not an item of this completion: " + item);
      Document document = myEditor.getDocument();
      int caret = myEditor.getCaretModel().getOffset();
      int start = Math.max(0, caret - chosen.getPrefixMatcher().getPrefix().length());
      int end = completionChar == Lookup.REPLACE_SELECT_CHAR ? myIdentifierEnd : caret;
      String lookupString = item.getLookupString();
      document.replaceString(start, end, lookupString);
      int tail = start + lookupString.length();
      myEditor.getCaretModel().moveToOffset(tail);
      int identifierEnd = Math.max(tail, myIdentifierEnd - (end - start) + lookupString.length());
      InsertionContext context = new InsertionContext(myEditor, myFile, completionChar, getItems().toArray(LookupElement.EMPTY_ARRAY),
                                                      start, tail, Math.min(identifierEnd, document.getTextLength()));
      item.handleInsert(context);
      if (context.shouldAddCompletionChar()) {
        int offset = myEditor.getCaretModel().getOffset();
        document.insertString(offset, String.valueOf(completionChar));
        myEditor.getCaretModel().moveToOffset(offset + 1);
      }
      Runnable later = context.getLaterRunnable();
      if (later != null) later.run();
      PsiDocumentManager.getInstance(myFile.getProject()).commitDocument(document);
    }
  }

  /** Runs completion at the editor's caret (invocation count 1 for one explicit call, 0 for the automatic popup). */
  public @NotNull Session invokeCompletion(@NotNull Project project, @NotNull Editor editor, int invocationCount) {
    // This stub returns the ranked items in a Session and shows no popup, unlike the platform's
    // invokeCompletion, which returns nothing and shows the items in a lookup.
    Document document = editor.getDocument();
    PsiDocumentManager.getInstance(project).commitDocument(document);
    PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(document);
    if (file == null) throw new IllegalStateException("no PSI file for the editor's document");
    CharSequence text = document.getCharsSequence();
    int caret = editor.getCaretModel().getOffset();
    int identifierEnd = caret;
    while (identifierEnd < text.length() && Character.isJavaIdentifierPart(text.charAt(identifierEnd))) identifierEnd++;

    CompletionInitializationContext initContext =
      new CompletionInitializationContext(editor, file, myCompletionType, invocationCount, identifierEnd);
    List<CompletionContributor> fileContributors = CompletionService.getContributors(file.getLanguage());
    for (CompletionContributor contributor : fileContributors) contributor.beforeCompletion(initContext);

    int start = initContext.getStartOffset();
    String copyText = text.subSequence(0, start) + initContext.getDummyIdentifier() + text.subSequence(initContext.getSelectionEndOffset(), text.length());
    PsiFile copy = PsiFileFactory.getInstance(project).createFileFromText(file.getName(), file.getLanguage(), copyText);
    if (copy instanceof PsiFileImpl) ((PsiFileImpl)copy).setOriginalFile(file);
    PsiElement position = copy == null ? null : copy.findElementAt(start);
    if (position == null) return new Session(editor, file, List.of(), initContext.getIdentifierEndOffset());

    CompletionProcess process = () -> invocationCount == 0;
    CompletionParameters parameters = new CompletionParameters(position, file, myCompletionType, start, invocationCount, editor, process);
    Set<CompletionContributor> contributors = new LinkedHashSet<>(CompletionService.getContributors(position.getLanguage()));
    contributors.addAll(fileContributors);

    List<CompletionResult> results = new ArrayList<>();
    // an item equal to one already given (the same element found by two providers or contributors) is listed once, as the lookup does;
    // an item made of the dummy identifier (the copy's own text at the caret) is not listed
    Set<LookupElement> seen = new java.util.HashSet<>();
    CompletionService service = CompletionService.getCompletionService();
    service.setCurrentCompletion(process);
    try {
      for (CompletionContributor contributor : contributors) {
        CompletionResultSet resultSet = service.createResultSet(parameters, result -> {
          if (!result.getLookupElement().getLookupString().contains(CompletionUtil.DUMMY_IDENTIFIER_TRIMMED) && seen.add(result.getLookupElement())) {
            results.add(result);
          }
        }, contributor);
        contributor.fillCompletionVariants(parameters, resultSet);
        if (resultSet.isStopped()) break;
      }
    }
    finally {
      service.setCurrentCompletion(null);
    }
    return new Session(editor, file, rank(results), initContext.getIdentifierEndOffset());
  }

  /** Ranks the results: those added under the same sorter (the same weighers) by that sorter; the groups in the order they first came. */
  static @NotNull List<CompletionResult> rank(@NotNull List<CompletionResult> results) {
    Map<List<String>, List<CompletionResult>> groups = new LinkedHashMap<>();
    for (CompletionResult result : results) {
      List<String> key = new ArrayList<>();
      for (LookupElementWeigher weigher : result.getSorter().getWeighers()) key.add(weigher.getId());
      groups.computeIfAbsent(key, k -> new ArrayList<>()).add(result);
    }
    List<CompletionResult> ranked = new ArrayList<>();
    for (List<CompletionResult> group : groups.values()) {
      Map<LookupElement, PrefixMatcher> matchers = new IdentityHashMap<>();
      for (CompletionResult result : group) matchers.put(result.getLookupElement(), result.getPrefixMatcher());
      WeighingContext context = new WeighingContext() {
        @Override
        public @NotNull String itemPattern(@NotNull LookupElement element) {
          return itemMatcher(element).getPrefix();
        }

        @Override
        public @NotNull PrefixMatcher itemMatcher(@NotNull LookupElement item) {
          PrefixMatcher matcher = matchers.get(item);
          return matcher != null ? matcher : PrefixMatcher.ALWAYS_TRUE;
        }
      };
      var comparator = group.get(0).getSorter().comparator(context);
      group.sort((a, b) -> comparator.compare(a.getLookupElement(), b.getLookupElement()));
      ranked.addAll(group);
    }
    return ranked;
  }

  /** The item with the lookup string (or shown text), or null. */
  public static @Nullable LookupElement findItem(@NotNull Session session, @NotNull String name) {
    for (LookupElement item : session.getItems()) {
      if (item.getLookupString().equals(name)) return item;
    }
    for (LookupElement item : session.getItems()) {
      String shown = com.intellij.codeInsight.lookup.LookupElementPresentation.renderElement(item).getItemText();
      if (name.equals(shown)) return item;
    }
    return null;
  }

}
