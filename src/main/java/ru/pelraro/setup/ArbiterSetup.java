/*
 * Lazily builds an Arbiter with a fresh ArbiterPolicy and registers it with CommandRegistry. Both
 * happen only when the locator's lazy factory calls createService, not during setUp, and each call
 * of createArbiter creates and registers a new Arbiter.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.arbiter.ArbiterPolicy;
import ru.pelraro.mailbox.cmd.CommandRegistry;

class ArbiterSetup extends LazyServiceSetup<Arbiter> {

        @Override
        public Arbiter createService(MailApplication app) {
                return createArbiter(app);
        }

        protected ArbiterSetup() {
                super(Arbiter.class);
        }

        public Arbiter createArbiter(MailApplication app) {
                Arbiter arbiter = new Arbiter(app, new ArbiterPolicy());
                CommandRegistry.register(arbiter);

                return arbiter;
        }
}
