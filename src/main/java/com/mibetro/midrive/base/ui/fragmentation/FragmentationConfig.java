package com.mibetro.midrive.base.ui.fragmentation;

/**
 * App-wide settings of the fragment stack: the animations of start() and pop().
 */
public class FragmentationConfig {
    static int enterAnim;
    static int exitAnim;
    static int popEnterAnim;
    static int popExitAnim;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private int enter;
        private int popExit;
        private int popEnter;
        private int exit;

        public Builder setAnimations(int enter, int popExit, int popEnter, int exit) {
            this.enter = enter;
            this.popExit = popExit;
            this.popEnter = popEnter;
            this.exit = exit;
            return this;
        }

        public void apply() {
            enterAnim = enter;
            exitAnim = exit;
            popEnterAnim = popEnter;
            popExitAnim = popExit;
        }
    }
}
