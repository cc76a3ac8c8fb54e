/*
 * Stateless factory that lets EntityManagerFactory callers reach the manager's message source
 * keyed by String, passing nothing else to it.
 */
package ru.pelraro.logic.content.impl;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.CrudDataSource;
import ru.pelraro.logic.content.EntityManagerFactory;

/**
 * Returns common.getMessageUidCache(): messages keyed by a String.
 */
public class ThreadMessagesManagerFactory implements EntityManagerFactory<MailMessage, String> {

	@Override
	public CrudDataSource<MailMessage, String> create(CommonDataManager common) {
		return common.getMessageUidCache();
	}

}
