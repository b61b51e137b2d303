/*
 * Keeps the per-project Smarty settings (left and right delimiters and the Smarty 3 whitespace
 * flag) in a State object that the platform saves under the name SmartyConfiguration in php.xml.
 * The delimiter pair accessors read and write that same State object, so callers see values from
 * loadState and setSmartyDelimiters at once.
 */
package com.jetbrains.smarty.config;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.util.xmlb.annotations.Attribute;

import org.jetbrains.annotations.NotNull;

@com.intellij.openapi.components.State(name = "SmartyConfiguration", storages = @Storage("php.xml"))
public class SmartyConfiguration implements PersistentStateComponent<SmartyConfiguration.State> {

    public static class State {
        /**
         * Defaults apply until loadState supplies saved values: "{" and "}" as delimiters, with
         * the whitespace policy on.
         */
        private String myCurrentLeftDelimiter = "{";
        private String myCurrentRightDelimiter = "}";
        private boolean mySmarty3Whitespaces = true;

        /**
         * The attribute names set the keys in the stored XML, so renaming one stops existing saved
         * values for it from loading.
         */
        @Attribute("use_smarty3_whitespaces_policy")
        public boolean isSmarty3Whitespaces() {
            return mySmarty3Whitespaces;
        }

        public void setSmarty3Whitespaces(boolean whitespaces) {
            mySmarty3Whitespaces = whitespaces;
        }

        @Attribute("left_delimiter")
        public String getLeftSmartyDelimiter() {
            return myCurrentLeftDelimiter;
        }

        public void setLeftSmartyDelimiter(String delimiter) {
            myCurrentLeftDelimiter = delimiter;
        }

        @Attribute("right_delimiter")
        public String getRightSmartyDelimiter() {
            return myCurrentRightDelimiter;
        }

        public void setRightSmartyDelimiter(String delimiter) {
            myCurrentRightDelimiter = delimiter;
        }
    }

    private State myState = new State();

    public static SmartyConfiguration getInstance(@NotNull Project project) {
        return project.getService(SmartyConfiguration.class);
    }

    @Override
    public State getState() {
        return myState;
    }

    @Override
    public void loadState(@NotNull State state) {
        // Replaces the State object rather than copying into it, so a State reference taken
        // earlier no longer reflects later loads.
        myState = state;
    }

    @NotNull
    public Pair<String, String> getSmartyDelimiters() {
        return Pair.create(getState().getLeftSmartyDelimiter(), getState().getRightSmartyDelimiter());
    }


    public void setSmartyDelimiters(@NotNull Pair<String, String> delimiter) {
        getState().setLeftSmartyDelimiter(delimiter.first);
        getState().setRightSmartyDelimiter(delimiter.second);
    }
}
