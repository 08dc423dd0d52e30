/*
 * Lets a user edit an existing offer. The offer passed in the launching intent supplies only an
 * id; the full record is fetched from the server, and its fields, photos, video and map location
 * fill the form. Colour and age are chosen from list dialogs, and tapping the map opens a place
 * picker. Gallery and video pickers add local media, and storage permission is requested before
 * the image picker opens. Saving posts the form plus newly picked photos as Base64, and only after
 * that succeeds is a picked local video uploaded on a background thread. Existing server photos
 * and the server video are deleted at once through their own requests when their remove buttons
 * are tapped.
 */
package quavivo.ebily;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import quavivo.ebily.Utils.JsonUtils;
import quavivo.ebily.Utils.PrefsUtils;
import quavivo.ebily.Utils.Uploader;
import quavivo.ebily.models.OfferClass;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State lives in the fields below and is shared by the load, pick, delete and save paths; mOffer
 * is replaced by the server copy once loading succeeds.
 */
public class EditOfferActivity extends AppCompatActivity {

    RadioGroup rgOfferType;
    RadioButton rbSale, rbOrder;
    /**
     * Of these eight inputs, checkFields requires six, so type and quantity may stay blank.
     * txtColor and txtAge are filled by tapping them and choosing from a dialog.
     */
    EditText txtType, txtAge, txtTitle, txtColor, txtStrain, txtQuantitiy, txtPrice, txtInfo;

    /**
     * lImages holds one item view per photo: server photos are appended and local picks are
     * inserted at the front. lVideo gets a video item only while the pick button is hidden.
     */
    ImageButton ibtnPick, ibtnPickVideo;
    LinearLayout lImages, lVideo;

    Button btnSave;

    /**
     * Request codes 1, 2 and 3 (PLACE_PICKER_REQUEST, GALLERY_PICKER, REQUEST_TAKE_GALLERY_VIDEO)
     * must stay distinct, because onActivityResult tells the three pickers apart by them alone;
     * the permission request uses its own code, 1000.
     */
    private static final int REQUEST_TAKE_GALLERY_VIDEO = 3;

    private static final int PLACE_PICKER_REQUEST = 1;

    /**
     * Last place-picker result; its coordinates are copied into mLatLng only when the map exists.
     */
    private Place place;

    /**
     * Null until getMapAsync delivers the map; onActivityResult checks it before moving the
     * camera.
     */
    GoogleMap mMap;

    /**
     * Local file path of a newly picked video, or null. A non-null value after a successful save
     * triggers uploadVideo.
     */
    private String selectdVideoPath;

    Typeface font;

    /**
     * Starts as the serialized offer from the intent and is used only for its id in the load
     * request. A successful load replaces it with the parsed server copy, which setUpMap and the
     * save, delete and upload URLs then read.
     */
    OfferClass mOffer;

    /**
     * Location sent on save; while it is null, checkFields blocks saving. It is set by fillData
     * from the loaded offer, where a missing location arrives as (-1, -1), and by a place pick.
     */
    LatLng mLatLng;

    int mOfferID = -1;

    /**
     * Paths of locally picked images, appended in pick order and removed by value. Server photos
     * are never listed here.
     */
    ArrayList<String> images;

    /**
     * Decoded bitmaps of locally picked images, appended as their items are built and removed by
     * identity; createSaveRequest encodes exactly these as offer_photos.
     */
    ArrayList<Bitmap> imagesBm;

    /**
     * Result text from a successful save, kept so the video upload can show it once the upload
     * finishes.
     */
    private String msg;

    /**
     * Wires views and listeners, then starts the load; the form stays empty until the load
     * returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_offer);

        // Precondition: the launching intent must carry an OfferClass under "OFFER". Before the
        // server copy arrives, only its id is needed.
        mOffer = (OfferClass) getIntent().getExtras().getSerializable("OFFER");

        // The font file name comes from a string resource and is loaded from assets/fonts.
        font = Typeface.createFromAsset(getAssets(), "fonts/" + getString(R.string.font_name));
        rgOfferType = (RadioGroup) findViewById(R.id.offerTypeRadioGroup);
        rbSale = (RadioButton) findViewById(R.id.saleRadioButton);
        rbOrder = (RadioButton) findViewById(R.id.orderRadioButton);

        rbSale.setTypeface(font);
        rbOrder.setTypeface(font);

        txtTitle = (EditText) findViewById(R.id.titleEditText);
        txtType = (EditText) findViewById(R.id.typeEditText);
        txtAge = (EditText) findViewById(R.id.ageEditText);
        txtColor = (EditText) findViewById(R.id.colorEditText);
        txtStrain = (EditText) findViewById(R.id.strainEditText);
        txtQuantitiy = (EditText) findViewById(R.id.quantityEditText);
        txtPrice = (EditText) findViewById(R.id.priceEditText);
        txtInfo = (EditText) findViewById(R.id.infoEditText);

        txtColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen entry's text, not its index, is written into the field, so the saved
                // value is the displayed string.
                final String items[] = getResources().getStringArray(R.array.colors);
                AlertDialog alert = new AlertDialog.Builder(EditOfferActivity.this)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                txtColor.setText(items[which]);
                            }
                        })
                        .setTitle(getString(R.string.app_name))
                        .create();
                alert.show();
            }
        });

        txtAge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the colour picker, using the ages array.
                final String items[] = getResources().getStringArray(R.array.ages);
                AlertDialog alert = new AlertDialog.Builder(EditOfferActivity.this)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                txtAge.setText(items[which]);
                            }
                        })
                        .setTitle(getString(R.string.app_name))
                        .create();
                alert.show();
            }
        });

        ibtnPick = (ImageButton) findViewById(R.id.pickImageButton);
        ibtnPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickGalleryImage();
            }
        });
        lImages = (LinearLayout) findViewById(R.id.imagesLayout);
        // Both lists start empty on each creation and grow only from gallery picks, never from the
        // loaded offer.
        images = new ArrayList<>();
        imagesBm = new ArrayList<>();

        ibtnPickVideo = (ImageButton) findViewById(R.id.pickVideoButton);
        ibtnPickVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickVideo();
            }
        });
        lVideo = (LinearLayout) findViewById(R.id.videoLayout);

        btnSave = (Button) findViewById(R.id.saveButton);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The offer type sent is the text label of the checked radio button. Field and
                // location checks run first, so mLatLng is non-null when its coordinates are read.
                if (checkFields())
                    createSaveRequest(txtTitle.getText().toString(), ((RadioButton) findViewById(rgOfferType.getCheckedRadioButtonId())).getText().toString(), txtType.getText().toString(), txtAge.getText().toString(), txtColor.getText().toString(), txtStrain.getText().toString(), txtQuantitiy.getText().toString(), txtPrice.getText().toString(), txtInfo.getText().toString(), mLatLng.latitude, mLatLng.longitude, AppZone.mCurrentUser.getUser_id());
            }
        });

        // Loading starts at once. The form, photos, video item and map are filled only when it
        // succeeds, so until then the map has no click handler.
        createGetFragmentData();

    }

    /***
     * The Google Maps API needs to be setup before you can start using it.
     */
    private void setUpMapIfNeeded() {
        // Initialize a map if necessary
        if (mMap == null) {
            // Expects the layout to hold a SupportMapFragment with id map. The map arrives
            // asynchronously, so mMap stays null until the callback runs.
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mMap = googleMap;
                    if (mMap != null) {
                        setUpMap();
                    }
                }
            });
        }
    }

    /***
     * This should only be called once and when we are sure that {@link com.google.android.gms.maps.GoogleMap} is not null.
     */
    private void setUpMap() {

        // A value of -1 in either coordinate is the "no location" value set while loading, so in
        // that case neither a marker nor a camera move happens. Zoom 4 shows a wide region around
        // the point.
        if (mOffer.getOffer_lat() != -1 && mOffer.getOffer_lng() != -1){
            CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(mOffer.getOffer_lat(), mOffer.getOffer_lng()), 4);
            mMap.moveCamera(center);

            MarkerOptions markerOpt = new MarkerOptions().position(new LatLng(mOffer.getOffer_lat(), mOffer.getOffer_lng()));
            mMap.addMarker(markerOpt);
        }

        // The tapped point itself is ignored: any tap opens the place picker, and the location
        // comes from its result in onActivityResult.
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();

                try {
                    // If Play Services is missing or needs repair, the user is told.
                    startActivityForResult(builder.build(EditOfferActivity.this), PLACE_PICKER_REQUEST);
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                    Toast.makeText(EditOfferActivity.this, "خدمات جوجل غير متوفرة", Toast.LENGTH_SHORT).show();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                    Toast.makeText(EditOfferActivity.this, "خدمات جوجل غير متوفرة", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    private final static int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1000;
    private final static int GALLERY_PICKER = 2;

    private void pickGalleryImage() {
        // Without read permission, the permission is requested and the picker is not opened;
        // onRequestPermissionsResult calls this method again once access is granted.
        if ((ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        } else {
            // The result comes back to onActivityResult under GALLERY_PICKER.
            Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickPhoto.setType("image/*");
            startActivityForResult(pickPhoto, GALLERY_PICKER);
        }
    }

    private void pickVideo() {
        // Uses ACTION_GET_CONTENT through a chooser, with no permission check; getPath then
        // resolves the returned Uri to a file path.
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Video"), REQUEST_TAKE_GALLERY_VIDEO);
    }

    private View getImageItem(final String filePath) {

        // Inflated with attachToRoot false, so the caller decides where to insert the item.
        final View view = LayoutInflater.from(this).inflate(R.layout.offer_image_item, lImages, false);
        final ImageView img = (ImageView) view.findViewById(R.id.imageView);
        final Bitmap bm = BitmapFactory.decodeFile(filePath);
        img.setImageBitmap(bm);
        // The bitmap is kept in imagesBm as soon as the item is built, because the save request
        // encodes these bitmaps rather than rereading the files.
        imagesBm.add(bm);

        ImageButton ibtnRemove = (ImageButton) view.findViewById(R.id.removeImageButton);
        ibtnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal undoes all three additions: the view, the path and the bitmap.
                // remove(Object) drops the first equal path, so if one file is picked twice and
                // one copy is removed, one entry still remains.
                lImages.removeView(view);
                images.remove(filePath);
                imagesBm.remove(bm);
                Log.d(AppZone.TAG, "images : " + images.size() + " " + images.toString());
            }
        });

        return view;
    }

    /**
     * Builds an item for a photo already on the server. Unlike getImageItem, it adds nothing to
     * images or imagesBm, so the photo is not resent on save.
     */
    private View getImageItemFromUrl(final String url) {

        final View view = LayoutInflater.from(this).inflate(R.layout.offer_image_item, lImages, false);
        final ImageView img = (ImageView) view.findViewById(R.id.imageView);
        ImageLoader imageLoader = MyRequestQueue.getInstance(this).getImageLoader();
        // Volley's ImageLoader may call onResponse first with isImmediate true and a null bitmap
        // when the image is not cached, then again with the loaded bitmap; both calls set the
        // image. On error the item stays blank.
        imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                img.setImageBitmap(response.getBitmap());
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        ImageButton ibtnRemove = (ImageButton) view.findViewById(R.id.removeImageButton);
        ibtnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The substring keeps the slash: for a URL ending in "/photos/a.jpg", imgName is
                // "/a.jpg", and that is what gets appended to the delete URL.
                String imgName = url.substring(url.lastIndexOf("/"));
                if (imgName.length() > 0){
                    // The item stays on screen until the server confirms deletion;
                    // createRemoveImageRequest then removes it.
                    createRemoveImageRequest(imgName, view);
                }

            }
        });

        return view;
    }

    /**
     * Builds the item for a newly picked local video. Removing it affects only the screen and the
     * stored path; no server request is made.
     */
    private View getVideoItem(final String filePath) {

        final View view = LayoutInflater.from(this).inflate(R.layout.offer_image_item, lVideo, false);
        final ImageView img = (ImageView) view.findViewById(R.id.imageView);
        // The thumbnail is built from the local file path; the video itself is not loaded here.
        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
        img.setImageBitmap(thumb);

        ImageButton ibtnRemove = (ImageButton) view.findViewById(R.id.removeImageButton);
        ibtnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lVideo.removeView(view);
                // The pick button returns, and the stored path is cleared, only when exactly one
                // child remains in lVideo after the removal.
                if (lVideo.getChildCount() == 1) {
                    ibtnPickVideo.setVisibility(View.VISIBLE);
                    selectdVideoPath = null;
                }
            }
        });

        return view;
    }

    private View getVideoItemFromUrl(final String filePath) {

        final View view = LayoutInflater.from(this).inflate(R.layout.offer_image_item, lVideo, false);
        final ImageView img = (ImageView) view.findViewById(R.id.imageView);
        // A server video gets a fixed placeholder image instead of a thumbnail. Hiding the pick
        // button keeps the offer at one video until that video is deleted.
        img.setImageResource(R.drawable.video_bg);

        ibtnPickVideo.setVisibility(View.GONE);

        ImageButton ibtnRemove = (ImageButton) view.findViewById(R.id.removeImageButton);
        ibtnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion goes through the server by offer id; the view is removed only on
                // success.
                createRemoveVideoRequest(view);
            }
        });


        return view;
    }

    /**
     * Resolves a content Uri to a file path via the DATA column. Returns null when the query
     * returns no cursor, no DATA column (a document or cloud Uri) or no row.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Video.Media.DATA};
        // managedQuery ties the cursor to the activity's lifecycle, so it is not closed here.
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            if (column_index < 0 || !cursor.moveToFirst())
                return null;
            return cursor.getString(column_index);
        } else
            return null;
    }

    private boolean checkFields() {
        // Six fields must be non-empty, while type and quantity may be blank. Text is not trimmed,
        // so a field holding only spaces passes.
        if (txtTitle.getText().toString().isEmpty() || txtInfo.getText().toString().isEmpty() || txtAge.getText().toString().isEmpty() || txtColor.getText().toString().isEmpty() || txtStrain.getText().toString().isEmpty() || txtPrice.getText().toString().isEmpty()) {
            Toast.makeText(this, "أدخل جميع الحقول", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            // Location is checked only after all fields pass, so the user sees one message at a
            // time.
            if (mLatLng == null) {
                Toast.makeText(this, "اختر الموقع", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        return true;

    }

    /**
     * Fetches the offer by id and, on success, rebuilds mOffer from the result and fills the
     * screen.
     */
    public void createGetFragmentData() {
        // Both callbacks dismiss the dialog, so it stays up until the request ends either way.
        final ProgressDialog pd = ProgressDialog.show(this, getString(R.string.app_name), "جاري تحميل البيانات");
        String url = AppZone.BASE_URL + "api/Offer/OfferDetails?offer_id=" + mOffer.getOffer_id();
        Log.d("JEDAD", "url : " + url);
        JsonObjectRequest requet = new JsonObjectRequest(JsonObjectRequest.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pd.dismiss();
                Log.d("JEDAD", "response : " + response);
                try {
                    // A status other than success dismisses the dialog and leaves the form empty
                    // without a message. A missing status key throws and shows the load-failure
                    // toast.
                    if (response.getString("status").equalsIgnoreCase("success")) {
                        GsonBuilder builder = new GsonBuilder();
                        // Dates in the result are parsed with this pattern, to the second and with
                        // no zone.
                        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        Gson gson = builder.create();

                        // Gson fills every matching field first; photos and coordinates are then
                        // set again below from the raw JSON.
                        mOffer = gson.fromJson(response.getJSONObject("result").toString(), OfferClass.class);

                        if (JsonUtils.contains(response.getJSONObject("result"), "offer_photos")) {
                            JSONArray arr = response.getJSONObject("result").getJSONArray("offer_photos");
                            int len = arr.length();
                            ArrayList<String> mImages = new ArrayList<String>();
                            for (int i = 0; i < len; i++) {
                                // Each entry of offer_photos is itself an array whose first
                                // element is the photo URL; for [["u1"],["u2"]], mImages becomes
                                // [u1, u2].
                                String temp = arr.getJSONArray(i).getString(0);
                                mImages.add(temp);
                            }
                            mOffer.setOffer_images(mImages);
                        }

                        if (JsonUtils.contains(response.getJSONObject("result"), "offer_ltitude")) {
                            // The key is spelled "offer_ltitude" on the server side, in both load
                            // and save. A blank value becomes -1, which setUpMap treats as "no
                            // location"; a non-numeric value throws and aborts filling with a message.
                            mOffer.setOffer_lat(response.getJSONObject("result").getString("offer_ltitude").trim().isEmpty() ? -1 : response.getJSONObject("result").getDouble("offer_ltitude"));
                        }

                        // Longitude follows the same blank-to-minus-one rule as latitude.
                        if (JsonUtils.contains(response.getJSONObject("result"), "offer_longitude")) {
                            mOffer.setOffer_lng(response.getJSONObject("result").getString("offer_longitude").trim().isEmpty() ? -1 : response.getJSONObject("result").getDouble("offer_longitude"));
                        }

                        // Runs only after the photo and coordinate corrections, so fillData and
                        // setUpMap see the final values.
                        fillData();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(EditOfferActivity.this, "تعذر تحميل بيانات الإعلان", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                String body = null;
                // Only a response whose body is JSON holding error_description produces a message.
                // Errors with no networkResponse, such as timeouts or lost connections, just close
                // the dialog.
                if (error.networkResponse != null) {
                    if (error.networkResponse.data.length > 0) {
                        try {
                            body = new String(error.networkResponse.data, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        if (body != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(body);
                                if (JsonUtils.contains(jsonObject, "error_description")) {
                                    Log.d(AppZone.TAG, "Result: " + jsonObject.getString("error_description"));
                                    Toast.makeText(EditOfferActivity.this, jsonObject.getString("error_description"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The token is read from preferences each time Volley builds the headers, so the
                // request carries whatever token is stored at that moment.
                headers.put("Authorization", "Bearer " + PrefsUtils.getToken(EditOfferActivity.this));
                return headers;
            }
        };
        // The request is handed to MyRequestQueue's shared queue, and this method returns
        // immediately.
        MyRequestQueue.getInstance(this).addToRequestQueue(requet);
    }

    /**
     * Copies the loaded offer into the form, the item lists and the map.
     */
    private void fillData() {
        if (mOffer != null) {
            txtTitle.setText(mOffer.getOffer_title().trim());
            // Any type other than the sale label (compared trimmed and case-insensitively) checks
            // the order button.
            if (mOffer.getOffer_type().trim().equalsIgnoreCase("اعلان بيع"))
                rbSale.setChecked(true);
            else
                rbOrder.setChecked(true);

            txtType.setText(mOffer.getOffer_dates_type());
            txtColor.setText(mOffer.getOffer_color());
            txtStrain.setText(mOffer.getOffer_strain());
            txtQuantitiy.setText(mOffer.getOffer_quantity());
            txtPrice.setText(mOffer.getOffer_price());
            txtAge.setText(mOffer.getOffer_age());
            txtInfo.setText(mOffer.getOffer_details());

            // mLatLng is set unconditionally here, so checkFields' location test passes from now
            // on. An offer with no location is sent back as (-1, -1) unless the user picks a
            // place.
            mLatLng = new LatLng(mOffer.getOffer_lat(), mOffer.getOffer_lng());

            if (mOffer.getOffer_images() != null && mOffer.getOffer_images().size() > 0) {
                int len = mOffer.getOffer_images().size();
                for (int i = 0; i < len; i++) {
                    // Server photos are appended in server order; later local picks are inserted
                    // at index 0, ahead of them.
                    lImages.addView(getImageItemFromUrl(mOffer.getOffer_images().get(i)));
                }
            }

            // Only a value starting with "http" counts as an existing video; anything else leaves
            // the pick button visible.
            if (mOffer.getOffer_video() != null && mOffer.getOffer_video().startsWith("http")) {
                lVideo.addView(getVideoItemFromUrl(mOffer.getOffer_video()));
            }

            // Map setup comes last because setUpMap reads the coordinates just stored in mOffer.
            setUpMapIfNeeded();
        }
    }

    /**
     * The arguments come straight from the form in onCreate; offer_id comes from the loaded
     * mOffer.
     */
    public void createSaveRequest(String title, String offerType, String type, String age, String color, String strain, String quantity, String price, String info, double lat, double lng, String userID) {
        final ProgressDialog pd = ProgressDialog.show(this, getString(R.string.app_name), "جاري الحفظ");
        String url = AppZone.BASE_URL + "api/Offer/EditOffer";
        Log.d(AppZone.TAG, "URL : " + url);
        JSONObject params = new JSONObject();
        try {
            params.put("offer_id", mOffer.getOffer_id());
            params.put("offer_title", title);
            params.put("offer_type", offerType);
            params.put("offer_dates_type", type);
            params.put("offer_age", age);
            params.put("offer_color", color);
            params.put("offer_strain", strain);
            params.put("offer_quantity", quantity);
            params.put("offer_price", price);
            params.put("offer_details", info);
            // The key spelling matches the one read during loading.
            params.put("offer_ltitude", lat);
            params.put("offer_longitude", lng);
            params.put("offer_userId", userID);

            JSONArray photos = new JSONArray();

            // Only local picks are sent, each with photo_id equal to its index in imagesBm (for
            // two picks, 0 and 1). Server photos are left out and handled by their own delete
            // requests.
            if (imagesBm != null && imagesBm.size() > 0) {
                int len = imagesBm.size();
                for (int i = 0; i < len; i++) {
                    JSONObject temp = new JSONObject();
                    temp.put("photo_id", i);
                    // Each bitmap is JPEG-compressed at quality 100 and Base64-encoded by
                    // AddOfferActivity.encodeToBase64 before being logged and added.
                    String enc64 = AddOfferActivity.encodeToBase64(imagesBm.get(i), Bitmap.CompressFormat.JPEG, 100);
                    temp.put("photo_code", enc64);
                    Log.d(AppZone.TAG, "photo code " + i + " : " + enc64);
                    photos.put(temp);
                }
            }

            // An empty array is still sent when no images were picked.
            params.put("offer_photos", photos);

            Log.d(AppZone.TAG, "PARAMS : " + params.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pd.dismiss();
                Log.d(AppZone.TAG, "RESPONSE : " + response.toString());
                try {
                    // The video upload starts only after the offer save succeeds, and its URL uses
                    // the same offer id. Without a local video, the message is shown and the
                    // screen closes right away.
                    if (response.getString("status").equalsIgnoreCase("success")) {
                        msg = response.getString("result");
                        if (selectdVideoPath != null) {
                            uploadVideo();
                        } else {
                            Toast.makeText(EditOfferActivity.this, msg, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                String body = null;
                // Same error handling as the load request: a toast appears only for a JSON body
                // holding error_description.
                if (error.networkResponse != null) {
                    if (error.networkResponse.data.length > 0) {
                        try {
                            body = new String(error.networkResponse.data, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        if (body != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(body);
                                if (JsonUtils.contains(jsonObject, "error_description")) {
                                    Log.d(AppZone.TAG, "Result: " + jsonObject.getString("error_description"));
                                    Toast.makeText(EditOfferActivity.this, jsonObject.getString("error_description"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + PrefsUtils.getToken(EditOfferActivity.this));
                return headers;
            }
        };

        MyRequestQueue.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Deletes one server photo by file name; the list item is removed only when the server reports
     * success.
     */
    private void createRemoveImageRequest(String name, final View view) {
        final ProgressDialog pd = ProgressDialog.show(this, getString(R.string.app_name), "جاري حذف الصورة");
        // The name already starts with a slash, for example "/a.jpg", and is appended as is.
        String url = AppZone.BASE_URL + "api/Offer/DeletePhoto?image=" + name;
        Log.d("JEDAD", "url : " + url);
        JsonObjectRequest requet = new JsonObjectRequest(JsonObjectRequest.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pd.dismiss();
                Log.d("JEDAD", "response : " + response);
                try {
                    // On success only the view is removed; images and imagesBm never list server
                    // photos, so there is nothing else to update.
                    if (response.getString("status").equalsIgnoreCase("success")) {
                        lImages.removeView(view);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                String body = null;
                if (error.networkResponse != null) {
                    if (error.networkResponse.data.length > 0) {
                        try {
                            body = new String(error.networkResponse.data, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        if (body != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(body);
                                if (JsonUtils.contains(jsonObject, "error_description")) {
                                    Log.d(AppZone.TAG, "Result: " + jsonObject.getString("error_description"));
                                    Toast.makeText(EditOfferActivity.this, jsonObject.getString("error_description"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + PrefsUtils.getToken(EditOfferActivity.this));
                return headers;
            }
        };
        MyRequestQueue.getInstance(this).addToRequestQueue(requet);
    }

    /**
     * Deletes the offer's server video; the item is removed only when the server reports success.
     */
    private void createRemoveVideoRequest(final View view) {
        final ProgressDialog pd = ProgressDialog.show(this, getString(R.string.app_name), "جاري حذف الفيديو");
        // The server video is identified by offer id alone.
        String url = AppZone.BASE_URL + "api/Offer/DeleteVideo?offer_id=" + mOffer.getOffer_id();
        Log.d("JEDAD", "url : " + url);
        JsonObjectRequest requet = new JsonObjectRequest(JsonObjectRequest.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pd.dismiss();
                Log.d("JEDAD", "response : " + response);
                try {
                    if (response.getString("status").equalsIgnoreCase("success")) {
                        lVideo.removeView(view);
                        // Same one-child rule as for removing a local video item.
                        if (lVideo.getChildCount() == 1) {
                            ibtnPickVideo.setVisibility(View.VISIBLE);
                            selectdVideoPath = null;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                String body = null;
                if (error.networkResponse != null) {
                    if (error.networkResponse.data.length > 0) {
                        try {
                            body = new String(error.networkResponse.data, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        if (body != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(body);
                                if (JsonUtils.contains(jsonObject, "error_description")) {
                                    Log.d(AppZone.TAG, "Result: " + jsonObject.getString("error_description"));
                                    Toast.makeText(EditOfferActivity.this, jsonObject.getString("error_description"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + PrefsUtils.getToken(EditOfferActivity.this));
                return headers;
            }
        };
        MyRequestQueue.getInstance(this).addToRequestQueue(requet);
    }

    /**
     * Runs the upload on a background thread with a non-cancelable dialog. msg from the save
     * response is shown; a failed upload is told after it and the screen stays for another save.
     */
    private void uploadVideo() {

        // A local AsyncTask: onPreExecute and onPostExecute run on the main thread, around
        // doInBackground, which runs on a worker thread.
        class UploadVideo extends AsyncTask<Void, Void, String> {

            ProgressDialog uploading;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                uploading = ProgressDialog.show(EditOfferActivity.this, getString(R.string.app_name), "جاري رفع الفيديو", false, false);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                uploading.dismiss();
                // Uploader.succeeded judges the returned string. On failure the activity stays
                // open with selectdVideoPath still set, so another successful save starts the
                // upload again.
                boolean uploaded = Uploader.succeeded(s);
                Toast.makeText(EditOfferActivity.this, uploaded ? msg : msg + "\nلم يتم رفع الفيديو", Toast.LENGTH_SHORT).show();
                if (uploaded)
                    finish();
            }

            @Override
            protected String doInBackground(Void... params) {
                Uploader u = new Uploader();
                // selectdVideoPath is read on the worker thread when the task runs, and the URL
                // targets the offer just saved.
                return u.upLoad2Server(selectdVideoPath, AppZone.BASE_URL + "api/Offer/addvideo?offer_id=" + mOffer.getOffer_id());
            }
        }

        UploadVideo uv = new UploadVideo();
        uv.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed picker returns here without changing anything.
        if (resultCode == RESULT_OK) {
            //Return data of places selection
            if (requestCode == PLACE_PICKER_REQUEST) {
                /*This code receive the data of place selected by user*/
                place = PlacePicker.getPlace(this, data);

                // The picker is launched only from the map's click listener, so mMap is set by the
                // time this result arrives.
                if (mMap != null) {
                    // Zoom 4, as in setUpMap.
                    CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(place.getLatLng().latitude, place.getLatLng().longitude), 4);
                    mMap.moveCamera(center);

                    MarkerOptions markerOpt = new MarkerOptions().position(new LatLng(place.getLatLng().latitude, place.getLatLng().longitude));
                    // only the picked place is marked, as only it is saved
                    mMap.clear();
                    mMap.addMarker(markerOpt);

                    mLatLng = place.getLatLng();
                }


            } else if (requestCode == GALLERY_PICKER) {
                // A null Uri adds nothing. AppZone.getPath resolves the Uri, and the item goes to
                // index 0 so the newest pick is shown first, while images keeps pick order.
                if (data.getData() != null) {
                    String filePath = AppZone.getPath(this, data.getData());
                    images.add(filePath);
                    lImages.addView(getImageItem(filePath), 0);
                }
            } else if (requestCode == REQUEST_TAKE_GALLERY_VIDEO) {
                // The button is hidden only when the path can be resolved; otherwise no item is
                // added and the button stays for another pick.
                Uri selectedVideoUri = data.getData();
                selectdVideoPath = getPath(selectedVideoUri);
                if (selectdVideoPath != null) {
                    ibtnPickVideo.setVisibility(View.GONE);

                    Log.d(AppZone.TAG, "SELECTED VIDEO : " + selectdVideoPath);
                    // Inserted at index 0, ahead of any other child of lVideo.
                    lVideo.addView(getVideoItem(selectdVideoPath), 0);

                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // Only the first result is checked because only one permission is requested.
                // Denial does nothing, and the next tap asks again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickGalleryImage();
                }
            }
        }
    }

    /**
     * Public with a single View parameter, the signature an android:onClick layout attribute
     * needs; it acts like the system back action.
     */
    public void back(View v) {
        onBackPressed();
    }
}
