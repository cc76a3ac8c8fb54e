/*
 * Fetches the account's user profile and copies its fields into an immutable UserInfo.
 * onPostExecuteRequest gets the JSON object from readJson and passes seven fields straight to the
 * UserInfo constructor; the getters only return them.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONObject;

import ru.pelraro.network.UrlPath;

/**
 * Loads what the server knows of the account's user: names, avatar, birthday, gender and whether
 * the user groups messages in meta threads.
 */
@UrlPath(segments = {"api", "v1", "user"})
public class GetUserInfoCommand extends AccountServerCommand<ServerCommandEmailParams, GetUserInfoCommand.UserInfo> {

    public GetUserInfoCommand(Context context, ServerCommandEmailParams params) {
        super(context, params);
    }

    @Override
    protected UserInfo onPostExecuteRequest(Response response) throws PostExecuteException {
        JSONObject json = readJson(response);
        // Every field is read with opt, so none is required: absent text fields become empty
        // strings and an absent meta_thread becomes false, so a partial answer still succeeds.
        return new UserInfo(json.optString("first_name"), json.optString("last_name"), json.optString("nickname"),
                json.optString("avatar"), json.optString("birthday"), json.optString("gender"),
                json.optBoolean("meta_thread"));
    }

    // All fields are final and set once in the constructor, so a UserInfo never changes after it
    // is built.
    public static class UserInfo {
        private final String firstName;
        private final String lastName;
        private final String nickname;
        private final String avatarUrl;
        private final String birthday;
        private final String gender;
        private final boolean metaThreadEnabled;

        public UserInfo(String firstName, String lastName, String nickname, String avatarUrl, String birthday,
                String gender, boolean metaThreadEnabled) {
            this.firstName = firstName;
            this.lastName = lastName;
            this.nickname = nickname;
            this.avatarUrl = avatarUrl;
            this.birthday = birthday;
            this.gender = gender;
            this.metaThreadEnabled = metaThreadEnabled;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getNickname() {
            return nickname;
        }

        /**
         * Returns the avatar field exactly as the server sent it; nothing here checks that it is a
         * URL.
         */
        public String getAvatarUrl() {
            return avatarUrl;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getGender() {
            return gender;
        }

        public boolean isMetaThreadEnabled() {
            return metaThreadEnabled;
        }
    }
}
