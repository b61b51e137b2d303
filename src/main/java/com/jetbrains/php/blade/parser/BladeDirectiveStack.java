/*
 * Checks that Blade directives open, continue and close in a matching order by feeding them in
 * sequence through a stack of open blocks. Each pushDirective call either starts a block, adds a
 * continuation such as an else to the top block, closes a block, or reports a problem through the
 * two abstract report hooks. A closed block is passed with its continuations and closer to
 * directiveClosed. The stack persists between calls, so a pass ends with
 * cleanAndReportUnclosedDirectives, which handleFile and handleDirectivesBeforeElement both call.
 */
package com.jetbrains.php.blade.parser;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.SmartList;
import com.intellij.util.containers.Stack;
import com.jetbrains.php.blade.psi.BladeFileImpl;
import com.jetbrains.php.blade.psi.BladePsiDirective;
import com.jetbrains.php.blade.psi.BladeTokenTypes;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class BladeDirectiveStack {

    /**
     * Open blocks, the top being the most recently opened one still unclosed; shared by every call
     * of one pass.
     */
    protected final Stack<DirectiveData> myData = new Stack<DirectiveData>();

    public void handleFile(@NotNull BladeFileImpl bladeFile) {
        for (BladePsiDirective element : bladeFile.getDirectives()) {
            pushDirective(element);
        }
        cleanAndReportUnclosedDirectives();
    }

    public void pushDirective(BladePsiDirective element) {
        if (element.getDirectiveElementType() == BladeTokenTypes.SECTION_DIRECTIVE) {
            // A new section ends any earlier one: pop down to and including the nearest earlier
            // section, remembering everything popped, top first.
            List<DirectiveData> oldData = new SmartList<DirectiveData>();
            boolean foundPreviousSection = false;
            while (!myData.isEmpty()) {
                final DirectiveData data = myData.pop();
                oldData.add(data);
                if (data.myDirective.getDirectiveElementType() == BladeTokenTypes.SECTION_DIRECTIVE) {
                    foundPreviousSection = true;
                    break;
                }
            }
            // With @section('a') @if @section('b'), both @if and section a are reported as
            // unclosed and dropped.
            if (foundPreviousSection) {
                for (DirectiveData datum : oldData) {
                    reportMissingClosingProblem(datum.myDirective);
                }
            } else {
                // No earlier section was found, so push back from the end of the list to restore
                // the original stack order.
                while (!oldData.isEmpty()) {
                    myData.push(oldData.remove(oldData.size() - 1));
                }
            }
            // A section with several parameters is complete on its own line, so it is not kept
            // open.
            if (!isInlinedSection(element)) {
                myData.push(new DirectiveData(element));
            }
            return;
        }
        // A continuation of the top block is absorbed into that block's chain and pushes nothing.
        if (!myData.isEmpty()) {
            DirectiveData data = myData.peek();
            if (data.tryToContinue(element)) {
                return;
            }
        }

        // A continuation that found no block to extend is still pushed, so a later closer can
        // match it, but it is reported as missing its opening.
        if (element.isContinued() || element.isToBeClosed()) {
            myData.push(new DirectiveData(element));
            if (element.isContinuing()) {
                reportMissingOpeningProblem(element);
            }
        } else if(element.isClosing()) {
            boolean missingOpening;
            if (myData.isEmpty()) {
                missingOpening = true;
            } else {
                // The closer is tested against the head directive of the top chain, not against
                // its last continuation.
                missingOpening = !directiveClosesCurrentData(element);
                if (!missingOpening) {
                    DirectiveData pop = myData.pop();
                    // add all continuing data
                    List<BladePsiDirective> directives = new ArrayList<BladePsiDirective>();
                    // Walk the chain from its head so the list handed to directiveClosed keeps
                    // source order.
                    while (pop != null) {
                        directives.add(pop.myDirective);
                        pop = pop.childData;
                    }
                    directives.add(element);
                    directiveClosed(directives);
                } else {
                    // The closer does not fit the top block, so search further down. If a block it
                    // closes is found, every block above it is reported as unclosed, and the
                    // matched block is dropped without a directiveClosed call.
                    List<DirectiveData> oldData = new SmartList<DirectiveData>();
                    while (!myData.isEmpty()) {
                        DirectiveData data = myData.pop();
                        if (element.closes(data.myDirective)) {
                            for (DirectiveData datum : oldData) {
                                reportMissingClosingProblem(datum.myDirective);
                            }
                            return;
                        }
                        oldData.add(data);
                    }
                    // Nothing matched: restore the stack unchanged and fall through to report the
                    // closer as lacking an opening.
                    while (!oldData.isEmpty()) {
                        myData.push(oldData.remove(oldData.size() - 1));
                    }
                }
            }
            if (missingOpening) {
                reportMissingOpeningProblem(element);
            }
        }
    }

    /**
     * Hook for subclasses, empty by default. The list holds the opener, its continuations in
     * order, then the closer.
     */
    protected void directiveClosed(@NotNull List<BladePsiDirective> directives) {
    }

    /**
     * Each isInlined check is true only for its own directive type used with several parameters;
     * isToBeClosed uses them to waive the closing requirement.
     */
    public static boolean isInlinedSection(BladePsiDirective element) {
        if (element.getDirectiveElementType() != BladeTokenTypes.SECTION_DIRECTIVE) {
            return false;
        }

        return element.hasMultipleParameters();
    }

    public static boolean isInlinedPush(BladePsiDirective element) {
        if (element.getDirectiveElementType() != BladeTokenTypes.PUSH_DIRECTIVE) {
            return false;
        }

        return element.hasMultipleParameters();
    }

    public static boolean isInlinedPrepend(BladePsiDirective element) {
        if (element.getDirectiveElementType() != BladeTokenTypes.PREPEND_DIRECTIVE) {
            return false;
        }

        return element.hasMultipleParameters();
    }

    public static boolean isInlinedPrependOnce(BladePsiDirective element) {
        if (element.getDirectiveElementType() != BladeTokenTypes.PREPENDONCE_DIRECTIVE) {
            return false;
        }

        return element.hasMultipleParameters();
    }

    /**
     * Callers must ensure the stack is not empty, since this reads its top.
     */
    protected boolean directiveClosesCurrentData(BladePsiDirective next) {
        DirectiveData data = myData.peek();
        return next.closes(data.myDirective);
    }

    protected abstract void reportMissingOpeningProblem(BladePsiDirective directive);

    protected abstract void reportMissingClosingProblem(BladePsiDirective directive);

    /**
     * Every block still open is reported as unclosed, top first, leaving the stack empty for the
     * next pass.
     */
    public void cleanAndReportUnclosedDirectives() {
        while (!myData.empty()) {
            final DirectiveData data = myData.pop();
            reportMissingClosingProblem(data.myDirective);
        }
    }

    /**
     * One open block: the directive that opened it, plus a singly linked chain of its
     * continuations through childData.
     */
    protected static final class DirectiveData {
        public final BladePsiDirective myDirective;
        DirectiveData childData;

        private DirectiveData(BladePsiDirective directive) {
            myDirective = directive;
        }

        public boolean tryToContinue(@NotNull BladePsiDirective directive) {
            if (childData != null) {
                return childData.tryToContinue(directive);
            }
            boolean continues = directive.continues(myDirective);
            if (continues) {
                childData = new DirectiveData(directive);
            }
            return continues;
        }
    }

    /**
     * Replays the directives that end strictly before the element's start offset, then reports
     * whatever is still open at that point. For a file that is not a BladeFileImpl it does nothing
     * and reports nothing.
     */
    public void handleDirectivesBeforeElement(PsiElement element) {
        final int offset = element.getTextRange().getStartOffset();

        final PsiFile file = element.getContainingFile();

        if (!(file instanceof BladeFileImpl)) {
            return;
        }

        BladePsiDirective[] directives = ((BladeFileImpl) file).getDirectives();
        for (BladePsiDirective directive : directives) {
            // Stops at the first directive reaching the offset, which assumes getDirectives
            // returns directives in text order.
            if (directive.getTextRange().getEndOffset() >= offset) {
                break;
            }
            pushDirective(directive);
        }
        cleanAndReportUnclosedDirectives();
    }

}
