/*
 * Runs a chain of access checks before mailbox work. Each check method builds a one-off checker
 * from the stored context, mailbox context or data manager, calls its check and returns this, so
 * calls can be chained. The first failing check throws AccessibilityException and ends the chain.
 * The mailbox context can be replaced later, and checks built after that use the new one.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.AuthAccess;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.DataManagerAccess;
import ru.pelraro.logic.content.FolderAccess;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.PermissionAccess;
import ru.pelraro.logic.content.PinAccess;

public class AccessValidator {

	private MailboxContext mailboxContext;
	private final Context context;
	private final DataManager dataManager;

	public AccessValidator(Context context, MailboxContext mailboxContext, DataManager dataManager) {
		this.context = context;
		this.mailboxContext = mailboxContext;
		this.dataManager = dataManager;
	}

	/**
	 * Package-private. Only checkers created after this call see the new mailbox context.
	 */
	void setMailboxContext(MailboxContext mailboxContext) {
		this.mailboxContext = mailboxContext;
	}

	public AccessValidator checkAuth() throws AccessibilityException {
		new AuthAccess(context, mailboxContext).check();
		return this;
	}

	/**
	 * Null entries are skipped instead of failing. An empty array passes without running any
	 * check.
	 */
	public AccessValidator checkFolders(MailBoxFolder... folders) throws AccessibilityException {
		for (MailBoxFolder folder : folders) {
			if (folder != null) {
				new FolderAccess(mailboxContext, folder).check();
			}
		}
		return this;
	}

	public AccessValidator checkPin() throws AccessibilityException {
		new PinAccess(this.context).check();
		return this;
	}

	public AccessValidator checkPermissions(Permission... permissions) throws AccessibilityException {
		return checkPermissionList(Arrays.asList(permissions));
	}

	public AccessValidator checkPermissionList(List<Permission> permissions) throws AccessibilityException {
		new PermissionAccess(this.context, permissions).check();
		return this;
	}

	public AccessValidator checkDataManager() throws AccessibilityException {
		new DataManagerAccess(dataManager).checkReady();
		return this;
	}
}
