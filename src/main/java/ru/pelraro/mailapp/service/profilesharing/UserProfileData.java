/*
 * Maps one row of the user_profile_data table to six text fields of the profile and a generated
 * numeric key, using the ORMLite annotations on the private fields; no accessors appear here.
 */
package ru.pelraro.mailapp.service.profilesharing;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The user's profile as the server gave it, kept to share with other apps.
 */
@DatabaseTable(tableName = UserProfileData.TABLE_NAME)
public class UserProfileData {

    public static final String TABLE_NAME = "user_profile_data";

    /**
     * With generatedId the database assigns the key on insert, so an object built with the
     * six-argument constructor keeps id 0 until it is saved.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private long id;
    @DatabaseField(columnName = "first_name")
    private String firstName;
    @DatabaseField(columnName = "last_name")
    private String lastName;
    @DatabaseField(columnName = "nickname")
    private String nickname;
    @DatabaseField(columnName = "avatar_url")
    private String avatarUrl;
    @DatabaseField(columnName = "birthday")
    private String birthday;
    @DatabaseField(columnName = "gender")
    private String gender;

    /**
     * ORMLite needs a no-argument constructor to create the object when it reads a row.
     */
    public UserProfileData() {
    }

    public UserProfileData(String firstName, String lastName, String nickname, String avatarUrl, String birthday,
                           String gender) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.nickname = nickname;
        this.avatarUrl = avatarUrl;
        this.birthday = birthday;
        this.gender = gender;
    }
}
