package ru.pelraro.data.transport;

import ru.pelraro.data.entities.MailboxProfile;

/**
 * The transport of a mailbox context, made from its profile's transport type. Two transports of
 * the same type are equal.
 */
public class MailTransport implements Transport {

    private final MailboxProfile.TransportType type;

    public MailTransport(MailboxProfile.TransportType type) {
        this.type = type;
    }

    public MailboxProfile.TransportType getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MailTransport && ((MailTransport) o).type == type;
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }
}
