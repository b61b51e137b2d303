/*
 * Builds the structure-view tree for Blade template files. The factory returns a builder only for
 * BladeFileImpl, and its model roots the tree at a FileElement. The root walks the file's
 * directives in order and turns the listed kinds into DirectiveElement nodes. A node whose
 * directive must be closed stays open and takes the following directives as children, passing each
 * one down to its innermost still-open child, until a directive that closes it arrives. A label is
 * the directive name without its first character; kinds in the first-parameter list also show
 * their first quoted argument, and block nodes get the section icon.
 */
package com.jetbrains.php.blade.lang;

import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.ide.structureView.StructureViewModel;
import com.intellij.ide.structureView.StructureViewModelBase;
import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder;
import com.intellij.ide.structureView.impl.common.PsiTreeElementBase;
import com.intellij.lang.PsiStructureViewFactory;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ArrayUtil;
import com.jetbrains.php.blade.psi.BladeDirectivePsiImpl;
import com.jetbrains.php.blade.psi.BladeFileImpl;
import com.jetbrains.php.blade.psi.BladePsiDirective;
import com.jetbrains.php.blade.psi.BladeTokenTypes;

import icons.BladeIcons;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BladeStructureViewFactory implements PsiStructureViewFactory {
    private static final Logger LOG = Logger.getInstance(BladeStructureViewFactory.class);

    /**
     * Directive kinds whose label appends the text of their first quoted argument in parentheses
     * instead of showing only the name.
     */
    private static final IElementType[] MY_FIRST_PARAMETER_DIRECTIVES = new IElementType[]{
            BladeTokenTypes.INCLUDE_DIRECTIVE,
            BladeTokenTypes.INCLUDE_IF_DIRECTIVE,
            BladeTokenTypes.INCLUDE_WHEN_DIRECTIVE,
            BladeTokenTypes.INCLUDE_UNLESS_DIRECTIVE,
            BladeTokenTypes.SECTION_DIRECTIVE,
            BladeTokenTypes.YIELD_DIRECTIVE,
            BladeTokenTypes.COMPONENT_DIRECTIVE,
            BladeTokenTypes.COMPONENT_FIRST_DIRECTIVE,
            BladeTokenTypes.SLOT_DIRECTIVE,
            BladeTokenTypes.PUSH_DIRECTIVE,
            BladeTokenTypes.STACK_DIRECTIVE,
            BladeTokenTypes.PREPEND_DIRECTIVE
    };

    /**
     * Only directives of these kinds become nodes. Other directives are still handed to open
     * nodes, so one of them can close a block, but they never produce a node themselves.
     */
    private static final IElementType[] MY_DIRECTIVES_TO_SHOW = new IElementType[]{
            BladeTokenTypes.SECTION_DIRECTIVE,
            BladeTokenTypes.YIELD_DIRECTIVE,
            BladeTokenTypes.EXTENDS_DIRECTIVE,
            BladeTokenTypes.EXTENDS_FIRST_DIRECTIVE,
            BladeTokenTypes.INCLUDE_DIRECTIVE,
            BladeTokenTypes.INCLUDE_IF_DIRECTIVE,
            BladeTokenTypes.INCLUDE_WHEN_DIRECTIVE,
            BladeTokenTypes.INCLUDE_UNLESS_DIRECTIVE,
            BladeTokenTypes.INCLUDE_FIRST_DIRECTIVE,
            BladeTokenTypes.PARENT_DIRECTIVE,
            BladeTokenTypes.COMPONENT_DIRECTIVE,
            BladeTokenTypes.COMPONENT_FIRST_DIRECTIVE,
            BladeTokenTypes.SLOT_DIRECTIVE,
            BladeTokenTypes.PUSH_DIRECTIVE,
            BladeTokenTypes.STACK_DIRECTIVE,
            BladeTokenTypes.PREPEND_DIRECTIVE
    };

    /**
     * Limits the view to directives and the file through the suitable classes, and decides leaf
     * status and expand signs from whether a directive needs closing.
     */
    private static final class Model extends StructureViewModelBase
            implements StructureViewModel.ElementInfoProvider {
        private static final Class[] SUITABLE_CLASSES = {BladePsiDirective.class, BladeFileImpl.class};

        private Model(@NotNull BladeFileImpl psiFile, @Nullable Editor editor) {
            super(psiFile, editor, new FileElement(psiFile));
            withSuitableClasses(SUITABLE_CLASSES);
        }

        @Override
        public boolean isAlwaysShowsPlus(StructureViewTreeElement element) {
            // Every non-leaf node shows the expand sign even before its children are computed.
            return !isAlwaysLeaf(element);
        }

        @Override
        @SuppressWarnings({"ConstantConditions", "deprecation"})
        public boolean isAlwaysLeaf(StructureViewTreeElement element) {
            // Only directive nodes can be leaves: a directive that needs no closing directive is a
            // leaf, and the file node never is. A node whose element is null also counts as a
            // leaf, because isComposite returns false for null.
            return element instanceof DirectiveElement &&
                    !isComposite(((DirectiveElement) element).getElement());
        }
    }

    private abstract static class BladeElement<T extends PsiElement> extends PsiTreeElementBase<T> {
        protected BladeElement(T psiElement) {
            super(psiElement);
        }
    }

    /**
     * Root node for the whole file; getChildrenBase builds a new child list from the file's
     * directives each time it is called.
     */
    private static final class FileElement extends BladeElement<BladeFileImpl> {
        private FileElement(BladeFileImpl element) {
            super(element);
        }

        @Nullable
        @Override
        public String getPresentableText() {
            final BladeFileImpl element = getElement();
            // When getElement returns null there is no file name to show, so the label falls back
            // to a question mark.
            if (element == null) return "?";
            return element.getName();
        }

        @NotNull
        @Override
        public Collection<StructureViewTreeElement> getChildrenBase() {
            final BladeFileImpl element = getElement();
            if (element == null) return Collections.emptyList();
            final ArrayList<StructureViewTreeElement> result = new ArrayList<>();
            // The top-level node still waiting for its closing directive. While it is set, every
            // directive, shown or not, goes into that node instead of the top level.
            DirectiveElement lastOpenElement = null;
            for (BladePsiDirective directive : element.getDirectives()) {
                if (lastOpenElement != null) {
                    lastOpenElement.add(directive);
                    // Once the closing directive has been added, later directives go back to the
                    // top level. For example, block A, then shown directive B, then the directive
                    // that closes A give a single top-level node A holding child B.
                    if (lastOpenElement.isClosed()) {
                        lastOpenElement = null;
                    }
                } else {
                    if (ArrayUtil.contains(directive.getDirectiveElementType(), MY_DIRECTIVES_TO_SHOW)) {
                        DirectiveElement directiveElement = new DirectiveElement(directive);
                        result.add(directiveElement);
                        // A directive that needs no closing is complete at once and never becomes
                        // the open node.
                        if (!directiveElement.isClosed()) {
                            lastOpenElement = directiveElement;
                        }
                    }
                }
            }
            return result;
        }

    }

    /**
     * Node for one directive. If the directive must be closed, the node starts open and collects
     * later directives as children until one of them closes it.
     */
    private static final class DirectiveElement extends BladeElement<BladePsiDirective> {
        private final List<StructureViewTreeElement> myChildren = new ArrayList<>();
        /**
         * True from construction for directives that need no closing; otherwise only add sets it,
         * when the closing directive arrives.
         */
        private boolean isClosed = false;

        private DirectiveElement(BladePsiDirective element) {
            super(element);
            if (!element.isToBeClosed()) {
                isClosed = true;
            }
        }

        @NotNull
        @Override
        public Collection<StructureViewTreeElement> getChildrenBase() {
            return myChildren;
        }

        @NotNull
        @Override
        public String getPresentableText() {
            // First-parameter kinds show their quoted argument; all other kinds show only the
            // trimmed name.
            if (isFirstParameterDirective(getElement())) {
                return getPresentableDirectiveFirstParameter(getElement());
            }
            return getPresentableDirectiveName(getElement());
        }


        @Override
        public Icon getIcon(boolean open) {
            // Block directives that need closing get the section icon, and all others get the
            // plain directive icon.
            return isComposite(getElement()) ? BladeIcons.Section : BladeIcons.Directive;
        }

        @SuppressWarnings("ConstantConditions")
        public void add(BladePsiDirective directive) {
            // Callers may only add to an open node; the logger reports any call made on a closed
            // one.
            LOG.assertTrue(!isClosed());
            // Each directive goes first to the deepest still-open descendant, so nested blocks
            // close from the inside out. For example, with open block A holding open block B, the
            // next closing directive goes to B, and only a later one can close A.
            if (!myChildren.isEmpty()) {
                final StructureViewTreeElement last = myChildren.get(myChildren.size() - 1);
                if (last instanceof DirectiveElement && !((DirectiveElement) last).isClosed()) {
                    ((DirectiveElement) last).add(directive);
                    return;
                }
            }
            final BladePsiDirective value = getValue();
            // The closing directive marks this node closed, and it is still added as a child below
            // if its kind is listed for display.
            if (value != null && directive.closes(value)) {
                isClosed = true;
            }
            if (ArrayUtil.contains(directive.getDirectiveElementType(), MY_DIRECTIVES_TO_SHOW)) {
                // Each child is built through the constructor, so a child that needs closing
                // starts open and receives the following directives through the recursion above.
                myChildren.add(new DirectiveElement(directive));
            }
        }

        public boolean isClosed() {
            return isClosed;
        }
    }

    @Nullable
    @Override
    public StructureViewBuilder getStructureViewBuilder(@NotNull final PsiFile psiFile) {
        // Other file types get no builder, so this factory only serves Blade files.
        if (!(psiFile instanceof BladeFileImpl)) {
            return null;
        }
        final BladeFileImpl bladeFile = (BladeFileImpl) psiFile;
        return new TreeBasedStructureViewBuilder() {
            @NotNull
            @Override
            public StructureViewModel createStructureViewModel(@Nullable Editor editor) {
                // Each request gets a new model that wraps the same file and the given editor,
                // which may be null.
                return new Model(bladeFile, editor);
            }
        };
    }

    /**
     * A directive counts as composite when it must be closed by a later directive; null is treated
     * as not composite.
     */
    private static boolean isComposite(@Nullable BladePsiDirective element) {
        if (element == null) return false;
        return element.isToBeClosed();
    }

    private static boolean isFirstParameterDirective(@Nullable BladePsiDirective element) {
        if (element == null) return false;
        final IElementType type = element.getDirectiveElementType();
        return ArrayUtil.contains(type, MY_FIRST_PARAMETER_DIRECTIVES);
    }


    @NotNull
    private static String getPresentableDirectiveName(BladePsiDirective element) {
        // Strips the first character of the name; for example, a name of "@section" gives
        // "section". A null name, or a name shorter than two characters, gives "?".
        if (element == null) return "?";
        String fullName = element.getName();
        if (fullName != null && fullName.length() >= 2) {
            String name = fullName.substring(1);
            return name;
        }
        return "?";
    }


    @NotNull
    private static String getPresentableDirectiveFirstParameter(BladePsiDirective element) {
        if (element == null) return "?";
        String name = getPresentableDirectiveName(element);
        String fullDirectiveText = element.getText();
        // When no quote character is found in the directive text, the label ends with "(?)".
        Character quote = BladeDirectivePsiImpl.guessQuoteCharacter(fullDirectiveText);
        if (quote == null) {
            return name + " (?)";
        }
        // The search for the opening quote starts at the length of the trimmed name. For example,
        // with the text @include('nav') and the name include (length 7), the opening quote is
        // found at index 9 and the closing one at 13, giving "include (nav)".
        int begin = fullDirectiveText.indexOf(quote.charValue(), name.length());
        int end = fullDirectiveText.indexOf(quote.charValue(), begin + 1);
        String parameter;
        // An argument with no closing quote takes everything after the opening quote up to the end
        // of the text.
        if (end == -1) {
            parameter = fullDirectiveText.substring(begin + 1);
        } else {
            parameter = fullDirectiveText.substring(begin + 1, end);
        }
        return name + " (" + parameter + ")";
    }
}
