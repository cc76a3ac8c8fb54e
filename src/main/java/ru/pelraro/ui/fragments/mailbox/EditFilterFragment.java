/*
 * Reuses NewFilterFragment's form to edit a stored filter. newInstance stores the account name and
 * filter id as arguments. onCreateView finds that filter among the account's filters held by
 * CommonDataManager and fills the form from it. saveFilter sends the form's parameters with the id
 * through an update progress dialog, whose result comes back to this fragment.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import aol.mail.login.app.R;

import ru.pelraro.data.entities.Filter;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.ProgressDialogFragment;
import ru.pelraro.ui.dialogs.UpdateFilterProgress;
import ru.pelraro.ui.fragments.adapter.FiltersAdapter;
import ru.pelraro.ui.fragments.mailbox.newmail.EmailLetter;

/**
 * The form of a stored filter ("filter_id"): it opens with the filter's senders, folder and
 * mark-read box, and saving changes the filter on the server.
 */
public class EditFilterFragment extends NewFilterFragment {

    public static Fragment newInstance(String accountName, int filterId) {
        Fragment fragment = new EditFilterFragment();
        Bundle arguments = new Bundle();
        arguments.putString("account_name", accountName);
        arguments.putInt("filter_id", filterId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Filter filter = findFilter();
        // The form is filled only when there is no saved state, so a recreated form is not filled
        // from the stored filter a second time; an unknown id leaves the form empty.
        if (savedInstanceState == null && filter != null) {
            for (String sender : FiltersAdapter.getSenders(filter)) {
                getFromView().addLetter(new EmailLetter(sender));
            }
            getMarkAsReadView().setChecked(filter.isRead());
            getFolderView().setText(filter.getDestFolderName());
            setFolderId(filter.getDestFolder());
        }
        return view;
    }

    private Filter findFilter() {
        // A linear search over the account's filters by id; it returns null when none matches.
        int id = getArguments().getInt("filter_id");
        for (Filter filter : CommonDataManager.from(getActivity()).getFilters(getArguments().getString("account_name"))) {
            if (filter.getId() == id) {
                return filter;
            }
        }
        return null;
    }

    @Override
    protected void saveFilter() {
        ProgressDialogFragment progress = UpdateFilterProgress.newInstance(getArguments().getString("account_name"),
                buildFilterParameters(), String.valueOf(getArguments().getInt("filter_id")));
        // The update's result comes back to this fragment under FILTER_ADDED_SUCCESS.
        progress.setTarget(this, RequestCode.FILTER_ADDED_SUCCESS);
        progress.show(getFragmentManager(), "progress_dialog");
    }

    @Override
    protected int getTitleResId() {
        return R.string.edit_filter_title;
    }
}
