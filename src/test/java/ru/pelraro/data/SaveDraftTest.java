/*
 * Checks that saving a draft replaces the stored one. The delete command for the old params is put
 * in front of the save command, and TransactionWrapper runs both in one transaction through the
 * Arbiter. The test then reads the table back and expects exactly one row, holding the new
 * subject. It also expects the result to carry the very draft object that was passed in.
 */
package ru.pelraro.data;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.data.cmd.database.CommandResult;
import ru.pelraro.data.cmd.database.DatabaseResults;
import ru.pelraro.data.cmd.database.TransactionWrapper;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.logic.cmd.sendmessage.DeleteSendMessageParamsCmd;
import ru.pelraro.logic.cmd.sendmessage.SaveSendMessageParamsCmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SaveDraftTest {

    /**
     * Saving a draft as the data manager does: the old params are deleted and the new ones saved
     * in one transaction on the database executor, and the result carries the saved params.
     */
    @Test
    public void savingADraftReplacesTheOldParamsInOneTransaction() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Dao<SendMessagePersistParamsImpl, Long> dao = MailContentProvider.getDao(app, SendMessagePersistParamsImpl.class);
        SendMessagePersistParamsImpl old = SendMessagePersistParamsImpl.createInstance();
        old.setSubject("first");
        // create gives the old row its id, which the delete command below is built with.
        dao.create(old);

        SendMessagePersistParamsImpl draft = SendMessagePersistParamsImpl.createInstance();
        draft.setSubject("second");
        SaveSendMessageParamsCmd command = new SaveSendMessageParamsCmd(app, draft);
        // Adding the delete at the front makes it run before the save inside the same transaction.
        command.addCommandAtFront(new DeleteSendMessageParamsCmd(app, old.getId()));
        // The test waits at most ten seconds. A slower run throws TimeoutException and fails the
        // test.
        Object result = TransactionWrapper.wrap(command).execute(Arbiter.from(app)).get(10, TimeUnit.SECONDS);

        assertTrue(DatabaseResults.isSuccessful(result));
        // assertSame, not assertEquals: the result item must be the same instance that was given
        // to the command.
        assertSame(draft, ((CommandResult.Result<?, ?>) result).getItem());
        List<SendMessagePersistParamsImpl> rows = dao.queryForAll();
        // One row means the old params were deleted and the new ones inserted; two rows would mean
        // the delete did not take effect.
        assertEquals(1, rows.size());
        assertEquals("second", rows.get(0).getSubject());
    }
}
