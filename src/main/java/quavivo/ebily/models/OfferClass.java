/*
 * Holds one offer as a serializable bean: its id, title, images and video, the posting user's name
 * and contact fields, several descriptive text fields, price and quantity as text, a date, a
 * status flag, coordinates and a comments holder. Each getter returns its field as stored and each
 * setter replaces it without checks or copying, so fields can be filled in any order and unset
 * ones keep their defaults.
 */
package quavivo.ebily.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class shape; adding,
 * removing or retyping a field changes it, and offers serialized before such a change fail to read
 * back.
 */
public class OfferClass implements Serializable {

    /**
     * Fields are package-private, so classes in this package can read or write them directly and
     * bypass the accessors.
     */
    int offer_id;
    String offer_title;
    String offer_image;
    String offer_user_fullname;
    String offer_color;
    String offer_age;
    String offer_strain;
    /**
     * Date is mutable and the accessors pass the same instance in and out, so a caller that
     * changes it later also changes this offer's date.
     */
    Date offer_date;
    String offer_user_phone_number;
    String offer_user_email;
    String offer_user_com_way;
    String offer_type ;
    String offer_dates_type;
    String offer_dates_origin ;
    String offer_dates_category ;
    String offer_quality;
    /**
     * Quantity, like offer_price, is kept as a string, so nothing here checks that it is numeric
     * or within any range; any parsing is left to the caller.
     */
    String offer_quantity ;
    String offer_details ;
    /**
     * Serializing an offer also serializes this object, which works only if OfferCommentsClass is
     * itself serializable or the field is null.
     */
    OfferCommentsClass offer_comments ;
    boolean offer_status;
    /**
     * Independent of offer_image: setting one never updates the other, and this list stays null
     * until setOffer_images is called.
     */
    ArrayList<String>offer_images;
    String offer_price;
    /**
     * Coordinates default to 0.0, which cannot be told apart from a real point at latitude and
     * longitude zero.
     */
    double offer_lat;
    double offer_lng;
    String offer_video;

    /**
     * Leaves every field at its default: null for references, 0 for offer_id, 0.0 for the
     * coordinates and false for offer_status.
     */
    public OfferClass() {
    }

    public int getOffer_id() {
        return offer_id;
    }

    public void setOffer_id(int offer_id) {
        this.offer_id = offer_id;
    }

    public String getOffer_title() {
        return offer_title;
    }

    public void setOffer_title(String offer_title) {
        this.offer_title = offer_title;
    }

    public String getOffer_image() {
        return offer_image;
    }

    public void setOffer_image(String offer_image) {
        this.offer_image = offer_image;
    }

    public String getOffer_user_fullname() {
        return offer_user_fullname;
    }

    public void setOffer_user_fullname(String offer_user_fullname) {
        this.offer_user_fullname = offer_user_fullname;
    }

    public String getOffer_color() {
        return offer_color;
    }

    public void setOffer_color(String offer_color) {
        this.offer_color = offer_color;
    }

    public String getOffer_age() {
        return offer_age;
    }

    public void setOffer_age(String offer_age) {
        this.offer_age = offer_age;
    }

    public String getOffer_strain() {
        return offer_strain;
    }

    public void setOffer_strain(String offer_strain) {
        this.offer_strain = offer_strain;
    }

    public Date getOffer_date() {
        return offer_date;
    }

    public void setOffer_date(Date offer_date) {
        this.offer_date = offer_date;
    }

    public String getOffer_user_phone_number() {
        return offer_user_phone_number;
    }

    public void setOffer_user_phone_number(String offer_user_phone_number) {
        this.offer_user_phone_number = offer_user_phone_number;
    }

    public String getOffer_user_email() {
        return offer_user_email;
    }

    public void setOffer_user_email(String offer_user_email) {
        this.offer_user_email = offer_user_email;
    }

    public String getOffer_user_com_way() {
        return offer_user_com_way;
    }

    public void setOffer_user_com_way(String offer_user_com_way) {
        this.offer_user_com_way = offer_user_com_way;
    }

    public String getOffer_type() {
        return offer_type;
    }

    public void setOffer_type(String offer_type) {
        this.offer_type = offer_type;
    }

    public String getOffer_dates_type() {
        return offer_dates_type;
    }

    public void setOffer_dates_type(String offer_dates_type) {
        this.offer_dates_type = offer_dates_type;
    }

    public String getOffer_dates_origin() {
        return offer_dates_origin;
    }

    public void setOffer_dates_origin(String offer_dates_origin) {
        this.offer_dates_origin = offer_dates_origin;
    }

    public String getOffer_dates_category() {
        return offer_dates_category;
    }

    public void setOffer_dates_category(String offer_dates_category) {
        this.offer_dates_category = offer_dates_category;
    }

    public String getOffer_quality() {
        return offer_quality;
    }

    public void setOffer_quality(String offer_quality) {
        this.offer_quality = offer_quality;
    }

    public String getOffer_quantity() {
        return offer_quantity;
    }

    public void setOffer_quantity(String offer_quantity) {
        this.offer_quantity = offer_quantity;
    }

    public String getOffer_details() {
        return offer_details;
    }

    public void setOffer_details(String offer_details) {
        this.offer_details = offer_details;
    }

    public OfferCommentsClass getOffer_comments() {
        return offer_comments;
    }

    public void setOffer_comments(OfferCommentsClass offer_comments) {
        this.offer_comments = offer_comments;
    }

    public boolean isOffer_status() {
        return offer_status;
    }

    public void setOffer_status(boolean offer_status) {
        this.offer_status = offer_status;
    }

    public ArrayList<String> getOffer_images() {
        return offer_images;
    }

    /**
     * Stores the caller's list itself, so later additions or removals on that list show up in this
     * offer and in what getOffer_images returns.
     */
    public void setOffer_images(ArrayList<String> offer_images) {
        this.offer_images = offer_images;
    }

    public String getOffer_price() {
        return offer_price;
    }

    public void setOffer_price(String offer_price) {
        this.offer_price = offer_price;
    }

    public double getOffer_lat() {
        return offer_lat;
    }

    public void setOffer_lat(double offer_lat) {
        this.offer_lat = offer_lat;
    }

    public double getOffer_lng() {
        return offer_lng;
    }

    public void setOffer_lng(double offer_lng) {
        this.offer_lng = offer_lng;
    }

    public String getOffer_video() {
        return offer_video;
    }

    public void setOffer_video(String offer_video) {
        this.offer_video = offer_video;
    }
}
