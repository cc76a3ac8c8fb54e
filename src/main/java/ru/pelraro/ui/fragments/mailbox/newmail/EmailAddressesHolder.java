package ru.pelraro.ui.fragments.mailbox.newmail;

import java.util.List;

import ru.pelraro.utils.email.AddressToken;

/**
 * The To, Cc and Bcc addresses of a mail being written, as the address validator checks them.
 */
public class EmailAddressesHolder {

    private final List<AddressToken> to;
    private final List<AddressToken> cc;
    private final List<AddressToken> bcc;

    public EmailAddressesHolder(List<AddressToken> to, List<AddressToken> cc, List<AddressToken> bcc) {
        this.to = to;
        this.cc = cc;
        this.bcc = bcc;
    }

    public List<AddressToken> getTo() {
        return to;
    }

    public List<AddressToken> getCc() {
        return cc;
    }

    public List<AddressToken> getBcc() {
        return bcc;
    }
}
