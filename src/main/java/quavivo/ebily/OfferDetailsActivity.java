/*
 * Shows one offer's full details. onCreate takes an OfferClass passed under the "OFFER" extra,
 * binds the views and asks the server for the complete record with createGetFragmentData. The
 * Volley callback replaces mOffer with the parsed result and overwrites its photos and coordinates
 * from the raw JSON. fillData then writes the fields into the views and starts the image slider,
 * the video button and the map. The map is filled asynchronously through setUpMapIfNeeded and
 * setUpMap, which read the same mOffer. Signed-in users can post a comment with
 * createAddCommentRequest, which puts it at the top of the list once the server reports success.
 */
package quavivo.ebily;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Transformers.BaseTransformer;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import quavivo.ebily.Utils.JsonUtils;
import quavivo.ebily.Utils.PrefsUtils;
import quavivo.ebily.models.CommentClass;
import quavivo.ebily.models.OfferClass;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferDetailsActivity extends AppCompatActivity {

    /**
     * Holds the intent copy at first and is replaced by the server's parsed record; each later
     * callback reads whichever copy is current at that moment.
     */
    OfferClass mOffer;

    /**
     * Taken once from the intent copy, so the details URL and the add-comment URL both use this id
     * even after mOffer is replaced.
     */
    int offerID;

    /**
     * Display format for the offer date, separate from the yyyy-MM-dd'T'HH:mm:ss pattern Gson uses
     * to parse the server's dates.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

    TextView tvTitle;
    TextView tvOwner;
    TextView tvDate;
    TextView tvType;
    TextView tvDateType;
    TextView tvColor;
    TextView tvStrain;
    TextView tvAge;
    TextView tvQuantity;
    TextView tvPrice;
    TextView tvLocation;
    TextView tvInfo;
    TextView tvUserEmail;
    TextView tvUserPhone;
    TextView tvComWay;

    Button btnWrongInfo;
    ImageButton iBtnWrongInfo;

    EditText txtComment;
    LinearLayout lComments;
    CoordinatorLayout clAddComment;

    FloatingActionButton fabComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_offer_details);

        // The launching intent must carry an OfferClass under "OFFER"; with no extras or another
        // type stored there, this line throws and the screen cannot open.
        mOffer = (OfferClass) getIntent().getExtras().getSerializable("OFFER");

        offerID = mOffer.getOffer_id();

        tvTitle = (TextView)findViewById(R.id.titleTextView);
        tvOwner = (TextView)findViewById(R.id.ownerTextView);
        tvDate = (TextView)findViewById(R.id.dateTextView);
        tvType = (TextView)findViewById(R.id.typeTextView);
        tvDateType = (TextView)findViewById(R.id.dateTypeTextView);
        tvColor = (TextView)findViewById(R.id.statusTextView);
        tvStrain = (TextView)findViewById(R.id.rateTextView);
        tvAge = (TextView)findViewById(R.id.originTextView);
        tvLocation = (TextView)findViewById(R.id.locationTextView);
        tvInfo = (TextView)findViewById(R.id.infoTextView);
        tvQuantity = (TextView)findViewById(R.id.quantityTextView);
        tvPrice = (TextView)findViewById(R.id.priceTextView);
        tvUserEmail = (TextView)findViewById(R.id.emailTextView);
        tvUserPhone = (TextView)findViewById(R.id.phoneTextView);
        tvComWay = (TextView)findViewById(R.id.comWayTextView);

        txtComment = (EditText)findViewById(R.id.commentEditText);
        lComments = (LinearLayout)findViewById(R.id.commentsLayout);
        clAddComment = (CoordinatorLayout)findViewById(R.id.coordLayout);

        // The comment box is shown only when AppZone.mCurrentUser is set, and is hidden otherwise.
        clAddComment.setVisibility(AppZone.mCurrentUser == null ? View.GONE : View.VISIBLE);

        fabComment = (FloatingActionButton)findViewById(R.id.commentButton);
        fabComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty comment only shows a short toast and sends nothing to the server.
                if(txtComment.getText().toString().isEmpty()) {
                    Toast.makeText(OfferDetailsActivity.this, "أكتب تعليق", Toast.LENGTH_SHORT).show();
                } else {
                    createAddCommentRequest(txtComment.getText().toString());
                }
            }
        });

        iBtnWrongInfo = (ImageButton)findViewById(R.id.wrongInfoImageButton);
        iBtnWrongInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOffer != null) {
                    Intent i = new Intent(OfferDetailsActivity.this, WrongInfoActivity.class);
                    i.putExtra("OFFER", mOffer);
                    startActivity(i);
                }
            }
        });

        // Shows the date from the intent copy straight away, before the network reply arrives;
        // fillData sets it again from the fresh record.
        if(mOffer.getOffer_date() != null)
            tvDate.setText(sdf.format(mOffer.getOffer_date()));

        // Runs after every view is bound, because its response handler writes into those views.
        createGetFragmentData();
    }

    /**
     * Fetches the full offer by offerID with a GET request while a progress dialog blocks the
     * screen, and closes the dialog on both success and error. Only a reply whose status equals
     * "success", in any letter case, updates mOffer and the views; any other reply leaves the
     * intent data on screen.
     */
    public void createGetFragmentData() {
        final ProgressDialog pd = ProgressDialog.show(this, getString(R.string.app_name), "جاري تحميل البيانات");
        String url = AppZone.BASE_URL + "api/Offer/OfferDetails?offer_id=" + offerID;

        Log.d("JEDAD", "url : " + url);

        JsonObjectRequest requet = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pd.dismiss();

                Log.d("JEDAD", "response : " + response);

                try {
                    if(response.getString("status").equalsIgnoreCase("success")) {
                        GsonBuilder builder = new GsonBuilder();
                        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        Gson gson = builder.create();

                        // Gson fills the fields from the result object; the photo list and
                        // coordinates are then overwritten from the raw JSON below.
                        mOffer = gson.fromJson(response.getJSONObject("result").toString(), OfferClass.class);

                        // Each entry of offer_photos is itself an array whose first element is the
                        // image URL, so [["u1"],["u2"]] becomes the list u1, u2.
                        if(JsonUtils.contains(response.getJSONObject("result"), "offer_photos")) {
                            JSONArray arr = response.getJSONObject("result").getJSONArray("offer_photos");
                            int len = arr.length();

                            ArrayList<String> mImages = new ArrayList<>();

                            for(int i = 0; i < len; i++) {
                                String temp = arr.getJSONArray(i).getString(0);
                                mImages.add(temp);
                            }

                            mOffer.setOffer_images(mImages);
                        }

                        // A blank or whitespace-only value becomes -1, which setUpMap reads as no
                        // location; otherwise getDouble parses it, so "24.5" becomes 24.5, and a
                        // non-numeric value throws JSONException, which skips fillData.
                        if(JsonUtils.contains(response.getJSONObject("result"), "offer_ltitude")){
                            mOffer.setOffer_lat(response.getJSONObject("result").getString("offer_ltitude").trim().isEmpty() ? -1 : response.getJSONObject("result").getDouble("offer_ltitude"));
                        }

                        if(JsonUtils.contains(response.getJSONObject("result"), "offer_longitude")){
                            mOffer.setOffer_lng(response.getJSONObject("result").getString("offer_longitude").trim().isEmpty() ? -1 : response.getJSONObject("result").getDouble("offer_longitude"));
                        }

                        fillData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network and server errors only close the dialog; no message is shown.
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
            }
        });

        MyRequestQueue.getInstance(this).addToRequestQueue(requet);
    }

    /**
     * Copies the fields of mOffer into the views, then appends the comments in list order. The
     * slider starts only when at least one image exists, and the video button appears only for a
     * value starting with "http". The map is requested last. It is called once per successful
     * details reply.
     */
    private void fillData() {
        if(mOffer != null) {
            // Title and owner name must be non-null, because trim is called on them directly.
            tvTitle.setText(mOffer.getOffer_title().trim());
            tvOwner.setText(mOffer.getOffer_user_fullname().trim());
            tvType.setText(mOffer.getOffer_type());
            tvDateType.setText(mOffer.getOffer_dates_type());
            tvColor.setText(mOffer.getOffer_color());
            tvStrain.setText(mOffer.getOffer_strain());
            tvQuantity.setText(mOffer.getOffer_quantity());
            tvPrice.setText(mOffer.getOffer_price());
            tvAge.setText(mOffer.getOffer_age());
            tvInfo.setText(mOffer.getOffer_details());
            tvUserEmail.setText(mOffer.getOffer_user_email());
            tvUserPhone.setText(mOffer.getOffer_user_phone_number());
            tvComWay.setText(mOffer.getOffer_user_com_way());

            if(mOffer.getOffer_date() != null)
                tvDate.setText(sdf.format(mOffer.getOffer_date()));

            if(mOffer.getOffer_comments() != null && mOffer.getOffer_comments().getComments() != null){
                int len = mOffer.getOffer_comments().getComments().size();

                for(int i = 0; i < len; i++) {
                    lComments.addView(getCommentItem(mOffer.getOffer_comments().getComments().get(i)));
                }
            }

            if(mOffer.getOffer_images() != null && mOffer.getOffer_images().size() > 0) {
                initSlider();
            }

            // An offer with a video gets a button that plays it.
            if(mOffer.getOffer_video() != null && mOffer.getOffer_video().startsWith("http")) {
                Button btnVideo = (Button)findViewById(R.id.videoButton);
                btnVideo.setVisibility(View.VISIBLE);
                btnVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playVideo(mOffer.getOffer_video());
                    }
                });
            }

            setUpMapIfNeeded();
        }
    }

    /**
     * Inflates one comment row against lComments without attaching it, so the caller decides where
     * it goes: appended in fillData, or inserted first after a new comment is posted.
     */
    private View getCommentItem(CommentClass commentClass) {
        View v = LayoutInflater.from(this).inflate(R.layout.comment_item, lComments, false);

        TextView tvName = (TextView)v.findViewById(R.id.nameTextView);
        TextView tvComment = (TextView)v.findViewById(R.id.commentTextView);

        tvName.setText(commentClass.getComment_user_fullname());
        tvComment.setText(commentClass.getComment_text());

        return v;
    }

    /**
     * Stays null until initSlider runs, and initSlider runs only when the offer has images.
     */
    private SliderLayout mSlider;

    /**
     * Builds one slide per image URL. Each slide's key is its index as a string, such as "2", and
     * a tap turns that key back into a number with Integer.valueOf, so the full-screen viewer
     * opens on the tapped image with the whole URL list.
     */
    private void initSlider() {
        mSlider = (SliderLayout)findViewById(R.id.slider);
        HashMap<String,String> url_maps = new HashMap<>();

        for(int i = 0; i < mOffer.getOffer_images().size(); i++) {
            url_maps.put("" + i, mOffer.getOffer_images().get(i));
        }

        for(final String name : url_maps.keySet()) {
            TextSliderView textSliderView = new TextSliderView(this);
            textSliderView
                    .image(url_maps.get(name))
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop);

            textSliderView.bundle(new Bundle());
            textSliderView.getBundle()
                    .putString("extra",name);

            textSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                @Override
                public void onSliderClick(BaseSliderView slider) {
                    Intent i = new Intent(OfferDetailsActivity.this, ImageViewerPagerActivity.class);
                    i.putExtra("IMAGES_URLS", mOffer.getOffer_images());
                    i.putExtra("SELECTED", Integer.valueOf(name));
                    startActivity(i);
                }
            });

            mSlider.addSlider(textSliderView);
        }

        mSlider.setPresetTransformer(SliderLayout.Transformer.Default);
        mSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mSlider.setDuration(100000);

        // With exactly one image there is nothing to cycle, so auto-cycling stops and an empty
        // transformer removes the page animation.
        if(mOffer.getOffer_images().size() == 1) {
            mSlider.stopAutoCycle();
            mSlider.setPagerTransformer(false, new BaseTransformer() {
                @Override
                protected void onTransform(View view, float v) {

                }
            });
        }
    }

    @Override
    protected void onStop() {
        // Stops the slider timer while the screen is not visible; mSlider stays null when the
        // offer has no images.
        if(mSlider != null)
            mSlider.stopAutoCycle();

        super.onStop();
    }

    /**
     * Hands the video URL to an app the user picks from a chooser.
     */
    public void playVideo(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType("video/*");
        intent.setData(Uri.parse(url));
        startActivity(Intent.createChooser(intent, "Complete action using"));
    }

    /**
     * Assigned only in the getMapAsync callback, so it stays null until the map is ready.
     */
    private GoogleMap mMap;

    /**
     * The layout must contain a SupportMapFragment under R.id.map. Because this is called from
     * fillData, mOffer already holds the server record when the callback reaches setUpMap.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                    .getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            mMap = googleMap;

                            if(mMap != null) {
                                setUpMap();
                            }
                        }
                    });
        }
    }

    /**
     * Moves the camera to the offer's location and adds a marker there, if the offer has coordinates.
     * <p/>
     * This should only be called when we are sure that {@link #mMap} is not null.
     */
    private void setUpMap() {
        // -1 marks a coordinate the server left blank, and both coordinates must be present for
        // the map to move. Zoom level 4 shows a wide area around the marker.
        if(mOffer.getOffer_lat() != -1 && mOffer.getOffer_lng() != -1) {
            CameraUpdate position = CameraUpdateFactory.newLatLngZoom(new LatLng(mOffer.getOffer_lat(), mOffer.getOffer_lng()), 4);
            mMap.moveCamera(position);
            MarkerOptions options = new MarkerOptions().position(new LatLng(mOffer.getOffer_lat(), mOffer.getOffer_lng()));

            mMap.addMarker(options);
        }
    }

    /**
     * Posts str as {"comment_text": str} to the add-comment endpoint for offerID, with the saved
     * token in a Bearer Authorization header. When a reply arrives, the server's result text is
     * always shown in a toast. Only when the status is success is a row with the current user's
     * full name and str inserted at the top, without reloading the offer.
     */
    public void createAddCommentRequest(final String str) {
        String url = AppZone.BASE_URL + "api/Offer/AddCommentOffer?offer_id=" + offerID;
        Log.d(getClass().getSimpleName(), "URL : " + url);
        final ProgressDialog pd = ProgressDialog.show(this, getString(R.string.app_name), "جاري اضافة التعليق");

        JSONObject params = new JSONObject();

        try {
            params.put("comment_text", str);

            Log.d(getClass().getSimpleName(), "URL PARAMS : " + params.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pd.dismiss();
                Log.d(getClass().getSimpleName(), "Response : " + response.toString());

                try {
                    Toast.makeText(OfferDetailsActivity.this, response.getString("result"), Toast.LENGTH_SHORT).show();

                    if(response.getString("status").equalsIgnoreCase("success")) {
                        CommentClass comment = new CommentClass();
                        // Relies on AppZone.mCurrentUser still being set when the reply arrives.
                        comment.setComment_user_fullname(AppZone.mCurrentUser.getUser_fullname());
                        comment.setComment_text(str);

                        lComments.addView(getCommentItem(comment), 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                Log.d(getClass().getSimpleName(), "Error : " + error.toString());

                // An HTTP error body, decoded as UTF-8, may be a JSON object holding a result
                // message, which is then shown in a toast; with no body, or a body that is not
                // JSON, only the log line remains.
                String responseBody = null;
                if(error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        responseBody = new String(error.networkResponse.data, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                if(responseBody != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseBody);

                        if(JsonUtils.contains(jsonObject, "result")) {
                            Log.d("TAG", "Result: " + jsonObject.getString("result"));
                            Toast.makeText(OfferDetailsActivity.this, jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + PrefsUtils.getToken(OfferDetailsActivity.this));

                // Only the header names are logged so the token stays out of the log
                Log.d(" LOGIN ", " header: " + headers.keySet().toString());

                return headers;
            }
        };

        MyRequestQueue.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Has the single View parameter that a layout click handler needs, and acts like the system
     * back button.
     */
    public void back(View v) {
        onBackPressed();
    }
}
