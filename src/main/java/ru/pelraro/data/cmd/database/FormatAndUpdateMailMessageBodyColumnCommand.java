/*
 * Formats a message content's HTML body and stores the output in formatted_html_body of the row
 * with the same _id. The result carries the formatted string, not an update count.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.HtmlFormatter;

public class FormatAndUpdateMailMessageBodyColumnCommand extends DatabaseCommand<MailMessageContent, MailMessageContent, Integer> {

	/**
	 * Built once per command from the context and the content's calendar HTML thumbnail, so the
	 * thumbnail is fixed at construction time.
	 */
	private HtmlFormatter formatter;

	public FormatAndUpdateMailMessageBodyColumnCommand(Context context, MailMessageContent messageContent) {
		super(context, MailMessageContent.class, messageContent);
		formatter = new HtmlFormatter(getContext(), new HtmlFormatter.FormatterParams(context), messageContent.getCalendarHtmlThumbnail());
	}

	@Override
	public DatabaseCommandBase.Result2<MailMessageContent, Integer> onExecute(Dao<MailMessageContent, Integer> dao) throws SQLException {
		String formattedHtml = formatter.format(getParams().getBodyHTML()).getHtml();
		UpdateBuilder<MailMessageContent, Integer> builder = dao.updateBuilder();
		// The HTML is wrapped in a SelectArg so it is bound as a statement parameter rather than
		// written into the SQL text, and quotes in the markup cannot break the statement. The
		// update count is not used.
		builder.updateColumnValue("formatted_html_body", new SelectArg(formattedHtml)).
				where().eq("_id", getParams().getId());
		builder.update();
		return new DatabaseCommandBase.Result2<MailMessageContent, Integer>(formattedHtml);
	}
}
