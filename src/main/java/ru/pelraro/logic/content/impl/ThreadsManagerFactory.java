/*
 * Stateless factory: create only delegates to the given manager, so the thread source it returns
 * belongs to that manager and nothing is cached here.
 */
package ru.pelraro.logic.content.impl;

import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.CrudDataSource;
import ru.pelraro.logic.content.EntityManagerFactory;

/**
 * Returns common.getThreadIdCache(): thread representations keyed by Long ids.
 */
public class ThreadsManagerFactory implements EntityManagerFactory<MailThreadRepresentation, Long> {
	@Override
	public CrudDataSource<MailThreadRepresentation, Long> create(CommonDataManager common) {
		return common.getThreadIdCache();
	}
}
