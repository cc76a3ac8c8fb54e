/*
 * Paged loading of the messages inside one thread, identified by a String thread id. It uses the
 * same message handler as folder lists, but a thread-specific use case from the data manager.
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

@LogConfig(logTag = "MessageListInThreadEvent", logLevel = Level.D)
public class MessageListInThreadEvent extends ConcreteMailItemsEvent<MailMessage, String> {
	private static final long serialVersionUID = 4219115199803132665L;

	public MessageListInThreadEvent(MailItemsFragment mailItemsFragment, MailItemsEvent.Params<String> params) {
		super(mailItemsFragment, params, new MailMessageItemsHandler());
	}

	@Override
	protected PagedContentLoader<String, DataEvent<MailMessage>> createUseCase(AccessCallBackHolder accessCallBack, DataManager dataManager) {
		// The container id here is the thread id. The meta-thread flag is forwarded as stored, and
		// EventFactoryImpl always stores false.
		return dataManager.createMessageListInThreadUseCase(accessCallBack, getParams().getContainerId(), getParams().isMetaThreadAllowed());
	}
}
