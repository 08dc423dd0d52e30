package quavivo.ebily.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The comments block of an offer's details: {"comments": [...]}.
 */
public class OfferCommentsClass implements Serializable {
    /**
     * Named as the JSON key it is read from; keep the two in step.
     */
    ArrayList<CommentClass> comments;

    public ArrayList<CommentClass> getComments() {
        return comments;
    }
}
