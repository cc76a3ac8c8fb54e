/*
 * Paged loading of thread representations for a folder. The event pairs a
 * ThreadRepresentationItemsHandler with a thread-representation use case that the data manager
 * creates from the Long container id and the meta-thread flag.
 */
package ru.pelraro.logic.event;

import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.DataEvent;
import ru.pelraro.logic.mailitems.handlers.ThreadRepresentationItemsHandler;
import ru.pelraro.logic.cache.PagedContentLoader;
import ru.pelraro.ui.fragments.mailbox.MailItemsFragment;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "ThreadRepresentationListEvent", logLevel = Level.D)
public class ThreadRepresentationListEvent extends ConcreteMailItemsEvent<MailThreadRepresentation, Long> {
	private static final long serialVersionUID = 2517634917456238375L;

	public ThreadRepresentationListEvent(MailItemsFragment mailItemsFragment, MailItemsEvent.Params<Long> params) {
		super(mailItemsFragment, params, new ThreadRepresentationItemsHandler());
	}

	@Override
	protected PagedContentLoader<Long, DataEvent<MailThreadRepresentation>> createUseCase(AccessCallBackHolder accessCallBack, DataManager dataManager) {
		// When the event comes from EventFactoryImpl, the stored meta-thread flag is always true,
		// so this use case receives true on that path.
		return dataManager.createThreadRepresentationListUseCase(accessCallBack, getParams().getContainerId(), getParams().isMetaThreadAllowed());
	}
}
