/*
 * Gives EntityManagerFactory callers access to the folder entity source held by a
 * CommonDataManager. The factory stores no state of its own.
 */
package ru.pelraro.logic.content.impl;

import ru.pelraro.logic.content.CrudDataSource;
import ru.pelraro.logic.content.EntityManagerFactory;
import ru.pelraro.logic.content.FolderEntity;

/**
 * Returns common.getContentCache(): folder entities keyed by Long ids.
 */
public class MailEntitiesManagerFactory implements EntityManagerFactory<FolderEntity<?>, Long> {
	private static final long serialVersionUID = -4702914899801313777L;

	@Override
	public CrudDataSource<FolderEntity<?>, Long> create(CommonDataManager common) {
		return common.getContentCache();
	}

}
