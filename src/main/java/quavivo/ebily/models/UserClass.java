package quavivo.ebily.models;

/**
 * The logged-in user as saved in the preferences (JSON read by Gson).
 */
public class UserClass {
    /**
     * Field names are the JSON keys; renaming one leaves it null or false when saved JSON is read.
     */
    String user_id;
    String user_fullname;
    String email;
    String phone;
    boolean verified;

    public String getUser_id() {
        return user_id;
    }

    public String getUser_fullname() {
        return user_fullname;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public boolean getVerified() {
        return verified;
    }
}
