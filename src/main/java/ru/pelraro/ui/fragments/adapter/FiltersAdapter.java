/*
 * Shows a copy of the filter list. describe builds each row's text from the senders read out of
 * the filter's JSON conditions and from its target folder. getView sets the three click listeners
 * on every row it binds, so a new listener reaches only the rows bound after it is set. A handler
 * finds its filter through the tag of the clicked view. setFilters and setThreadsEnabled both
 * redraw, because either one changes the text.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import aol.mail.login.app.R;

import ru.pelraro.data.entities.Filter;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The rows of the filter list: the senders of a filter and the folder their mail goes to, with an
 * edit and a delete button. The row's filter_info view, the edit and the delete button carry the
 * filter as their tag.
 */
@LogConfig(logLevel = Level.D, logTag = "FiltersAdapter")
public class FiltersAdapter extends BaseAdapter {

    private static final Log log = Log.getLog(FiltersAdapter.class);

    private final Context context;
    private List<Filter> filters = new ArrayList<>();
    private boolean threadsEnabled;
    private View.OnClickListener itemClickListener;
    private View.OnClickListener editClickListener;
    private View.OnClickListener deleteClickListener;

    public FiltersAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the list, so the caller's later changes don't show until the next call.
     */
    public void setFilters(List<Filter> filters) {
        this.filters = new ArrayList<>(filters);
        notifyDataSetChanged();
    }

    /**
     * Whether the mailbox shows threads: a filter then moves whole threads, which its row says.
     */
    public void setThreadsEnabled(boolean threadsEnabled) {
        this.threadsEnabled = threadsEnabled;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnEditClickListener(View.OnClickListener listener) {
        this.editClickListener = listener;
    }

    public void setOnDeleteClickListener(View.OnClickListener listener) {
        this.deleteClickListener = listener;
    }

    @Override
    public int getCount() {
        return filters.size();
    }

    @Override
    public Filter getItem(int position) {
        return filters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the filter's own id, which stays the same across setFilters, unlike a position.
        return filters.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.filter_item, parent, false);
        Filter filter = getItem(position);
        TextView info = row.findViewById(R.id.filter_info);
        info.setText(describe(filter));
        // The tag is set again on every bind, because a recycled row still carries the filter it
        // showed before.
        info.setTag(filter);
        View edit = row.findViewById(R.id.filter_edit);
        edit.setTag(filter);
        edit.setOnClickListener(editClickListener);
        View delete = row.findViewById(R.id.filter_delete);
        delete.setTag(filter);
        delete.setOnClickListener(deleteClickListener);
        row.setOnClickListener(itemClickListener);
        return row;
    }

    private String describe(Filter filter) {
        // Joins the senders with ", ", so ["a", "b"] gives "a, b", and no senders give an empty
        // string.
        String senders = TextUtils.join(", ", getSenders(filter));
        // Picks the wording for the mode. Both strings take the senders and then the folder as
        // their two format arguments.
        int action = threadsEnabled ? R.string.filter_moves_threads : R.string.filter_moves_mails;
        // Uses the folder's number when no folder name is known.
        return context.getString(action, senders, filter.getDestFolderName() != null
                ? filter.getDestFolderName() : String.valueOf(filter.getDestFolder()));
    }

    /**
     * The sender addresses of the filter's conditions (as the server sent them: a JSON array of
     * objects with "from").
     */
    public static List<String> getSenders(Filter filter) {
        List<String> senders = new ArrayList<>();
        // Null conditions give an empty list instead of a parse error.
        if (filter.getConditions() == null) {
            return senders;
        }
        try {
            JSONArray conditions = new JSONArray(filter.getConditions());
            for (int i = 0; i < conditions.length(); i++) {
                // optString gives "" when an object has no "from", and isEmpty then drops it. For
                // example, [{"from":"a"},{"to":"b"}] gives ["a"].
                String from = conditions.getJSONObject(i).optString("from");
                if (!TextUtils.isEmpty(from)) {
                    senders.add(from);
                }
            }
        } catch (JSONException e) {
            // On malformed JSON, the senders read before the failing element stay in the list and
            // are returned.
            log.e("Unreadable conditions of filter " + filter.getId(), e);
        }
        return senders;
    }
}
