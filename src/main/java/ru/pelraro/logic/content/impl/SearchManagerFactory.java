package ru.pelraro.logic.content.impl;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.content.CrudDataSource;
import ru.pelraro.logic.content.EntityManagerFactory;

/**
 * Returns common.getSearchCache(): messages keyed by a MailboxSearch instead of an id.
 */
public class SearchManagerFactory implements EntityManagerFactory<MailMessage, MailboxSearch> {
	@Override
	public CrudDataSource<MailMessage, MailboxSearch> create(CommonDataManager common) {
		return common.getSearchCache();
	}
}
