package mailserver;

/**
 * Stands in for the ad server, which can't be had here and is not rebuilt: it has no ads. Asked
 * for the ads of a place ({@code place}), it keeps the place asked, in the order they came, and
 * answers 404: no ad for that place.
 */
class AdEndpoints {

    static void register(MailServer server) {
        server.plain("/ads", r -> {
            String place = r.required("place");
            server.getStore().adPlaces.add(place);
            throw new MailServer.Failure(404, "no ad for " + place);
        });
    }
}
