/*
 * Runs the push filter database commands through the Arbiter in a fixed order and checks the
 * filter's state after each step. The steps are: save a new folder filter, mark it on, then roll
 * back. Each check reloads the filters with LoadFiltersDbCommand instead of keeping the item it
 * already has, so the state asserted is the stored state. The rollback is expected to undo the
 * mark made after the save.
 */
package ru.pelraro.data;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.data.cmd.database.CommandResult;
import ru.pelraro.data.cmd.database.pushfilters.LoadFiltersDbCommand;
import ru.pelraro.data.cmd.database.pushfilters.MarkPushFilterDbCommand;
import ru.pelraro.data.cmd.database.pushfilters.MarkPushFilterItemDbCommand;
import ru.pelraro.data.cmd.database.pushfilters.RollbackPushFiltersDbCommand;
import ru.pelraro.data.cmd.database.pushfilters.SaveNewPushFilterItemsDbCommand;
import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.logic.pushfilters.PushFilterEntity;
import ru.pelraro.logic.pushfilters.PushFilterItem;
import ru.pelraro.mailbox.cmd.MailCommand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PushFilterCommandsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private Object run(MailCommand<?, ?> command) throws Exception {
        // execute hands the command to the Arbiter, and get blocks until its future completes.
        // There is no timeout, so a command that never finishes hangs the test.
        return command.execute(Arbiter.from(app)).get();
    }

    private PushFilterItem inbox() throws Exception {
        // The load result wraps a FilterAccessor. If the command returned anything else, the casts
        // throw ClassCastException.
        CommandResult.Result<?, ?> loaded = (CommandResult.Result<?, ?>) run(new LoadFiltersDbCommand(app));
        // get(0) takes the first folder filter. The test saves only one, so this is that filter.
        return ((FilterAccessor) loaded.getValue()).get(PushFilter.Type.FOLDER).get(0);
    }

    @Test
    public void markedFolderFilterIsRolledBack() throws Exception {
        // Saves one FOLDER entity with id 0 and its last argument set to true. The assertion after
        // the save shows that the filter still reads as off.
        List<PushFilterEntity> items = Arrays.asList(
                new PushFilterEntity(0L, PushFilter.Type.FOLDER, "user@localhost", true));
        run(new SaveNewPushFilterItemsDbCommand(app, items));
        assertFalse("a new folder filter is off while its group is off", inbox().getState());

        // The item is reloaded here, so the mark is applied to the stored filter, not to a stale
        // copy.
        run(new MarkPushFilterItemDbCommand(app, new MarkPushFilterDbCommand.Params(inbox(), true)));
        assertTrue(inbox().getState());

        run(new RollbackPushFiltersDbCommand<>(app));
        assertFalse(inbox().getState());
    }
}
