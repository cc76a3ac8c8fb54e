package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.entities.PongUrl;

/**
 * Stores a pong url to be sent later; the item is the stored url.
 */
public class InsertPongUrlCommand extends DatabaseCommand<PongUrl, PongUrl, Long> {

    public InsertPongUrlCommand(Context context, PongUrl url) {
        super(context, PongUrl.class, url);
    }

    @Override
    public CommandResult.Result2<PongUrl, Long> onExecute(Dao<PongUrl, Long> dao) throws SQLException {
        dao.create(getParams());
        return new CommandResult.Result2<PongUrl, Long>((Object) getParams());
    }
}
