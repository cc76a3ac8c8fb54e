package ru.pelraro.data.cmd.database;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.logic.content.Advertising;
import ru.pelraro.logic.content.MailItemTransactionCategory;

/**
 * The banners to select for a place: those for the mail's participants (a comma-separated list of
 * addresses), its categories and its sender. What is not set adds no condition.
 */
public class BannersAdvertisingContentInfo implements AdvertisingContentInfo {

    private final AdLocation location;
    private List<String> participants;
    private Collection<MailItemTransactionCategory> categories;
    private String sender;

    public BannersAdvertisingContentInfo(AdLocation location) {
        this.location = location;
    }

    public BannersAdvertisingContentInfo withParticipants(String participants) {
        if (participants != null) {
            this.participants = new ArrayList<>();
            for (String address : participants.split(",")) {
                if (!address.trim().isEmpty()) {
                    this.participants.add(address.trim());
                }
            }
        }
        return this;
    }

    public BannersAdvertisingContentInfo withCategories(Collection<MailItemTransactionCategory> categories) {
        this.categories = categories;
        return this;
    }

    public BannersAdvertisingContentInfo withSender(String sender) {
        this.sender = sender;
        return this;
    }

    @Override
    public <T> T acceptVisitor(Visitor<T> visitor) {
        // A mail's banners are not sized by a mail list.
        return visitor.visitBanners(location, participants, categories, sender, (Advertising.MailListSize) null);
    }
}
