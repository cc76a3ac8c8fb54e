/*
 * Paged loading of mail messages in one folder. The event pairs a MailMessageItemsHandler with a
 * message-list use case that the data manager builds from the Long container id and the
 * meta-thread flag held in the params.
 */
package ru.pelraro.logic.event;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.DataEvent;
import ru.pelraro.logic.mailitems.handlers.MailMessageItemsHandler;
import ru.pelraro.logic.cache.PagedContentLoader;
import ru.pelraro.ui.fragments.mailbox.MailItemsFragment;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "MessageListEvent", logLevel = Level.D)
public class MessageListEvent extends ConcreteMailItemsEvent<MailMessage, Long> {
	private static final long serialVersionUID = 7847502030699951262L;

	public MessageListEvent(MailItemsFragment mailItemsFragment, MailItemsEvent.Params<Long> params) {
		super(mailItemsFragment, params, new MailMessageItemsHandler());
	}

	@Override
	protected PagedContentLoader<Long, DataEvent<MailMessage>> createUseCase(AccessCallBackHolder accessCallBack, DataManager dataManager) {
		// The loader's Long key type matches the container id type of the params; both values are
		// read back from the params given at construction.
		return dataManager.createMessageListUseCase(accessCallBack, getParams().getContainerId(), getParams().isMetaThreadAllowed());
	}
}
