/*
 * Lists offers as rows with an image, title, date, a label marking a hidden offer, and an edit
 * button. The edit button opens a menu whose first entry posts the hide request and whose second
 * opens EditOfferActivity with the offer. createHideOfferRequest sends that request with the
 * stored token. On success it flips the row's label and the status of matching offers in the
 * shared list, so the label, the status and the menu's wording stay in step.
 */
package quavivo.ebily.adapters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import quavivo.ebily.AppZone;
import quavivo.ebily.EditOfferActivity;
import quavivo.ebily.MyRequestQueue;
import quavivo.ebily.R;
import quavivo.ebily.Utils.JsonUtils;
import quavivo.ebily.Utils.PrefsUtils;
import quavivo.ebily.models.OfferClass;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOffersAdapter extends ArrayAdapter<OfferClass> {
    public static int adapterLayout = R.layout.my_offers_list_item;
    Context mContext;
    ArrayList<OfferClass> items;
    /**
     * Locale.US keeps the formatted date from following the device locale.
     */
    SimpleDateFormat sdf;

    public MyOffersAdapter(Context context, ArrayList<OfferClass> objects) {
        super(context, adapterLayout, objects);
        mContext = context;
        items = objects;
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Rows are recycled: a new row looks its views up once and stores them as the tag, and a
        // reused row takes them back from the tag, so every field below must be set again for the
        // current item.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(adapterLayout, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.img = (ImageView) convertView.findViewById(R.id.imageView);
            viewHolder.ibtnEdit = (ImageButton) convertView.findViewById(R.id.editImageButton);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.titleTextView);
            viewHolder.tvDate = (TextView) convertView.findViewById(R.id.dateTextView);
            viewHolder.tvHide = (TextView)convertView.findViewById(R.id.hideTextView);
            viewHolder.tvPrice = (TextView)convertView.findViewById(R.id.priceTextView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final OfferClass item = items.get(position);
        // The title must not be null, since trim() is called on it.
        viewHolder.tvTitle.setText(item.getOffer_title().trim());
        viewHolder.tvPrice = (TextView)convertView.findViewById(R.id.priceTextView);
        // A missing date blanks the field, so a recycled row doesn't keep the previous offer's
        // date.
        if (item.getOffer_date() != null)
            viewHolder.tvDate.setText(sdf.format(item.getOffer_date()));
        else
            viewHolder.tvDate.setText("");
        // A recycled row drops the image request of the offer it showed before, so a late answer
        // can't put that offer's image here.
        if (viewHolder.imageRequest != null)
            viewHolder.imageRequest.cancelRequest();
        // Volley's ImageLoader calls onResponse at once, with a null bitmap when the image isn't
        // cached, which clears the old picture; a second call delivers the loaded bitmap. A failed
        // load leaves the view empty.
        viewHolder.imageRequest = MyRequestQueue.getInstance(mContext).getImageLoader().get(item.getOffer_image(), new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                viewHolder.img.setImageBitmap(response.getBitmap());
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // Status true means the offer is shown, so the hidden label is gone; status false shows
        // the label.
        viewHolder.tvHide.setVisibility((item.isOffer_status()) ? View.GONE : View.VISIBLE);

        viewHolder.ibtnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first entry's text depends on status: which 0 hides or shows, 1 edits,
                // and any other entry does nothing.
                String[] actions = mContext.getResources().getStringArray(R.array.actions);
                if (item.isOffer_status()){
                    actions[0] = "اخفاء الإعلان";
                }else {
                    actions[0] = "اظهار الإعلان";
                }
                AlertDialog alert = new AlertDialog.Builder(mContext)
                        .setItems(actions, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = null;
                                switch (which){
                                    case 0:
                                        //hide offer
                                        createHideOfferRequest(viewHolder.tvHide, item.getOffer_id());
                                        break;

                                    case 1:
                                        //edit offer
                                        i = new Intent(mContext, EditOfferActivity.class);
                                        // The offer travels as an Intent extra under "OFFER", the
                                        // same key WrongInfoActivity reads back.
                                        i.putExtra("OFFER", item);
                                        mContext.startActivity(i);
                                        break;
                                }
                            }
                        }).setTitle(mContext.getString(R.string.app_name)).create();
                alert.show();
            }
        });


        return convertView;
    }


    /**
     * The same request is sent whether the menu read hide or show; tv is the row's hidden label
     * and serves as the record of the new state.
     */
    public void createHideOfferRequest(final TextView tv, int offerID){
        String url = AppZone.BASE_URL + "api/Offer/HideOffer?offer_id=" + offerID;
        Log.d(getClass().getSimpleName(), "URL : " + url);
        final ProgressDialog pd = ProgressDialog.show(mContext, mContext.getString(R.string.app_name), "جاري اخفاء الإعلان");

        // The POST carries no body, since the offer id is in the query string.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pd.dismiss();

                Log.d(getClass().getSimpleName(), "Response : " + response.toString());
                try {
                    Toast.makeText(mContext, response.getString("result"), Toast.LENGTH_SHORT).show();
                    // Worked case: an offer with status false has its label visible; after success
                    // the label becomes GONE and every list entry with that id gets status true,
                    // so the next menu offers to hide it. This runs only when the reply has
                    // "result", because getString throws first otherwise.
                    tv.setVisibility((tv.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
                    // the offer's status follows its label, so its menu offers the other action next
                    for (OfferClass offer : items)
                        if (offer.getOffer_id() == offerID) offer.setOffer_status(tv.getVisibility() != View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(getClass().getSimpleName(), "Error : " + error.toString());

                pd.dismiss();
                String responseBody = null;
                try {
                    // no network response on timeouts or connection failures
                    if (error.networkResponse != null)
                        responseBody = new String( error.networkResponse.data, "utf-8" );
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Only a reply whose JSON body holds a non-null "result" produces a toast; any
                // other failure ends with a log line.
                if (responseBody != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseBody);
                        if (JsonUtils.contains(jsonObject, "result")) {
                            Log.d("TAG", "Result: " + jsonObject.getString("result"));
                            Toast.makeText(mContext, jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The bearer token comes from PrefsUtils, and only the header names are logged.
                headers.put("Authorization", "Bearer " + PrefsUtils.getToken(mContext));
                Log.d(" LOGIN ", " header: " + headers.keySet());

                return headers;
            }
        };
        MyRequestQueue.getInstance(mContext).addToRequestQueue(request);
    }

    /**
     * Holds a row's views and its pending image container, so getView can cancel that request when
     * the row is reused.
     */
    class ViewHolder {
        ImageView img;
        ImageButton ibtnEdit;
        ImageLoader.ImageContainer imageRequest;
        TextView tvTitle, tvOwner, tvDate, tvPrice, tvHide;
    }
}
