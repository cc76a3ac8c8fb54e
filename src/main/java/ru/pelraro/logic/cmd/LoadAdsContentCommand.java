package ru.pelraro.logic.cmd;

import android.content.Context;
import android.net.Uri;

import java.util.Collection;

import aol.mail.login.app.R;
import ru.pelraro.data.cmd.database.AdvertisingContentInfo;
import ru.pelraro.data.cmd.server.AdvertisingResult;
import ru.pelraro.data.cmd.server.BaseServerCommand;
import ru.pelraro.data.cmd.server.MailCommandStatus;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.logic.content.Advertising;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.Host;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.UrlPath;

/**
 * Asks the ad server for the ad contents of a place (its type, {@code place}). The server answers
 * 404 when it has no ad for the place: the result is then BANNERS_NOT_FOUND carrying the place.
 * This build reads no ad contents (ads are not rebuilt here), so an answer with contents is an
 * ERROR.
 */
@Host(scheme = R.string.ad_default_scheme, host = R.string.ad_default_host)
@UrlPath(segments = {"ads"})
public class LoadAdsContentCommand extends BaseServerCommand<AdvertisingContentInfo, AdvertisingResult> {

    public LoadAdsContentCommand(Context context, AdvertisingContentInfo info) {
        super(context, info);
    }

    @Override
    protected Uri onPrepareUrl(Uri.Builder builder) {
        return builder.appendQueryParameter("place", getPlace().name()).build();
    }

    @Override
    protected AdvertisingResult onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        throw new NetworkCommand.PostExecuteException("Ad contents are not read in this build");
    }

    @Override
    protected NetworkCommand.Delegate getCustomDelegate() {
        return new LegacyResponseDelegate() {
            @Override
            public CommandStatus<?> onError(int status, NetworkCommand.Response response) {
                return status == 404 ? new MailCommandStatus.BANNERS_NOT_FOUND<>(getPlace()) : super.onError(status, response);
            }
        };
    }

    private AdLocation.Type getPlace() {
        return getParams().acceptVisitor(new AdvertisingContentInfo.Visitor<AdLocation.Type>() {
            @Override
            public AdLocation.Type visitInterstitial(AdLocation location) {
                return location.getType();
            }

            @Override
            public AdLocation.Type visitBanners(AdLocation location, Collection<String> senders,
                    Collection<MailItemTransactionCategory> categories, String senderRegex, Advertising.MailListSize size) {
                return location.getType();
            }
        });
    }
}
