/*
 * Adapts the generic merge of ContentMerger.Merger to one ORMLite Dao. Each add, update and remove
 * callback first lets the superclass handle the change, then writes the same change to the table
 * and counts it. Subclasses supply buildQuery, which shapes the query that queryChanges runs, and
 * mapFrom from Mapper, which runs on the stored and incoming item before an update is written.
 * Every SQLException is wrapped in IllegalStateException, so a database failure stops the merge.
 */
package ru.pelraro.logic.content;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import ru.pelraro.data.entities.Identifier;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "DbMergerDelegate")
public abstract class DbMergerDelegate<Key extends Comparable<Key>, T extends Identifier<Key>, ID>
	extends ContentMerger.Merger<Key, T> implements Mapper<T> {

	private static final Log log = Log.getLog(DbMergerDelegate.class);
	/**
	 * The single table that every read, count and write in this class goes through.
	 */
	private final Dao<T, ID> dao;
	/**
	 * The three counters only grow; nothing in this class resets them, so they hold totals since
	 * construction.
	 */
	protected int addedCount;
	protected int removedCount;
	protected int changedCount;

	public DbMergerDelegate(Dao<T, ID> dao) {
		this.dao = dao;
	}

	/**
	 * Hands the ordering to the superclass; the other constructor leaves the superclass default in
	 * place.
	 */
	public DbMergerDelegate(Dao<T, ID> dao, Comparator<T> comparator) {
		super(comparator);
		this.dao = dao;
	}

	/**
	 * A failed query is rethrown as IllegalStateException, so it is not mistaken for finding no
	 * changes.
	 */
	@Override
	public List<T> queryChanges(T item, T overallItem, List<T> notDeteted) {
		try {
			// A fresh query builder is requested on each call, so no query state carries over
			// between calls.
			return dao.query(buildQuery(dao.queryBuilder(), item, overallItem, notDeteted));
		} catch (SQLException e) {
			e.printStackTrace();
			throw new IllegalStateException("Can't query changes", e);
		}
	}

	@Override
	public long count() {
		try {
			// setCountOf turns the prepared query into a row count, which countOf then runs.
			PreparedQuery<T> countOfPreparedQuery = dao.queryBuilder().setCountOf(true).prepare();
			return dao.countOf(countOfPreparedQuery);
		} catch (SQLException e) {
			e.printStackTrace();
			throw new IllegalStateException("Can't count elements", e);
		}
	}

	@Override
	public void mergeList(List<T> items) {
		super.mergeList(items);
	}

	@Override
	public void onMergeFinished() {
		super.onMergeFinished();
		log.d("merge results: added " + addedCount + ", changed " + changedCount + ", removed " + removedCount);
	}

	@Override
	public void removeElements(List<T> notDetected, int position) {
		// The superclass runs before the delete, so if the delete throws, the superclass has
		// already handled these items.
		super.removeElements(notDetected, position);
		try {
			// removedCount grows by the number of rows deleted in this call.
			removedCount += dao.delete(notDetected);
		} catch (SQLException e) {
			throw new IllegalStateException("Can't delete elements", e);
		}
	}

	@Override
	public void updateElement(T notDetected, T actual, int position) {
		super.updateElement(notDetected, actual, position);
		// The mapping runs before the write, so the row that is stored holds the mapped fields.
		mapFrom(notDetected, actual);
		try {
			// changedCount counts successful update calls, not the row count that update returns.
			dao.update(actual);
			changedCount++;
		} catch (SQLException e) {
			throw new IllegalStateException("Can't update element", e);
		}
	}

	@Override
	public void addElement(T newItem, int position) {
		super.addElement(newItem, position);
		try {
			// createOrUpdate also accepts an item whose id already exists; such an item is still
			// counted as added.
			dao.createOrUpdate(newItem);
			addedCount++;
		} catch (SQLException e) {
			throw new IllegalStateException("Can't add element ", e);
		}
	}

	public Dao<T, ID> getDao() {
		return dao;
	}

	protected abstract PreparedQuery<T> buildQuery(QueryBuilder<T, ID> queryBuilder, T item, T overallItem,
	                                               List<T> notDeteted) throws SQLException;
}
