/*
 * Two concrete factories differ only in the kind of id they carry: MailsEditorFactory edits mails
 * through the mail actions and ThreadEditorFactory edits threads through the thread actions. The
 * caller calls edit, which wraps whatever createEditor returns. The id getters and hasNewsletters
 * let a dialog describe the selection without building an editor.
 */
package ru.pelraro.logic.content;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.CompositeEditor;
import ru.pelraro.ui.dialogs.EntityAction;

/**
 * Makes the editor for a set of mails or threads. It travels in dialog arguments and results
 * ("editor_factory"), so each run gets a fresh editor from it: a {@link CompositeEditor} over the
 * data manager's mail or thread editor, which submits the commands and reports completion and undo.
 */
public abstract class EditorFactory implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The data manager is cast to CommonDataManager, so any other DataManager implementation
     * throws ClassCastException here. The subclass's editor is the only one added to the
     * composite.
     */
    public CommandBuilder<? extends CommandBuilder<?>> edit(DataManager dataManager) {
        CompositeEditor editor = new CompositeEditor(dataManager.getApplication(), (CommonDataManager) dataManager);
        editor.addEditor(createEditor(dataManager));
        return editor;
    }

    protected abstract CommandBuilder<? extends CommandBuilder<?>> createEditor(DataManager dataManager);

    /**
     * Empty by default; MailsEditorFactory overrides only this one, so it reports no thread ids.
     */
    public List<String> getMailsIds() {
        return Collections.emptyList();
    }

    /**
     * Empty by default; ThreadEditorFactory overrides only this one, so it reports no mail ids.
     */
    public List<String> getThreadsIds() {
        return Collections.emptyList();
    }

    public abstract boolean hasNewsletters();

    public abstract EntityAction.Entity getEntity();

    public static class MailsEditorFactory extends EditorFactory {

        private static final long serialVersionUID = 1L;
        private final String[] ids;
        /**
         * Read only by hasNewsletters; an empty list makes it return false.
         */
        private final List<EditOperationContextImpl> contexts;

        public MailsEditorFactory(String[] ids, List<EditOperationContextImpl> contexts) {
            this.ids = ids;
            this.contexts = contexts;
        }

        @Override
        protected CommandBuilder<? extends CommandBuilder<?>> createEditor(DataManager dataManager) {
            return dataManager.getMailActions().edit(ids);
        }

        @Override
        public EntityAction.Entity getEntity() {
            return EntityAction.Entity.MAIL;
        }

        @Override
        public List<String> getMailsIds() {
            // Arrays.asList gives a fixed-size view backed by ids: add or remove throws, and a set
            // writes through to the array.
            return Arrays.asList(ids);
        }

        @Override
        public boolean hasNewsletters() {
            // Stops at the first newsletter, e.g. flags false, true, false give true; all false
            // give false.
            for (EditOperationContextImpl context : contexts) {
                if (context.isNewsletter()) {
                    return true;
                }
            }
            return false;
        }
    }

    public static class ThreadEditorFactory extends EditorFactory {

        private static final long serialVersionUID = 1L;
        private final String[] ids;
        /**
         * A single context covers every thread id, so hasNewsletters answers for the whole
         * selection from it alone.
         */
        private final EditOperationContextImpl context;

        public ThreadEditorFactory(String[] ids, EditOperationContextImpl context) {
            this.ids = ids;
            this.context = context;
        }

        @Override
        protected CommandBuilder<? extends CommandBuilder<?>> createEditor(DataManager dataManager) {
            return dataManager.getThreadActions().createThreadActionForIds(ids);
        }

        @Override
        public EntityAction.Entity getEntity() {
            return EntityAction.Entity.THREAD;
        }

        @Override
        public List<String> getThreadsIds() {
            return Arrays.asList(ids);
        }

        @Override
        public boolean hasNewsletters() {
            return context.isNewsletter();
        }
    }
}
