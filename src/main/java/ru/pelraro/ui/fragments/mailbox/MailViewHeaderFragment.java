/*
 * Mail view header variant that uses the from/to/sent layouts. It binds the To row on its own and
 * binds the From and CC rows together, hiding each divider when its field is empty. In the
 * animated path, an empty-To placeholder label is passed to the To row. Toggling the details panel
 * also collapses or expands the header view.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import aol.mail.login.app.R;

import ru.pelraro.logic.header.HeaderInfo;

public class MailViewHeaderFragment extends MailViewFragment {

    @Override
    protected void bindAddresses(HeaderInfo message, boolean animate) {
        // The placeholder for an empty To list is built only when animating; otherwise null is
        // passed.
        View emptyViewTo = animate ? createEmptyToLabel(R.string.to_is_empty) : null;
        findToBlock();
        bindLetterRow(LetterViewType.TO, message.getTo(), R.string.mailbox_to, getToContainer(), emptyViewTo);
    }

    @Override
    protected void bindRecipients() {
        // Without message info nothing is bound, and the views keep their previous state.
        if (getMessageInfo() != null) {

            findFromBlock();

            bindLetterView(LetterViewType.FROM, getMessageInfo().getFrom(), R.string.mailbox_from);

            findCcBlock();
            bindLetterView(LetterViewType.CC, getMessageInfo().getCC(), R.string.mailbox_cc);

            findCcDivider();
            // The divider shows only when the CC text is non-empty; TextUtils.isEmpty treats null
            // as empty.
            getCcDivider().setVisibility(TextUtils.isEmpty(getMessageInfo().getCC()) ? View.GONE : View.VISIBLE);

            findToDivider();
            getToDivider().setVisibility(TextUtils.isEmpty(getMessageInfo().getTo()) ? View.GONE : View.VISIBLE);
        }
    }

    private View createEmptyToLabel(int stringId) {
        View labelView = LayoutInflater.from(getActivity()).inflate(R.layout.mailview_header_to_label, null);
        ((TextView) labelView.findViewById(R.id.label)).setText(stringId);
        return labelView;
    }

    @Override
    protected boolean toggleDetailsPanel(boolean animate) {
        if (super.toggleDetailsPanel(animate)) {
            // Runs only when the parent reports a toggle; the header is collapsed when animate is
            // false and expanded when it is true.
            getHeaderView().setCollapsed(!animate);
            getHeaderView().invalidate();
            return true;
        }
        return false;
    }

    @Override
    protected int getHeaderLayoutRes() {
        return R.layout.mailview_header_from_to_sent;
    }

    @Override
    protected int getHiddenBlockLayoutRes() {
        return R.layout.hidden_block_from_to_sent;
    }
}
