package ru.pelraro.fragments.settings;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import aol.mail.login.app.R;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.logic.pushfilters.OnFiltersLoadedListener;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.logic.pushfilters.PushFilterChangedObserver;
import ru.pelraro.logic.pushfilters.PushFilterItem;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.fragments.settings.FiltersLoadingController;
import ru.pelraro.ui.fragments.settings.PushFilterAdapter;

/**
 * The push filters (extra "filters": the filters as the notification settings loaded them), one
 * checkbox each, each type's group filter above its items; a tap switches the filter (the group:
 * the chosen items only, or all mail), and the list shows the filters again as they are kept.
 */
public class PushFilterSettingsActivity extends BaseMailActivity implements OnFiltersLoadedListener.Subscriber {

    private PushFilterAdapter adapter;
    private FiltersLoadingController filtersLoader;
    private PushFilterChangedObserver filterObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.push_filters);
        ListView list = new ListView(this);
        adapter = new PushFilterAdapter(this, items((FilterAccessor) getIntent().getSerializableExtra("filters")));
        list.setAdapter(adapter);
        setContentView(list);
        filtersLoader = new FiltersLoadingController(this, CommonDataManager.from(this));
        filterObserver = PushFilterChangedObserver.createFiltersChangeObserver(filtersLoader);
    }

    @Override
    protected void onStart() {
        super.onStart();
        CommonDataManager.from(this).addObserver(filterObserver);
        filtersLoader.subscribe();
    }

    @Override
    protected void onStop() {
        super.onStop();
        CommonDataManager.from(this).removeObserver(filterObserver);
        filtersLoader.unsubscribe();
    }

    /**
     * Each type's group filter above its items of the account shown (an item of no account is
     * everyone's).
     */
    private List<PushFilter> items(FilterAccessor accessor) {
        List<PushFilter> items = new ArrayList<>();
        String login = CommonDataManager.from(this).getCurrentLogin();
        if (accessor != null) {
            for (PushFilter.Type type : PushFilter.Type.values()) {
                List<PushFilterItem> typeItems = new ArrayList<>();
                for (PushFilterItem item : accessor.get(type)) {
                    if (item.getAccount() == null || item.getAccount().equals(login)) {
                        typeItems.add(item);
                    }
                }
                if (!typeItems.isEmpty() && accessor.getGroupFilter(type) != null) {
                    items.add(accessor.getGroupFilter(type));
                }
                items.addAll(typeItems);
            }
        }
        return items;
    }

    @Override
    public void onFiltersLoaded(FilterAccessor accessor) {
        adapter.setFilters(items(accessor));
    }

    @Override
    public void onFiltersLoadingFailed() {
        Toast.makeText(this, R.string.push_filters_loading_error, Toast.LENGTH_SHORT).show();
    }
}
