/*
 * a() hands params and this service to a JobCommand, runs it through the Arbiter found by Locator
 * and returns true without waiting for it, while b() returns false. When the command runs, it
 * calls the subclass's runJob and passes to service.a whether that result was 1.
 */
package ru.pelraro.sync;

import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.m;

import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.utils.Locator;

public abstract class AbstractJobService extends JobService {

    @Override
    public boolean a(final m params) {
        new JobCommand(params, this).execute(Locator.from(this).locate(Arbiter.class));
        return true;
    }

    @Override
    public boolean b(final m params) {
        return false;
    }

    /**
     * Any value other than 1, 0 included, is passed on as false.
     */
    protected abstract int runJob(m params);

    private static class JobCommand extends MailCommand<m, Void> {
        private AbstractJobService service;

        private JobCommand(m params, AbstractJobService service) {
            super(params);
            this.service = service;
        }

        @Override
        protected Void onExecute(CommandContext context) {
            return runJob();
        }

        protected Void runJob() {
            int result = service.runJob(getParams());
            // a result of 1 asks for the job to be rescheduled
            service.a(getParams(), result == 1);
            return null;
        }
    }
}
