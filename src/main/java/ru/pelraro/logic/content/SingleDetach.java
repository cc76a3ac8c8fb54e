package ru.pelraro.logic.content;

/**
 * Whether a watched detachable is dropped from its watcher at the first detach of its owner.
 */
public interface SingleDetach {

    boolean isSingleDetach();

    class True implements SingleDetach {
        @Override
        public boolean isSingleDetach() {
            return true;
        }
    }

    class False implements SingleDetach {
        @Override
        public boolean isSingleDetach() {
            return false;
        }
    }
}
