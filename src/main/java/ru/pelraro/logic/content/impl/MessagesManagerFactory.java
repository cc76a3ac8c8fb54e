/*
 * Stateless factory: each create call delegates to the given manager, so the message source it
 * returns depends only on that manager.
 */
package ru.pelraro.logic.content.impl;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.CrudDataSource;
import ru.pelraro.logic.content.EntityManagerFactory;

/**
 * Returns common.getMessageIdCache(): messages keyed by Long ids.
 */
public class MessagesManagerFactory implements EntityManagerFactory<MailMessage, Long> {

	@Override
	public CrudDataSource<MailMessage, Long> create(CommonDataManager common) {
		return common.getMessageIdCache();
	}

}
