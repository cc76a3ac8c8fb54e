/*
 * Collects the first name, the last name and the login part of the new address, and checks them
 * locally on Next. Only if that check passes does it run the subclass's CheckEmailCmd, and only an
 * OK from it calls processNextButtonClicked. A refusal lists its faults above the form. When one
 * of those faults is EMAIL_EXISTS, the subclass's GetAltEmailByNameCmd runs, and the addresses it
 * returns become buttons that fill the login field. Both commands report on the main thread, and
 * their callbacks stop early once the fragment is no longer added.
 */
package ru.pelraro.registration.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import aol.mail.login.app.R;

import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.cmd.CommandObserver;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.HostProvider;
import ru.pelraro.registration.request.CheckEmailCmd;
import ru.pelraro.registration.request.GetAltEmailByNameCmd;

/**
 * Base of the registration forms: names and the address of the new mailbox. Next checks the form
 * here, then asks the server whether the address is free (offering free ones made of the names
 * when it is not), and then hands over to {@link #processNextButtonClicked()}. The faults found
 * are listed above the form; the counts of them and of the clicks go to the analytics.
 */
public abstract class AbstractRegistrationFragment extends Fragment {

    /**
     * Final, so the object subclasses get from getAccountData is always the one each Next click
     * refills.
     */
    private final AccountData accountData = new AccountData();
    /**
     * Holds login parts: they are set into the login field, and isSuggestedEmailUsed appends the
     * domain before comparing.
     */
    private final List<String> suggestedEmails = new ArrayList<>();
    /**
     * Counts the clicks that the local check stopped; serverErrorsCount counts refusals from the
     * server's address check. Both only grow.
     */
    private int localErrorsCount;
    private int serverErrorsCount;
    private int nextButtonClicksCount;
    /**
     * Once set, these flags stay true for the fragment's life, because processError only ORs into
     * them.
     */
    private boolean nameErrors;
    private boolean secondNameErrors;
    private boolean suggestedEmailClicked;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.registration_fragment, container, false);
        ((TextView) view.findViewById(R.id.reg_domain)).setText("@" + getDomain());
        view.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextButtonClicked();
            }
        });
        view.findViewById(R.id.reg_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getAgreementUrl())));
            }
        });
        return view;
    }

    /**
     * The terms the user accepts with Next: the page of the auth host.
     */
    protected String getAgreementUrl() {
        // Built on the same auth host arguments as the registration requests, with "agreement" as
        // the path.
        return new HostProvider(getContext(), "auth", R.string.auth_default_scheme, R.string.auth_default_host)
                .getUrlBuilder(null).appendEncodedPath("agreement").build().toString();
    }

    /**
     * The domain of the new address; the form takes only the name before it.
     */
    protected abstract String getDomain();

    protected abstract void processNextButtonClicked();

    protected abstract CheckEmailCmd<CheckEmailCmd.Params> getCheckEmailCmd();

    protected abstract GetAltEmailByNameCmd<GetAltEmailByNameCmd.Params> getGetAltEmailByNameCmd();

    protected abstract void startProgress();

    protected abstract void stopProgress();

    public AccountData getAccountData() {
        return accountData;
    }

    protected void onNextButtonClicked() {
        // Counted before validation, so clicks that fail the local check are included too.
        nextButtonClicksCount++;
        View view = getView();
        // text() trims, so a name of only spaces counts as empty.
        accountData.setFirstName(text(view, R.id.username));
        accountData.setLastName(text(view, R.id.last_name));
        String login = text(view, R.id.email);
        // An empty login leaves the address empty rather than "@" plus the domain. For example,
        // login "ann.k" with domain "d" becomes "ann.k@d".
        accountData.setEmail(login.isEmpty() ? "" : login + "@" + getDomain());
        List<ErrorValue> errors = new ArrayList<>();
        if (accountData.getFirstName().isEmpty()) {
            errors.add(ErrorValue.FIRST_NAME_EMPTY);
        }
        if (accountData.getLastName().isEmpty()) {
            errors.add(ErrorValue.LAST_NAME_EMPTY);
        }
        // Only Latin letters, digits, dot, underscore and hyphen pass; "ann k" fails on the space,
        // and an empty login fails because "+" needs one character.
        if (!login.matches("[A-Za-z0-9._-]+")) {
            errors.add(ErrorValue.EMAIL_INVALID);
        }
        // All three checks run before this return, so every local fault is shown at once.
        if (!errors.isEmpty()) {
            localErrorsCount++;
            showResErrors(errors);
            return;
        }
        // Old faults are cleared before the request, so a stale list isn't shown while the address
        // is checked.
        hideErrorViews();
        hideErrorContainer();
        checkEmail();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString().trim();
    }

    private void checkEmail() {
        startProgress();
        // Called only after accountData was refilled above, so a factory that reads it sees the
        // values just typed.
        final CheckEmailCmd<CheckEmailCmd.Params> cmd = getCheckEmailCmd();
        cmd.execute(Arbiter.from(getContext().getApplicationContext())).observe(CommandExecutors.mainThread(), new CommandObserver<Object>() {
            @Override
            public void onComplete() {
                // When the fragment was removed during the request, getView would be null, so it
                // returns without touching views; stopProgress is then skipped too.
                if (!isAdded()) {
                    return;
                }
                stopProgress();
                CommandStatus<?> status = cmd.getResult();
                // The OK's data, the address, is not used here.
                if (status instanceof CommandStatus.OK) {
                    processNextButtonClicked();
                    return;
                }
                incServerErrorsCount();
                List<?> errors = (List<?>) status.getData();
                // A status with no list, or with an empty one, still shows a fault, UNKNOWN.
                showResErrors(errors == null || errors.isEmpty() ? java.util.Collections.singletonList(ErrorValue.UNKNOWN) : errors);
                // Only EMAIL_EXISTS loads suggestions; other faults leave any earlier suggestion
                // buttons in place.
                if (errors != null && errors.contains(ErrorValue.EMAIL_EXISTS)) {
                    loadAltEmails();
                }
            }
        });
    }

    private void loadAltEmails() {
        final GetAltEmailByNameCmd<GetAltEmailByNameCmd.Params> cmd = getGetAltEmailByNameCmd();
        cmd.execute(Arbiter.from(getContext().getApplicationContext())).observe(CommandExecutors.mainThread(), new CommandObserver<Object>() {
            @Override
            @SuppressWarnings("unchecked")
            public void onComplete() {
                // A failed or late request is ignored, with no message and no progress shown.
                if (isAdded() && cmd.getResult() instanceof CommandStatus.OK) {
                    setEmailSuggestions((List<String>) cmd.getResult().getData());
                }
            }
        });
    }

    /**
     * Shows the addresses offered; a click on one puts it into the form.
     */
    protected void setEmailSuggestions(List<String> suggestions) {
        // Replaced rather than added to, so isSuggestedEmailUsed compares only with the latest
        // offer.
        suggestedEmails.clear();
        suggestedEmails.addAll(suggestions);
        LinearLayout list = getView().findViewById(R.id.email_suggestions);
        list.removeAllViews();
        for (final String suggestion : suggestions) {
            Button button = new Button(getContext());
            button.setText(suggestion);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag stays set even if the login is edited afterwards; a click only
                    // fills the field and does not submit.
                    suggestedEmailClicked = true;
                    ((TextView) getView().findViewById(R.id.email)).setText(suggestion);
                }
            });
            list.addView(button);
        }
    }

    /**
     * Lists the faults above the form.
     */
    protected void showResErrors(List<?> errors) {
        // Clears first, so each call replaces the list instead of adding to it.
        hideErrorViews();
        for (Object error : errors) {
            // The cast needs every element to be an ErrorValue, which both callers here pass.
            processError((ErrorValue) error);
        }
        showErrors();
    }

    protected void processError(ErrorValue errorValue) {
        nameErrors |= errorValue == ErrorValue.FIRST_NAME_EMPTY;
        secondNameErrors |= errorValue == ErrorValue.LAST_NAME_EMPTY;
        addError(getString(errorValue.getTextRes()));
    }

    protected void addError(String text) {
        TextView error = new TextView(getContext());
        error.setText(text);
        ((ViewGroup) getView().findViewById(R.id.linear_container)).addView(error);
    }

    /**
     * Removes only the fault texts; the block itself is hidden by hideErrorContainer and shown
     * again by showErrors.
     */
    protected void hideErrorViews() {
        ((ViewGroup) getView().findViewById(R.id.linear_container)).removeAllViews();
    }

    protected void hideErrorContainer() {
        getView().findViewById(R.id.reg_erros).setVisibility(View.GONE);
    }

    protected void showErrors() {
        getView().findViewById(R.id.reg_erros).setVisibility(View.VISIBLE);
    }

    /**
     * The registered mailbox's address and names, for whoever the registration answers.
     */
    protected void putExtrasInConfirmationIntent(Intent intent) {
        // The full address with its domain, as it was last submitted, not the field's current
        // text.
        intent.putExtra("login", accountData.getEmail());
        intent.putExtra("first_name", accountData.getFirstName());
        intent.putExtra("last_name", accountData.getLastName());
    }

    protected void incServerErrorsCount() {
        serverErrorsCount++;
    }

    protected int getLocalErrorsCount() {
        return localErrorsCount;
    }

    protected int getServerErrorsCount() {
        return serverErrorsCount;
    }

    protected int getNextButtonClicksCount() {
        return nextButtonClicksCount;
    }

    protected boolean hasNameErrors() {
        return nameErrors;
    }

    protected boolean hasSecondNameErrors() {
        return secondNameErrors;
    }

    protected boolean isSuggestedEmailClicked() {
        return suggestedEmailClicked;
    }

    /**
     * Whether the address registered is one of those offered.
     */
    protected boolean isSuggestedEmailUsed() {
        // Uses the address from the last Next click; before any click it is null, which the
        // isEmpty check guards.
        String email = accountData.getEmail();
        for (String suggestion : suggestedEmails) {
            // For example, suggestion "ann.k1" matches the address "ann.k1@d".
            if (!TextUtils.isEmpty(email) && email.equals(suggestion + "@" + getDomain())) {
                return true;
            }
        }
        return false;
    }
}
