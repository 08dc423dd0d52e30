/*
 * Holds one comment's text and the full name of the user who wrote it as a serializable bean; both
 * fields stay null until set and are returned unchanged.
 */
package quavivo.ebily.models;

import java.io.Serializable;

public class CommentClass implements Serializable {
    String comment_text;
    String comment_user_fullname;

    public String getComment_text() {
        return comment_text;
    }

    public void setComment_text(String comment_text) {
        this.comment_text = comment_text;
    }

    public String getComment_user_fullname() {
        return comment_user_fullname;
    }

    public void setComment_user_fullname(String comment_user_fullname) {
        this.comment_user_fullname = comment_user_fullname;
    }
}
