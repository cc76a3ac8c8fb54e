package ru.pelraro.data.cmd.database;

import java.util.Collection;

import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.logic.content.Advertising;
import ru.pelraro.logic.content.MailItemTransactionCategory;

/**
 * Which ad content to select: a visitor turns it into the command that selects it.
 */
public interface AdvertisingContentInfo {

    <T> T acceptVisitor(Visitor<T> visitor);

    interface Visitor<T> {

        T visitInterstitial(AdLocation location);

        T visitBanners(AdLocation location, Collection<String> senders, Collection<MailItemTransactionCategory> categories,
                       String senderRegex, Advertising.MailListSize size);
    }
}
