/*
 * Shows the results of the PHP unused-declaration global inspection in the inspection results
 * view. It decides which reference-graph elements are listed, builds their tree nodes, HTML
 * preview and exported XML, and offers quick fixes that safe-delete elements, comment them out or
 * turn them into entry points. Two identity-keyed concurrent collections hold the state these
 * paths share: elements already fixed from the view, with the kind of fix, and elements the user
 * excluded. updateContent walks the reference manager, passes each PHP element through a lazily
 * chosen filter and through visibility, suppression and entry-point checks, and registers the
 * survivors grouped by namespace. Static helpers walk reference owners or PSI parents to decide
 * whether a member's access level is one the user asked to report.
 */
package com.jetbrains.php.lang.inspections.deadcode;

import com.google.common.base.Predicates;
import com.intellij.analysis.AnalysisBundle;
import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInsight.daemon.impl.HighlightInfoType;
import com.intellij.codeInspection.CommonProblemDescriptor;
import com.intellij.codeInspection.InspectionToolResultExporter;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.QuickFix;
import com.intellij.codeInspection.ex.EntryPointsManager;
import com.intellij.codeInspection.ex.GlobalInspectionContextImpl;
import com.intellij.codeInspection.ex.GlobalInspectionToolWrapper;
import com.intellij.codeInspection.ex.InspectionRVContentProvider;
import com.intellij.codeInspection.ex.InspectionToolWrapper;
import com.intellij.codeInspection.ex.QuickFixAction;
import com.intellij.codeInspection.reference.RefElement;
import com.intellij.codeInspection.reference.RefEntity;
import com.intellij.codeInspection.ui.DefaultInspectionToolPresentation;
import com.intellij.codeInspection.ui.InspectionToolPresentation;
import com.intellij.codeInspection.ui.InspectionTree;
import com.intellij.codeInspection.ui.InspectionTreeModel;
import com.intellij.codeInspection.ui.InspectionTreeNode;
import com.intellij.codeInspection.ui.RefElementNode;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.concurrency.ConcurrentCollectionFactory;
import com.intellij.icons.AllIcons;
import com.intellij.ide.util.PsiNavigationSupport;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsActions;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.openapi.util.Segment;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.profile.codeInspection.ui.DescriptionEditorPaneKt;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.SmartPsiFileRange;
import com.intellij.refactoring.safeDelete.SafeDeleteHandler;
import com.intellij.ui.HyperlinkAdapter;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.scale.JBUIScale;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.intellij.util.text.CharArrayUtil;
import com.intellij.util.text.DateFormatUtil;
import com.intellij.util.ui.StartupUiUtil;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.inspections.deadcode.filters.PhpCommonRefFilter;
import com.jetbrains.php.lang.inspections.deadcode.filters.PhpHierarchyUnreferencedFilter;
import com.jetbrains.php.lang.inspections.deadcode.filters.WeakUnreferencedFilter;
import com.jetbrains.php.lang.inspections.deadcode.local.PhpUnusedSymbolsInspection;
import com.jetbrains.php.lang.inspections.deadcode.ui.PhpDummyEntryPointsEP;
import com.jetbrains.php.lang.inspections.reference.PhpEntryPointsManager;
import com.jetbrains.php.lang.inspections.reference.PhpEntryPointsManagerImpl;
import com.jetbrains.php.lang.inspections.reference.PhpMembersToReportOptionsPanel;
import com.jetbrains.php.lang.inspections.reference.PhpRefManager;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefClass;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefClassMember;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefConstant;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefElement;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefElementImpl;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefField;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefFunction;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefMethod;
import com.jetbrains.php.lang.inspections.reference.ui.EntryPointsRootNode;
import com.jetbrains.php.lang.inspections.reference.visitors.PhpRefVisitor;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.KeyStroke;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import one.util.streamex.StreamEx;

import org.jdom.Element;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Extends the default presentation with PHP-specific filtering, an extra entry-points subtree and
 * dead-code fixes; instances are tied to one global inspection context and one tool wrapper.
 */
public class PhpUnusedDeclarationPresentation extends DefaultInspectionToolPresentation {
  /**
   * Appended in place of the last name segment when an anonymous class or closure is shown in the
   * tree.
   */
  @NonNls @NotNull private static final String CLOSURE_POSTFIX = "::closure";
  @NonNls @NotNull private static final String ANONYMOUS_POSTFIX = "::anonymous";
  /**
   * Hint strings that findQuickFixes maps to offline fixes; they equal the lower-cased enum
   * constant names that getHintsElement exports.
   */
  @NonNls @NotNull private static final String DELETE = "delete";
  @NonNls @NotNull private static final String COMMENT = "comment";

  /**
   * Elements fixed from the view, mapped to how they were fixed; identity keys, so
   * equal-but-distinct entities are tracked separately, and the map is only emptied by cleanup.
   */
  @NotNull private final Map<RefEntity, UnusedDeclarationHint> myFixedElements = ConcurrentCollectionFactory.createConcurrentIdentityMap();
  /**
   * Elements the user excluded from results; only exclude and amnesty change it, and updateContent
   * consults it only when resolved items are filtered.
   */
  @NotNull private final Set<RefEntity> myExcludedElements = ConcurrentCollectionFactory.createConcurrentIdentitySet();

  @Override
  public QuickFixAction @NotNull [] getQuickFixes(RefEntity @NotNull ... refElements) {
    @SuppressWarnings("deprecation") PhpCommonRefFilter refFilter = getFilter();
    return Arrays.stream(refElements)
      .anyMatch(element -> element instanceof PhpRefElement && refFilter.accepts((PhpRefElement)element) &&
                           !myFixedElements.containsKey(element) && element.isValid())
      ? myQuickFixActions
      : getUndoQuickFixes(refElements);
  }

  /**
   * Builds the actions once per presentation; getQuickFixes hands out this same array for every
   * qualifying selection.
   */
  public PhpUnusedDeclarationPresentation(@NotNull InspectionToolWrapper toolWrapper, @NotNull GlobalInspectionContextImpl context) {
    super(toolWrapper, context);
    // Order matters for the toolbar: safe delete, comment out, then move to entry points.
    myQuickFixActions = new QuickFixAction[]{new PermanentDeleteAction(toolWrapper), new CommentOutBinAction(toolWrapper),
      new MoveToEntriesAction(toolWrapper)};
  }

  private final QuickFixAction @NotNull [] myQuickFixActions;

  /**
   * Looks up the context's presentation for the dummy entry-points wrapper and delegates to it, so
   * entry-point selections get that tool's own fixes.
   */
  private QuickFixAction @NotNull [] getUndoQuickFixes(final RefEntity... refEntities) {
    InspectionToolPresentation toolPresentation = myContext.getPresentation(getEntryPointsWrapperValue());
    return toolPresentation.getQuickFixes(refEntities);
  }

  /**
   * Created at most once even under concurrent first access; the wrapper must be initialized with
   * this context before the context can hold a presentation for it.
   */
  private final @NotNull NotNullLazyValue<InspectionToolWrapper<?, ?>> myDummyWrapper =
    NotNullLazyValue.atomicLazy(() -> {
      final InspectionToolWrapper<?, ?> wrapper = new GlobalInspectionToolWrapper(
        new PhpDummyEntryPointsEP());
      wrapper.initialize(myContext);
      return wrapper;
    });

  /**
   * Adds a child node under this tool's node that lists entry points. The entry-points
   * presentation is refreshed before its content is appended, so the subtree reflects the entry
   * points as they stand at this moment.
   */
  public void patchToolNode(@NotNull InspectionTreeNode node, @NotNull InspectionRVContentProvider provider, boolean showStructure, boolean groupByStructure) {
    final InspectionTreeModel model = myContext.getView().getTree().getInspectionTreeModel();
    InspectionTreeNode epNode = model.createCustomNode(getEntryPointsWrapperValue(), () -> new EntryPointsRootNode(getEntryPointsWrapperValue(), myContext, node), node);
    InspectionToolPresentation presentation = myContext.getPresentation(getEntryPointsWrapperValue());
    presentation.updateContent();
    provider.appendToolNodeContent(myContext, getEntryPointsWrapperValue(), epNode, true, groupByStructure);
  }

  @NotNull
  public InspectionToolWrapper getEntryPointsWrapperValue() {
    return myDummyWrapper.getValue();
  }

  @Override
  @Nullable
  public HighlightSeverity getSeverity(@NotNull RefElement element) {
    final PsiElement psiFile = ((RefElement)element.getRefManager().getRefinedElement(element)).getPointer().getContainingFile();
    if (psiFile != null) {
      return PhpUnusedSymbolsInspection.getPhpDeadCodeSeverity(psiFile.getProject(), psiFile);
    }
    return super.getSeverity(element);
  }

  @NotNull
  public PhpCommonRefFilter getFilter() {
    return myFilter.getValue();
  }

  /**
   * Chosen once, on first use, from the tool's show-unused-by-entries option: the weak filter when
   * it is set, the hierarchy filter otherwise. Later changes to that option are not seen by this
   * instance because the value is cached.
   */
  @NotNull
  private final NotNullLazyValue<PhpCommonRefFilter> myFilter = NotNullLazyValue.createValue(() -> {
    @SuppressWarnings("deprecation") PhpUnusedDeclarationInspection tool = getTool();
    return tool.isShowUnusedByEntries()
           ? new WeakUnreferencedFilter(tool, getContext())
           : new PhpHierarchyUnreferencedFilter(tool, getContext());
  });

  @Override
  @NotNull
  public PhpDeadHTMLComposer getComposer() {
    return myComposer.getValue();
  }

  @NotNull
  public RefElementNode createRefNode(@Nullable final RefEntity entity,
                                      @NotNull InspectionTreeModel model,
                                      @NotNull InspectionTreeNode parent) {

    PhpCommonRefFilter refFilter = getFilter();
    return new RefElementNode(entity, this, parent) {
      @Override
      @Nullable
      public String getTailText() {
        final RefEntity element = getElement();
        // A fixed element shows the fix description, such as deleted or commented out, instead of
        // the default tail text.
        final UnusedDeclarationHint hint = element == null ? null : myFixedElements.get(element);
        return hint != null ? hint.getDescription() : super.getTailText();
      }

      @Override
      protected String calculatePresentableName() {
        // Anonymous classes and closures get a synthetic name built from their parent's qualified
        // name.
        return modifyPresentableNameForAnonymous(entity, super.calculatePresentableName());
      }

      // Lets the tree know this element was already handled by a fix applied from this view.
      public boolean isQuickFixAppliedFromView() {
        final RefEntity refElement = getElement();
        return refElement != null && myFixedElements.containsKey(refElement);
      }

      @Override
      protected void visitProblemSeverities(@NotNull Object2IntMap<HighlightDisplayLevel> counter) {
        // count this element's own severity when it passes the filter
        if (entity instanceof PhpRefElementImpl && ReadAction.compute(() -> refFilter.accepts((PhpRefElement)entity))) {
          // Each accepted PHP element adds one to the count for its display level; addExact makes
          // an overflowing count throw instead of wrapping.
          HighlightSeverity severity = InspectionToolResultExporter.getSeverity(entity, null, getPresentation());
          HighlightDisplayLevel level = HighlightDisplayLevel.find(severity);
          counter.mergeInt(level, 1, Math::addExact);
        }
        // Runs after the own count so child nodes are added on top of it.
        super.visitProblemSeverities(counter);
      }
    };
  }

  @NlsSafe
  @NotNull
  protected String modifyPresentableNameForAnonymous(@Nullable RefEntity entity, @NotNull String presentableName) {
    if (entity instanceof PhpRefClass && ((PhpRefClass)entity).isAnonymous()) {
      String parentQualifiedName = PhpLangUtil.getParentQualifiedName(presentableName);
      return parentQualifiedName + ANONYMOUS_POSTFIX;
    }
    else if (entity instanceof PhpRefFunction && ((PhpRefFunction)entity).isClosure()) {
      String parentQualifiedName = PhpLangUtil.getParentQualifiedName(presentableName);
      return parentQualifiedName + CLOSURE_POSTFIX;
    }
    return presentableName;
  }

  /**
   * Identity lookup, consistent with how the set is built.
   */
  public boolean isExcluded(@NotNull RefEntity entity) {
    return myExcludedElements.contains(entity);
  }

  public boolean isProblemResolved(@Nullable RefEntity entity) {
    return entity != null && myFixedElements.containsKey(entity);
  }

  /**
   * Reverses exclude; removing an entity that was never excluded has no effect.
   */
  public void amnesty(@NotNull RefEntity element) {
    myExcludedElements.remove(element);
  }

  public void exclude(@NotNull RefEntity element) {
    myExcludedElements.add(element);
  }

  @Override
  public synchronized void updateContent() {
    @SuppressWarnings("deprecation") PhpUnusedDeclarationInspection tool = getTool();
    tool.checkForReachableRefs(getContext());
    clearContents();
    PhpCommonRefFilter filter = getFilter();
    getContext().getRefManager().iterate(new PhpRefVisitor() {
      @Override
      public void visitElement(@NotNull RefEntity refEntity) {
        final PhpRefElement refElement = ObjectUtils.tryCast(refEntity, PhpRefElement.class);

        // Non-PHP entities are never listed. Fixed, excluded or suppressed elements are hidden
        // only when the UI option to filter resolved items is on; otherwise they stay visible,
        // marked by their tail text.
        if (refElement == null ||
            (getContext().getUIOptions().FILTER_RESOLVED_ITEMS && (myFixedElements.containsKey(refElement) || isExcluded(refEntity) || isSuppressed(refElement)))) {
          return;
        }

        // Cheap structural checks run before validity and the filter.
        if (ignoreForPresentation(refElement)) return;
        if (!refElement.isValid() || !filter.accepts(refElement)) {
          return;
        }

        // Only elements whose PSI is a named PHP element are registered, grouped under their
        // namespace name; others are silently dropped.
        final PhpNamedElement psiElement = ObjectUtils.tryCast(refElement.getPsiElement(), PhpNamedElement.class);
        if (psiElement != null) {
          // Elements that qualify as entry points are not shown as unused.
          if (!skipEntryPoints(refElement)) {
            registerContentEntry(refEntity, psiElement.getNamespaceName());
          }
        }
      }
    });
    // Must follow registration so problem elements are rebuilt from the newly registered content.
    updateProblemElements();
  }

  /**
   * Overridable hook; by default it asks the tool whether the element suits being an entry point.
   */
  protected boolean skipEntryPoints(PhpRefElement refElement) {
    return getTool().isSuitedForEntryPoint(refElement);
  }

  @Override
  public void ignoreElement(@NotNull RefEntity refEntity) {
    if (refEntity instanceof RefElement) {
      CommonProblemDescriptor[] descriptors = getProblemElements().get(refEntity);
      if (descriptors != null) {
        List<CommonProblemDescriptor> foreignDescriptors = new ArrayList<>();
        for (CommonProblemDescriptor descriptor : descriptors) {
          if (descriptor instanceof ProblemDescriptor) {
            // Each PSI access is wrapped in its own read action, since this may run off the UI
            // thread.
            PsiElement psiElement = ReadAction.compute(() -> ((RefElement)refEntity).getPsiElement());
            PsiElement problemElement = ReadAction.compute(() -> ((ProblemDescriptor)descriptor).getPsiElement());
            if (problemElement == psiElement) continue;
            if (problemElement instanceof Parameter && ReadAction.compute(() -> problemElement.getParent()) == psiElement) {
              continue;
            }
          }
          foreignDescriptors.add(descriptor);
        }
        // Equal sizes mean no descriptor belonged to this element.
        if (foreignDescriptors.size() == descriptors.length) return;
      }
    }
    super.ignoreElement(refEntity);
  }

  @Override
  public void cleanup() {
    super.cleanup();
    myFixedElements.clear();
  }

  @Override
  @Nullable
  public QuickFix<?> findQuickFixes(@NotNull CommonProblemDescriptor problemDescriptor, RefEntity entity, String hint) {
    if (entity instanceof RefElement) {
      if (DELETE.equals(hint)) return new PermanentDeleteOfflineFix((RefElement)entity);
      if (COMMENT.equals(hint)) return new CommentOutOfflineFix((RefElement)entity);
      return super.findQuickFixes(problemDescriptor, entity, hint);
    }
    return null;
  }

  @NotNull
  public JComponent getCustomPreviewPanel(@NotNull RefEntity entity) {
    final JEditorPane htmlView = new JEditorPane() {
      public String getToolTipText(final MouseEvent evt) {
        final HTMLDocument hDoc = (HTMLDocument)getDocument();
        final int pos = viewToModel(evt.getPoint());
        if (pos >= 0) {
          final javax.swing.text.Element hEl = hDoc.getCharacterElement(pos);
          final AttributeSet attrs = hEl.getAttributes();
          // The anchor attribute is read as an attribute set whose qualifiedname entry becomes the
          // tooltip; text outside links gives no tooltip.
          final SimpleAttributeSet asCode = (SimpleAttributeSet)attrs.getAttribute(HTML.Tag.A);
          if (asCode != null) {
            return (String)asCode.getAttribute("qualifiedname");
          }
        }
        return null;
      }
    };
    htmlView.addHyperlinkListener(new HyperlinkAdapter() {
      @Override
      protected void hyperlinkActivated(@NotNull HyperlinkEvent e) {
        final URL url = e.getURL();
        if (url == null) return;
        // The fragment is the target offset; for a link ending in "#120" navigation goes to offset
        // 120 in the file named by everything before the last '#'.
        final int offset = Integer.parseInt(url.getRef());
        final String fileURL = StringUtil.substringBeforeLast(url.toExternalForm(), "#");
        // Tries the URL without its fragment through the file manager first, then the full URL
        // through VfsUtil.
        final VirtualFile vFile = ObjectUtils.chooseNotNull(VirtualFileManager.getInstance().findFileByUrl(fileURL),
                       VfsUtil.findFileByURL(url));
        if (vFile != null) {
          final Project project = entity.getRefManager().getProject();
          PsiNavigationSupport.getInstance().createNavigatable(project, vFile, offset).navigate(true);
        }
      }
    });
    // Styles are set before the HTML is read so that the rules apply to the parsed content.
    configureDeadCodeStyles(htmlView);
    DescriptionEditorPaneKt.readHTML(htmlView, composeEntityHtmlDescription(htmlView, entity));
    return ScrollPaneFactory.createScrollPane(htmlView, true);
  }

  private String composeEntityHtmlDescription(@NotNull JEditorPane htmlView, @NotNull RefEntity entity) {
    // The composer writes raw markup into a buffer, which is then converted to HTML suited to this
    // pane.
    final StringBuilder buf = new StringBuilder();
    getComposer().compose(buf, entity, false);
    return DescriptionEditorPaneKt.toHTML(htmlView, buf.toString(), false);
  }

  /**
   * The view shows no problem count for this tool.
   */
  public boolean showProblemCount() {
    return false;
  }

  /**
   * Kinds of fix applied from the view; each constant supplies the localized tail text shown on
   * the fixed node.
   */
  private enum UnusedDeclarationHint {
    COMMENT {
      @Override
      @Nls
      @NotNull
      public String getDescription() {
        return PhpBundle.message("dead.code.commented.out");
      }
    },
    DELETE {
      @Override
      @Nls
      @NotNull
      public String getDescription() {
        return PhpBundle.message("dead.code.deleted");
      }
    };

    @NotNull
    @Nls
    public abstract String getDescription();
  }

  /**
   * Comments out the selected dead code in the source and removes it from the reference graph. The
   * shortcut is Meta plus slash on macOS and Control plus slash elsewhere.
   */
  private class CommentOutBinAction extends QuickFixAction {

    CommentOutBinAction(@NotNull InspectionToolWrapper toolWrapper) {
      super(getCommentOutQuickFix(), null, KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, SystemInfo.isMac ? InputEvent.META_MASK : InputEvent.CTRL_MASK),
            toolWrapper);
    }

    @Override
    protected boolean applyFix(@NotNull RefEntity @NotNull [] refElements) {
      // The base action runs its checks first; if it refuses, nothing is changed.
      if (!super.applyFix(refElements)) {
        return false;
      }
      PhpCommonRefFilter filter = getFilter();
      List<RefElement> deletedRefs = new ArrayList<>();
      final MultiMap<Document, SmartPsiElementPointer> textRangesToComment = new MultiMap<>();
      for (RefEntity refElement : refElements) {
        PsiElement psiElement = refElement instanceof RefElement ? ((RefElement)refElement).getPsiElement() : null;
        if (psiElement == null) {
          continue;
        }
        // Only elements the filter still reports as problems are handled. A text range is attached
        // unless the element's owner is also a reported problem in the same selection, because
        // commenting the owner already covers it. Example: selecting both an unused class and its
        // unused method comments out only the class, though both are removed from the graph.
        if (refElement instanceof PhpRefElement &&
            filter.getElementProblemCount((PhpRefElement)refElement) != 0) {
          RefEntity owner = refElement.getOwner();
          if (!(owner instanceof PhpRefElement && filter.getElementProblemCount((PhpRefElement)owner) != 0 &&
                ArrayUtil.find(refElements, owner) > -1)) {
            CommentOutOfflineFix.attachTextRangeToComment(psiElement, textRangesToComment);
          }
          // Removal fills deletedRefs; the check skips elements already removed by an earlier
          // iteration.
          if (!deletedRefs.contains(refElement)) {
            refElement.getRefManager().removeRefElement((RefElement)refElement, deletedRefs);
          }
        }
      }

      // Comments are inserted only after all ranges are collected; smart pointers keep the later
      // ranges correct as earlier insertions shift the text.
      CommentOutOfflineFix.insertCommentsLazy(textRangesToComment);

      EntryPointsManager entryPointsManager = PhpRefManager.getEntryPointsManager(PhpUnusedDeclarationPresentation.this.getRefManager());
      // Each removed element stops being an entry point and is marked as commented out in the
      // view.
      for (final RefElement refElement : deletedRefs) {
        entryPointsManager.removeEntryPoint(refElement);
        myFixedElements.put(refElement, UnusedDeclarationHint.COMMENT);
      }
      return true;
    }
  }

  /**
   * Adds selected elements, except constants and fields, to the project's entry points.
   */
  private class MoveToEntriesAction extends QuickFixAction {

    MoveToEntriesAction(@NotNull InspectionToolWrapper toolWrapper) {
      super(getMoveToEntriesQuickFix(), null, null, toolWrapper);
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      super.update(e);
      // Hides the action when the selection has no movable element that is not yet an entry point.
      // Example: a field plus a method that is already an entry gives no candidate, so the action
      // disappears.
      if (e.getPresentation().isEnabledAndVisible()) {
        boolean withoutCandidatesToMove =
          StreamEx.of(InspectionTree.getSelectedRefElements(e))
            .select(RefElement.class)
            .filter(Predicates.not(this::notAllowedToMove))
            .noneMatch(Predicates.not(RefElement::isEntry));
        if (withoutCandidatesToMove) {
          e.getPresentation().setEnabledAndVisible(false);
        }
      }
    }

    /**
     * Constants and fields are never moved to entry points.
     */
    private boolean notAllowedToMove(RefElement ref) {
      return ref instanceof PhpRefConstant || ref instanceof PhpRefField;
    }

    @Override
    protected boolean applyFix(@NotNull RefEntity @NotNull [] refElements) {
      final EntryPointsManager entryPointsManager = PhpRefManager.getEntryPointsManager(PhpUnusedDeclarationPresentation.this.getRefManager());
      // Every movable selected reference element is added; the method always reports success.
      StreamEx.of(refElements)
        .select(RefElement.class)
        .filter(Predicates.not(this::notAllowedToMove))
        .forEach(refElement -> entryPointsManager.addEntryPoint(refElement, true));
      return true;
    }
  }

  /**
   * Offline comment-out fix rebuilt from exported results; it works on one reference element.
   */
  private static class CommentOutOfflineFix implements QuickFix {
    @NotNull final RefElement myElement;

    CommentOutOfflineFix(@NotNull RefElement element) {
      myElement = element;
    }

    @Override
    @NotNull
    public String getFamilyName() {
      return getCommentOutQuickFix();
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull CommonProblemDescriptor descriptor) {
      // Does nothing when the element is no longer valid or has lost its PSI.
      PsiElement psiElement = myElement.getPsiElement();
      if (myElement.isValid() && psiElement != null) {
        commentOutDead(psiElement);
      }
    }

    /**
     * Comments out the element's own text range in its file's document, starting after any
     * dead-code comment lines already at its start; no file or no document means no change.
     */
    static void commentOutDead(@NotNull PsiElement psiElement) {
      PsiFile psiFile = psiElement.getContainingFile();
      if (psiFile != null) {
        Document doc = PsiDocumentManager.getInstance(psiElement.getProject()).getDocument(psiFile);
        if (doc != null) {
          TextRange textRange = psiElement.getTextRange();
          insertOutDeadComment(doc, TextRange
            .create(getStartOffset(doc, textRange.getStartOffset()), textRange.getEndOffset()));
        }
      }
    }

    /**
     * Groups a smart pointer to the element under its document, so insertCommentsLazy can process
     * one document at a time.
     */
    static void attachTextRangeToComment(@NotNull PsiElement psiElement,
                                         @NotNull MultiMap<Document, SmartPsiElementPointer> map) {
      PsiFile psiFile = psiElement.getContainingFile();
      if (psiFile != null) {
        Document doc = PsiDocumentManager.getInstance(psiElement.getProject()).getDocument(psiFile);
        if (doc != null) {
          map.putValue(doc, SmartPointerManager.createPointer(psiElement));
        }
      }
    }

    @Nullable
    static PsiElement getElementToComment(@NotNull PsiElement psiElement) {
      if (psiElement instanceof Field || psiElement instanceof Constant) {
        return psiElement.getParent();
      }
      return psiElement;
    }

    /**
     * While the text at the offset begins with the dead-code comment marker, moves to the first
     * non-space, non-tab character of the next line. Example: a marker line followed by a line
     * indented by four spaces yields that next line's start plus four. On the last line the loop
     * stops and the marker offset is returned.
     */
    static int getStartOffset(@NotNull Document doc, int startOffset) {
      final CharSequence chars = doc.getCharsSequence();
      while (CharArrayUtil.regionMatches(chars, startOffset, AnalysisBundle.message("inspection.dead.code.comment"))) {
        final int line = doc.getLineNumber(startOffset) + 1;
        if (line < doc.getLineCount()) {
          startOffset = CharArrayUtil.shiftForward(chars, doc.getLineStartOffset(line), " \t");
        }
        else {
          break;
        }
      }
      return startOffset;
    }

    static void insertOutDeadComment(@NotNull Document doc, @NotNull Segment textRange) {
      // The date is left empty in unit-test mode so that the inserted text does not depend on when
      // the test runs.
      final String date = !ApplicationManager.getApplication().isUnitTestMode() ? DateFormatUtil.formatDateTime(new Date()) : "";
      int startOffset = getStartOffset(doc, textRange.getStartOffset());
      int line1 = doc.getLineNumber(startOffset);
      int line2 = doc.getLineNumber(textRange.getEndOffset() - 1);
      // A range on one line gets a single dated comment inserted at its start.
      if (line1 == line2) {
        doc.insertString(startOffset, AnalysisBundle.message("inspection.dead.code.date.comment", date));
      } else {
        // Each line of a multi-line range is prefixed with "//" at column zero, ahead of its
        // indentation.
        for (int i = line1; i <= line2; i++) {
          doc.insertString(doc.getLineStartOffset(i), "//");
        }
        // The start marker goes in ahead of the first commented line, after the slashes were
        // added.
        doc.insertString(doc.getLineStartOffset(line1), AnalysisBundle.message("inspection.dead.code.start.comment", date));

        // Line indices are clamped to the last line, so a block that ends at the document end
        // still gets its closing newline and stop marker.
        doc.insertString(doc.getLineEndOffset(Math.min(line2 + 1, doc.getLineCount() - 1)), "\n");
        doc.insertString(doc.getLineEndOffset(Math.min(line2 + 2, doc.getLineCount() - 1)),
                         AnalysisBundle.message("inspection.dead.code.stop.comment", date));
      }
    }

    static void insertCommentsLazy(@NotNull MultiMap<Document, SmartPsiElementPointer> textRangesToCommentMap) {
      // For each document, drops pointers whose PSI is gone or whose range lies inside another
      // collected range, widens the rest to include doc comments, then comments them out.
      for (Document document : textRangesToCommentMap.keySet()) {
        final Collection<SmartPsiElementPointer> textRangesToComment = textRangesToCommentMap.get(document);
        final List<SmartPsiElementPointer> pointersWithoutOverlaps = new SmartList<>();

        // skip ranges that lie inside another range of the same document
        for (SmartPsiElementPointer elementPointer : textRangesToComment) {
          Segment currentRange = elementPointer.getPsiRange();
          if (currentRange == null) {
            continue;
          }
          // A range is compared only with ranges whose start and end offsets both differ from its
          // own, and it is kept when none of those encloses it. Example: a class at 10 to 200 and
          // a method at 50 to 120 in one document leave only the class.
          boolean notContainsInOtherRanges = textRangesToComment.stream()
            .map(SmartPsiElementPointer::getPsiRange)
            .filter(Objects::nonNull)
            .filter(
              range -> currentRange.getStartOffset() != range.getStartOffset() && currentRange.getEndOffset() != range
                .getEndOffset())
            .noneMatch(r -> r.getStartOffset() <= currentRange.getStartOffset() &&
                            r.getEndOffset() >= currentRange.getEndOffset());
          if (notContainsInOtherRanges) {
            PsiElement element = elementPointer.getElement();
            // Only PHP PSI elements are commented; other live elements are skipped.
            if (element instanceof PhpPsiElement) {
              pointersWithoutOverlaps.add(getRangeWithPhpDoc(elementPointer, element));
            }
          }
        }

        // Ranges are read again here because each insertion shifts the offsets of the ranges after
        // it.
        for (SmartPsiElementPointer pointer : pointersWithoutOverlaps) {
          Segment currentSegment = pointer.getRange();
          if (currentSegment != null) {
            insertOutDeadComment(document, currentSegment);
          }
        }
      }
    }

    @NotNull
    static SmartPsiElementPointer getRangeWithPhpDoc(@NotNull SmartPsiElementPointer elementPointer, @NotNull PsiElement element) {
      PsiElement originalElement = getElementToComment(element);
      if (originalElement != null) {
        if (element instanceof PhpNamedElement) {
          PhpDocComment docComment = ((PhpNamedElement)element).getDocComment();
          if (docComment != null) {
            int startOffset = Math.min(docComment.getTextRange().getStartOffset(), originalElement.getTextRange().getStartOffset());
            int endOffset = Math.max(docComment.getTextRange().getEndOffset(), originalElement.getTextRange().getEndOffset());
            TextRange textRange = TextRange.create(startOffset, endOffset);
            SmartPsiFileRange range = SmartPointerManager.getInstance(element.getProject()).createSmartPsiFileRangePointer(
              element.getContainingFile(), textRange);
            return range;
          }
        }
        if (originalElement != element) {
          SmartPsiFileRange range =
            SmartPointerManager.getInstance(element.getProject()).createSmartPsiFileRangePointer(element.getContainingFile(),
                                                                                                 originalElement.getTextRange());
          return range;
        }
      }
      return elementPointer;
    }
  }

  /**
   * Offline safe-delete fix rebuilt from exported results for one reference element.
   */
  private static class PermanentDeleteOfflineFix implements QuickFix {
    @NotNull final RefElement myElement;

    PermanentDeleteOfflineFix(@NotNull RefElement element) {
      myElement = element;
    }

    @Override
    @NotNull
    public String getFamilyName() {
      return getDeleteQuickFix();
    }

    @Override
    public void applyFix(@NotNull final Project project, @NotNull CommonProblemDescriptor descriptor) {
      // Safe delete is scheduled on the UI thread and skipped if the project is disposed first; an
      // invalid element is left alone.
      if (myElement.isValid()) {
        ApplicationManager.getApplication().invokeLater(() -> SafeDeleteHandler
          .invoke(project, new PsiElement[]{myElement.getPsiElement()}, false), project.getDisposed());
      }
    }

    @Override
    public boolean startInWriteAction() {
      return false;
    }
  }

  /**
   * Safe-deletes the selected elements from the view, marking them as deleted only once the
   * deletion completes.
   */
  private class PermanentDeleteAction extends QuickFixAction {

    PermanentDeleteAction(@NotNull InspectionToolWrapper toolWrapper) {
      super(getDeleteQuickFix(), AllIcons.Actions.Cancel, null, toolWrapper);
      setShortcutOfSafeDeleteAction();
    }

    /**
     * Reuses the platform safe-delete shortcut when that action can be found, and has no shortcut
     * otherwise.
     */
    private void setShortcutOfSafeDeleteAction() {
      final AnAction safeDeleteAction = getSafeDeleteAction();
      if (safeDeleteAction == null) return;
      copyShortcutFrom(safeDeleteAction);
    }

    @Nullable
    private AnAction getSafeDeleteAction() {
      // Does not force the action manager to be created; when it does not exist yet there is no
      // action to copy from.
      ActionManager actionManager = ApplicationManager.getApplication().getServiceIfCreated(ActionManager.class);
      return actionManager != null ? actionManager.getAction("SafeDelete") : null;
    }

    @Override
    protected boolean applyFix(@NotNull RefEntity @NotNull [] refElements) {
      if (!super.applyFix(refElements)) {
        return false;
      }
      // The deletion runs later on the UI thread, and is abandoned if this presentation or the
      // project has been disposed by then.
      ApplicationManager.getApplication().invokeLater(() -> {
        final Project project = getContext().getProject();
        if (isDisposed() || project.isDisposed()) {
          return;
        }

        PhpCommonRefFilter refFilter = getFilter();
        // Selected PHP elements that the filter accepts; any selected element owned by one of them
        // is dropped, since deleting the owner removes it too. Example: selecting an accepted
        // class and its method passes only the class to safe delete.
        Set<? extends RefEntity> filteredOwners =
          StreamEx.of(refElements).select(PhpRefElementImpl.class).filter(refFilter::accepts).toSet();

        PhpRefElementImpl[] elementsWithoutChildren = StreamEx.of(refElements)
          .select(PhpRefElementImpl.class)
          .filter(refElement -> !filteredOwners.contains(refElement.getOwner()))
          .toArray(PhpRefElementImpl.class);

        // Elements without PHP PSI are not passed to safe delete.
        PsiElement[] elements =
          StreamEx.of(elementsWithoutChildren).map(PhpRefElement::getPhpElement).nonNull().toArray(PsiElement.class);

        // The callback runs once safe delete has finished: the elements are removed from the view
        // and marked as deleted.
        SafeDeleteHandler.invoke(project, elements, false, () -> {
          removeElements(elementsWithoutChildren, project, myToolWrapper);
          StreamEx.of(elementsWithoutChildren).forEach(ref -> myFixedElements.put(ref, UnusedDeclarationHint.DELETE));
        });
      });
      // Reports false to the caller; any change happens later inside the scheduled callback.
      return false;
    }
  }

  /**
   * Returns false when the options panel does not accept this kind of element. If the panel
   * compares by visibility, a public setting accepts everything and otherwise the member's access
   * is checked against the setting; elements not compared by visibility are accepted.
   */
  public static boolean compareVisibilities(@NotNull UserDataHolder listOwner, @NotNull PhpMembersToReportOptionsPanel membersToReportOptionsPanel) {
    PhpModifier.Access declaredModifier;
    if (!membersToReportOptionsPanel.isAccepted(listOwner)) {
      return false;
    }

    if (membersToReportOptionsPanel.isComparableByVisibility(listOwner)) {
      declaredModifier = membersToReportOptionsPanel.getAcceptedVisibility(listOwner);
      return declaredModifier.isPublic() || compareVisibilities(listOwner, declaredModifier);
    }
    return true;
  }

  protected static boolean compareVisibilitiesOfClosures(@NotNull UserDataHolder listOwner,
                                                            PhpModifier.@NotNull Access declaredModifier) {
    UserDataHolder o = listOwner;
    if (o instanceof Function) {
      o = PhpPsiUtil.getParentByCondition((PsiElement)o, true, Method.INSTANCEOF, PhpClass.INSTANCEOF);
    }
    while (!(o instanceof PhpRefMethod) && o instanceof RefEntity) {
      o = ((RefEntity)o).getOwner();
    }
    return o == null || compareVisibilitiesOfClassMembers(o, declaredModifier);
  }

  protected static boolean compareVisibilitiesOfClassMembers(@NotNull UserDataHolder listOwner,
                                                                PhpModifier.@NotNull Access declaredModifier) {
    UserDataHolder o = listOwner;
    PhpModifier.Access currentVisibilityModifier;
    while (o instanceof PhpRefClassMember) {
      currentVisibilityModifier = ((PhpRefClassMember)o).getAccessModifier().getAccess();
      if (declaredModifier.isEqualOrWeakerThan(currentVisibilityModifier)) {
        return true;
      }
      o = ((RefEntity)o).getOwner();
    }

    while (o instanceof PhpClassMember) {
      if (declaredModifier.isEqualOrWeakerThan(((PhpClassMember)o).getModifier().getAccess())) {
        return true;
      }
      o = PhpPsiUtil.getParentByCondition((PsiElement)o, true, Method.INSTANCEOF, PhpClass.INSTANCEOF);
    }
    return false;
  }

  protected static boolean compareVisibilities(@NotNull UserDataHolder listOwner,
                                                  PhpModifier.@NotNull Access declaredModifier) {
    if (!(listOwner instanceof PhpRefClassMember) && !(listOwner instanceof PhpClassMember)) {
      if (listOwner instanceof PhpRefFunction || listOwner instanceof Function) {
        boolean isClosure = listOwner instanceof PhpRefFunction
                            ? ((PhpRefFunction)listOwner).isClosure()
                            : ((Function)listOwner).isClosure();
        if (isClosure) {
          return compareVisibilitiesOfClosures(listOwner, declaredModifier);
        }
      }
      return false;
    }
    return compareVisibilitiesOfClassMembers(listOwner, declaredModifier);
  }

  @NotNull
  private Element getProblemClassElement(@NotNull PhpRefElement refElement) {
    @NonNls final Element problemClassElement = new Element("problem_class");
    problemClassElement.setAttribute("id", myToolWrapper.getShortName());
    HighlightSeverity severity = getSeverity(refElement);
    if (severity != null) {
      problemClassElement.setAttribute("severity", severity.myName);
      problemClassElement.setAttribute("attribute_key", HighlightInfoType.UNUSED_SYMBOL.getAttributesKey().getExternalName());
    }
    problemClassElement.addContent(AnalysisBundle.message("inspection.export.results.dead.code"));
    return problemClassElement;
  }

  @NotNull
  private static Element getDescriptionElement(@NotNull RefElement refEntity) {
    final Element descriptionElement = new Element("description");
    final StringBuilder buf = new StringBuilder();
    PhpDeadHTMLComposer.appendProblemSynopsis(refEntity, buf);
    descriptionElement.addContent(buf.toString());
    return descriptionElement;
  }

  /**
   * The pane is read-only and transparent with the label background; indents and margins are
   * scaled for the screen, and code uses the label font family.
   */
  private static void configureDeadCodeStyles(JEditorPane htmlView) {
    htmlView.setContentType("text/html");
    htmlView.setEditable(false);
    htmlView.setOpaque(false);
    htmlView.setBackground(UIUtil.getLabelBackground());
    final StyleSheet styleSheet = ((HTMLEditorKit)htmlView.getEditorKit()).getStyleSheet();
    styleSheet.addRule("p.problem-description-group {text-indent: " + JBUIScale.scale(9) + "px;font-weight:bold;}");
    styleSheet.addRule("div.problem-description {margin-left: " + JBUIScale.scale(9) + "px;}");
    styleSheet.addRule("ul {margin-left:" + JBUIScale.scale(10) + "px; margin-bottom:0; margin-top:0; text-indent: 0;}");
    styleSheet.addRule("code {font-family:" + StartupUiUtil.getLabelFont().getFamily() + "}");
  }

  private boolean ignoreForPresentation(@NotNull PhpRefElement refElement) {
    // Hides elements from common code, not yet initialized, traversable but not traversed, outside
    // the configured visibilities, or suppressed as getters or setters.
    return refElement.isFromCommon() ||
           !refElement.isInitialized() ||
           refElement.isTraversable() && !refElement.isTraversed() ||
           !compareVisibilities(refElement, getTool().getMembersToReportPanel()) ||
           isSuppressedMethod(refElement, getTool());
  }

  /**
   * Each hint is exported as the lower-cased name of its constant.
   */
  @SuppressWarnings({"deprecation", "unchecked"})
  @NotNull
  private static Element getHintsElement() {
    // Yields one hint element each for COMMENT and DELETE, in enum order, giving "comment" and
    // "delete".
    @NonNls final Element hintsElement = new Element("hints");
    StreamEx.of(UnusedDeclarationHint.values())
      .map(UnusedDeclarationHint::name)
      .map(StringUtil::toLowerCase)
      .map(hint -> {
        @NonNls final Element hintElement = new Element("hint");
        hintElement.setAttribute("value", hint);
        return hintElement;
      })
      .forEach(hintsElement::addContent);
    return hintsElement;
  }

  /**
   * Built on first use and then reused for previews and exported descriptions.
   */
  @NotNull
  private final NotNullLazyValue<PhpDeadHTMLComposer> myComposer = NotNullLazyValue.createValue(() -> new PhpDeadHTMLComposer(this));

  @NotNull
  private PhpUnusedDeclarationInspection getTool() {
    return (PhpUnusedDeclarationInspection)getToolWrapper().getTool();
  }

  @Override
  public void exportResults(@NotNull Consumer<? super Element> resultConsumer, @NotNull RefEntity refEntity, @NotNull Predicate<? super CommonProblemDescriptor> excludedDescriptions) {
    if (!(refEntity instanceof PhpRefElement)) return;

    final PhpRefElement refElement = (PhpRefElement)refEntity;
    if (!myFixedElements.containsKey(refEntity) && getFilter().accepts(refElement)) {
      if (!refElement.isValid()) return;

      if (skipEntryPoints(refElement)) return;

      if (ignoreForPresentation(refElement)) return;
      final Element element = refEntity.getRefManager().export(refEntity);
      if (element == null) return;

      // Problem class, hints and description are appended in this order under the element's
      // exported node.
      element.addContent(getProblemClassElement(refElement));
      element.addContent(getHintsElement());
      element.addContent(getDescriptionElement(refElement));
      resultConsumer.accept(element);
    }
    super.exportResults(resultConsumer, refEntity, excludedDescriptions);
  }

  /**
   * Decides whether an element counts as used through configuration: suppressed getter or setter
   * names, custom doc tags listed as suppressed annotations for the project, or the tool treating
   * it as an entry point. Anything that is neither a PHP reference element nor a named PHP element
   * is rejected.
   */
  public static boolean acceptedByPatterns(@NotNull PsiElement dataHolder, @NotNull PhpUnusedDeclarationInspection tool) {

    if (!(dataHolder instanceof PhpRefElement) &&
        !(dataHolder instanceof PhpNamedElement)) {
      return false;
    }

    final Collection<String> annotations = dataHolder instanceof PhpRefElement
                                           ? getCustomDocTags((PhpRefElement)dataHolder)
                                           : getCustomDocTags((PhpNamedElement)dataHolder);

    if (isSuppressedMethod(dataHolder, tool)) return true;

    final PhpEntryPointsManager entryPointsManager = PhpEntryPointsManager.getProjectInstance(dataHolder.getProject());
    // Any shared tag between the element's custom doc tags and the suppressed annotations is
    // enough.
    if (ContainerUtil.intersects(((PhpEntryPointsManagerImpl)entryPointsManager).getSuppressedAnnotations(), annotations)) {
      return true;
    }

    return dataHolder instanceof PhpRefElement ? tool.isSuitedForEntryPoint((RefElement)dataHolder) : tool.isSuitedForEntryPoint(dataHolder);
  }

  /**
   * Reference elements without named PHP PSI have no tags.
   */
  private static Collection<String> getCustomDocTags(PhpRefElement dataHolder) {
    final PhpNamedElement element = ObjectUtils.tryCast(dataHolder.getPhpElement(), PhpNamedElement.class);
    return element != null ? getCustomDocTags(element) : Collections.emptySet();
  }

  @NotNull
  public static Collection<String> getCustomDocTags(@NotNull PhpNamedElement element) {
    final PhpDocComment comment = element.getDocComment();
    if (comment == null) return Collections.emptySet();

    final Collection<String> docTags = new HashSet<>();
    PhpDocUtil.processTagElementsByName(comment, null, tag -> {
      final String name = tag.getName();
      if (!ArrayUtil.contains(name, PhpDocUtil.ALL_TAGS)) {
        docTags.add(name);
      }
      return true;
    });
    return docTags;
  }

  /**
   * Only applies when getter and setter suppression is on and the element is a method, in PSI or
   * reference form.
   */
  static boolean isSuppressedMethod(@NotNull UserDataHolder dataHolder, @NotNull PhpUnusedDeclarationInspection tool) {
    if (tool.isSuppressedGettersSetters() && (dataHolder instanceof Method || dataHolder instanceof PhpRefMethod)) {
      final String name = dataHolder instanceof PhpRefElement ? ((PhpRefElement)dataHolder).getName() : ((PhpNamedElement)dataHolder).getName();
      if (isAcceptedByGettersSetters(name)) return true;
    }
    return false;
  }

  /**
   * Case-insensitive prefix test, so "getValue", "SETUP" and "settings" all match.
   */
  private static boolean isAcceptedByGettersSetters(@NotNull String name) {
    return StringUtil.startsWithIgnoreCase(name, "get") || StringUtil.startsWithIgnoreCase(name, "set");
  }

  /**
   * Shared text for the safe-delete action and its offline fix.
   */
  @IntentionFamilyName
  public static String getDeleteQuickFix() {
    return AnalysisBundle.message("inspection.dead.code.safe.delete.quickfix");
  }

  @IntentionFamilyName
  public static String getCommentOutQuickFix() {
    return AnalysisBundle.message("inspection.dead.code.comment.quickfix");
  }

  @NlsActions.ActionText
  public static String getMoveToEntriesQuickFix() {
    return AnalysisBundle.message("inspection.dead.code.entry.point.quickfix");
  }

  /**
   * Same lookup as isProblemResolved, for callers that hold a non-null entity.
   */
  public boolean containsInFixed(@NotNull RefEntity refEntity) {
    return myFixedElements.containsKey(refEntity);
  }
}
