/*
 * Turns a JSON array of offers into OfferClass objects appended to the caller's list, using Gson
 * for most fields and org.json for the two coordinates. The contains helper is the
 * presence-and-non-null check used here and by the request error handlers.
 */
package quavivo.ebily.Utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import quavivo.ebily.models.OfferClass;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    public static void jsonToOffersArray(ArrayList<OfferClass> items, JSONArray arr){
        int len = arr.length();
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Gson gson = builder.create();
        for (int i = 0; i < len; i++){
            try {
                JSONObject temp = arr.getJSONObject(i);
                OfferClass offer = gson.fromJson(temp.toString(), OfferClass.class);
                // A coordinate key present with a blank string becomes -1; otherwise getDouble
                // parses it, and a non-numeric value throws, which skips this offer.
                if (JsonUtils.contains(temp, "offer_ltitude"))
                    offer.setOffer_lat(temp.getString("offer_ltitude").trim().isEmpty() ? -1 : temp.getDouble("offer_ltitude"));

                if (JsonUtils.contains(temp, "offer_longitude"))
                    offer.setOffer_lng(temp.getString("offer_longitude").trim().isEmpty() ? -1 : temp.getDouble("offer_longitude"));

                items.add(offer);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean contains(JSONObject jsonObject, String key) {
        return jsonObject != null && jsonObject.has(key) && !jsonObject.isNull(key);
    }
}
