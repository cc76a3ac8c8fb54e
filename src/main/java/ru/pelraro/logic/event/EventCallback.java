/*
 * Callback contract an event reports through: loaded items with their count, count data, finish,
 * running status, network availability, folder refresh and refresh results.
 */
package ru.pelraro.logic.event;

import ru.pelraro.logic.content.CountEvent;
import ru.pelraro.logic.content.RefreshResult;

public interface EventCallback<R> {
	void onItemLoaded(R result, int itemsCount);

	void onDataLoaded(CountEvent countEvent);

	void onFinished();

	void onStatusChanged(boolean running);

	void onNetworkChanged(boolean available);

	void onFolderRefreshed(long lastMailMessageId);

	void onRefreshResult(RefreshResult refreshResult);
}
