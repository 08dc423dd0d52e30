/*
 * Collects a new offer's fields, a map location, gallery images and at most one video, then posts
 * the offer and, when the server returns an offer id, uploads the video in a second request.
 * onCreate wires the fields, pickers and add button and starts the map. A map tap opens the place
 * picker, and onActivityResult routes each picker's result by request code into mLatLng, the
 * images and imagesBm lists, or selectdVideoPath. The add button runs checkFields, then a
 * confirmation dialog, then createAddRequest, which sends every bitmap in imagesBm as Base64 JPEG.
 * Its success callback stores msg and mOfferID, which uploadVideo reads, so the video is only
 * uploaded after the offer request has succeeded.
 */
package quavivo.ebily;

import android.Manifest;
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
import android.util.Base64;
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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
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

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import quavivo.ebily.Utils.JsonUtils;
import quavivo.ebily.Utils.PrefsUtils;
import quavivo.ebily.Utils.Uploader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddOfferActivity extends AppCompatActivity {

    /**
     * Request codes for startActivityForResult; each picker has its own value so onActivityResult
     * can send its result to the matching branch.
     */
    private static final int PLACE_PICKER_REQUEST = 1;
    private static final int GALLERY_PICKER = 2;
    private static final int REQUEST_TAKE_GALLERY_VIDEO = 3;

    /**
     * Matched only in onRequestPermissionsResult, which runs the gallery pick again once read
     * access is granted.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1000;

    Typeface font;
    GoogleMap mMap;
    RadioGroup rgOfferType;
    RadioButton rbSale, rbOrder;
    /**
     * Only title, info, age, color, strain and price are required by checkFields; type and
     * quantity may be sent empty.
     */
    EditText txtTitle, txtType, txtAge, txtColor, txtStrain, txtQuantitiy, txtPrice, txtInfo;
    ImageButton ibtnPick, ibtnPickVideo;

    LinearLayout lImages, lVideo;
    /**
     * File paths of picked gallery images; the bitmaps in imagesBm, not these paths, are what
     * createAddRequest sends, and each row's remove button takes entries out of both lists.
     */
    ArrayList<String> images;
    ArrayList<Bitmap> imagesBm;

    Button btnAdd;

    /**
     * -1 means no offer id has been received; the add response sets it, and uploadVideo is only
     * started when it is no longer -1.
     */
    int mOfferID = -1;
    /**
     * Absolute path of the chosen video, or null when none is chosen; set from the video picker
     * result and reset when the video row is removed.
     */
    private String selectdVideoPath;

    /**
     * Result text of the add response, kept so it can be shown after the video upload finishes.
     */
    String msg;
    /**
     * Stays null until a place picker result arrives while the map is ready; checkFields refuses
     * to submit while it is null.
     */
    LatLng mLatLng;

    private Place place;


    /**
     * Binds every view and listener, then requests the map; nothing is sent until the add button's
     * dialog is confirmed.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_offer);

        // The font file name comes from a string resource and is loaded from the assets fonts
        // folder; only the two radio buttons use it.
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
        // Color and age open a list dialog instead of taking free text, so their values are always
        // entries of the colors and ages string arrays.
        txtColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] items = getResources().getStringArray(R.array.colors);
                AlertDialog alert = new AlertDialog.Builder(AddOfferActivity.this)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // items is final so the inner listener can index it with the
                                // tapped position.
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

                final String[] items = getResources().getStringArray(R.array.ages);
                AlertDialog alert = new AlertDialog.Builder(AddOfferActivity.this)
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


        // The pick goes through pickGalleryImage, which may first ask for storage permission.
        ibtnPick = (ImageButton) findViewById(R.id.pickImageButton);
        ibtnPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pickGalleryImage();

            }

        });

        lImages = (LinearLayout) findViewById(R.id.imagesLayout);

        // Both lists must exist before any picker result can arrive in onActivityResult.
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


        // Only a form that passes checkFields shows the confirmation dialog, and the request is
        // only sent from its positive button.
        btnAdd = (Button) findViewById(R.id.addButton);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkFields()) {

                    AlertDialog alert = new AlertDialog.Builder(AddOfferActivity.this)
                            .setMessage("أتعهد أنا المعلن أن أقوم بدفع العمولة خلال أقل من 10 أيام من تاريخ استلام كامل سعر السلعة.")
                            .setPositiveButton("نعم", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The offer type sent is the label text of the checked radio
                                    // button; mLatLng is non-null here because checkFields has
                                    // passed, and the user id comes from the shared current user.
                                    createAddRequest(txtTitle.getText().toString(),
                                            ((RadioButton) findViewById(rgOfferType.getCheckedRadioButtonId())).getText().toString(),
                                            txtType.getText().toString(),
                                            txtAge.getText().toString(),
                                            txtColor.getText().toString(),
                                            txtStrain.getText().toString(),
                                            txtQuantitiy.getText().toString(),
                                            txtPrice.getText().toString(),
                                            txtInfo.getText().toString(),
                                            mLatLng.latitude,
                                            mLatLng.longitude,
                                            AppZone.mCurrentUser.getUser_id());

                                }
                            })
                            .setNegativeButton("لا", new DialogInterface.OnClickListener() {
                                // The negative button only closes the dialog; nothing is sent and
                                // the form keeps its values.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setTitle(getString(R.string.app_name))
                            .create();
                    alert.show();
                }
            }
        });


        // The map arrives asynchronously; until onMapReady runs, mMap is null, map taps do
        // nothing, and a place result would not set mLatLng.
        setUpMapIfNeeded();

    }

    /**
     * Asks the map fragment for its map only while mMap is null; the click handler is installed
     * once the map is delivered.
     */
    private void setUpMapIfNeeded() {
        if (mMap == null) {
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                    .getMapAsync(new OnMapReadyCallback() {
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

    /**
     * Any tap on the map opens the place picker; the tapped coordinates are ignored, and the
     * location comes only from the PLACE_PICKER_REQUEST result.
     */
    private void setUpMap() {

        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {

                PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                try {
                    startActivityForResult(builder.build(AddOfferActivity.this), PLACE_PICKER_REQUEST);

                } catch (GooglePlayServicesRepairableException e) {
                    // Both Play services failures end the same way: no picker opens, a toast is
                    // shown and no location is set.
                    e.printStackTrace();
                    Toast.makeText(AddOfferActivity.this, "خدمات جوجل غير متوفرة", Toast.LENGTH_SHORT).show();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                    Toast.makeText(AddOfferActivity.this, "خدمات جوجل غير متوفرة", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    /**
     * Without read permission this only requests it and returns; onRequestPermissionsResult calls
     * this method again after a grant, and that call takes the else branch.
     */
    private void pickGalleryImage() {

        if (ContextCompat.checkSelfPermission(AddOfferActivity.this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)

            ActivityCompat.requestPermissions(AddOfferActivity.this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        else {

            // Picks from the external images collection, limited to image types; the result
            // returns with GALLERY_PICKER.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, GALLERY_PICKER);
        }


    }


    /**
     * Offers a chooser over ACTION_GET_CONTENT for any video type; the returned content URI is
     * turned into a path by getPath.
     */
    private void pickVideo() {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Video"), REQUEST_TAKE_GALLERY_VIDEO);
    }


    /**
     * Builds a removable row for a picked image file and adds its bitmap to imagesBm so it is
     * sent; the remove button drops the view, this path from images and this bitmap object from
     * imagesBm.
     */
    private View getImageItem(String filePath) {

        final View view = LayoutInflater.from(AddOfferActivity.this).inflate(R.layout.offer_image_item, lImages, false);


        ImageView img = (ImageView) view.findViewById(R.id.imageView);

        // The full-size file is decoded, and this same bitmap is later compressed and sent.
        final Bitmap bm = BitmapFactory.decodeFile(filePath);

        img.setImageBitmap(bm);
        imagesBm.add(bm);

        ImageButton ibtnRemove = (ImageButton) view.findViewById(R.id.removeImageButton);
        ibtnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lImages.removeView(view);
                images.remove(filePath);
                imagesBm.remove(bm);

                Log.d(AppZone.TAG, "images : " + images.size() + " " + images.toString());
            }
        });
        return view;
    }


    /**
     * Same row for a bitmap already in memory; only imagesBm is updated, as there is no file path
     * to track.
     */
    private View getImageItem(final Bitmap bm) {

        final View view = LayoutInflater.from(AddOfferActivity.this).inflate(R.layout.offer_image_item, lImages, false);
        ImageView img = (ImageView) view.findViewById(R.id.imageView);


        img.setImageBitmap(bm);
        imagesBm.add(bm);

        ImageButton ibtnRemove = (ImageButton) view.findViewById(R.id.removeImageButton);
        ibtnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lImages.removeView(view);
                imagesBm.remove(bm);

            }
        });
        return view;
    }

    /**
     * Builds the video row from a thumbnail of the file; removing it shows the pick button again
     * and clears the path once only that button is left in the layout.
     */
    private View getVideoItem(String filePath) {

        final View view = LayoutInflater.from(AddOfferActivity.this).inflate(R.layout.offer_image_item, lVideo, false);
        ImageView img = (ImageView) view.findViewById(R.id.imageView);

        // MINI_KIND asks for a small thumbnail; ThumbnailUtils returns null when no frame can be
        // read, and the row then shows no picture.
        final Bitmap thumb = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);

        img.setImageBitmap(thumb);

        ImageButton ibtnRemove = (ImageButton) view.findViewById(R.id.removeImageButton);
        ibtnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lVideo.removeView(view);
                // only the pick button is left in the layout
                if (lVideo.getChildCount() == 1) {
                    ibtnPickVideo.setVisibility(View.VISIBLE);
                    selectdVideoPath = null;
                }

            }
        });
        return view;
    }


    /**
     * Looks up the file path of a content URI through the provider's DATA column; managedQuery
     * ties the cursor to the activity's lifecycle, and a null cursor gives a null path.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Video.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor != null) {
            // The projection uses the Video constant and this lookup the Images one; both are the
            // shared media DATA column, so the index matches.
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // Only the first row is read; a provider without a DATA column (a document or cloud
            // Uri) or without a row gives no path.
            if (column_index < 0 || !cursor.moveToFirst())
                return null;
            return cursor.getString(column_index);
        } else
            return null;
    }


    /**
     * Returns true only when the six required fields are non-empty and a location is set;
     * otherwise it shows a single toast, checking the fields before the location.
     */
    private boolean checkFields() {

        boolean res = false;

        if (txtTitle.getText().toString().isEmpty() ||
                txtInfo.getText().toString().isEmpty() ||
                txtAge.getText().toString().isEmpty() ||
                txtColor.getText().toString().isEmpty() ||
                txtStrain.getText().toString().isEmpty() ||
                txtPrice.getText().toString().isEmpty())

            Toast.makeText(AddOfferActivity.this, "أدخل جميع الحقول", Toast.LENGTH_SHORT).show();
        else if (mLatLng == null)
            Toast.makeText(AddOfferActivity.this, "اختار الموقع", Toast.LENGTH_SHORT).show();
        else
            res = true;


        return res;
    }


    /**
     * Builds the JSON body, shows a progress dialog and queues an authorized POST; the Volley
     * listeners then end the flow on the main thread.
     */
    public void createAddRequest(final String title,
                                 final String offerType,
                                 final String type,
                                 final String age,
                                 final String color,
                                 final String strain,
                                 final String quantity,
                                 final String price,
                                 final String info,
                                 final double lat,
                                 final double lng,
                                 final String userID) {

        // Dismissed at the start of both the success and the error listener, so it stays up
        // exactly while the request is pending.
        final ProgressDialog pd = ProgressDialog.show(AddOfferActivity.this,
                getString(R.string.app_name),
                "جاري الإضافة");

        String url = AppZone.BASE_URL + "api/Offer/AddOffer";

        Log.d(AppZone.TAG, "URL : " + url);


        JSONObject params = new JSONObject();
        try {
            // Keys are the server's field names; lat and lng go in as numbers and every other
            // value as the raw field text.
            params.put("offer_title", title);
            params.put("offer_type", offerType);
            params.put("offer_dates_type", type);
            params.put("offer_age", age);
            params.put("offer_color", color);
            params.put("offer_strain", strain);
            params.put("offer_quantity", quantity);
            params.put("offer_price", price);
            params.put("offer_details", info);
            params.put("offer_ltitude", lat);
            params.put("offer_longitude", lng);
            params.put("offer_userId", userID);

            JSONArray photos = new JSONArray();


            // Each bitmap becomes one object whose photo_id is its list index, in pick order:
            // picking A then B sends A as 0 and B as 1, while the layout shows B first because
            // each row is inserted at position 0.
            if (imagesBm != null && imagesBm.size() > 0) {
                String enc64;
                JSONObject temp;
                int len = imagesBm.size();

                for (int i = 0; i < len; i++) {
                    temp = new JSONObject();
                    temp.put("photo_id", i);

                    // Quality 100 keeps the JPEG large, and the payload grows with each picture;
                    // the Base64 text has no line breaks inside the JSON value.
                    enc64 = encodeToBase64(imagesBm.get(i), Bitmap.CompressFormat.JPEG, 100);

                    temp.put("photo_code", enc64);
                    Log.d(AppZone.TAG, "photo code " + i + " : " + enc64);
                    photos.put(temp);
                }
            }
            // An empty array is sent when no image is picked.
            params.put("offer_photos", photos);


            Log.d(AppZone.TAG, "PARAMS : " + params.toString());


        } catch (JSONException e) {
            // If building the JSON fails, the request is still sent with the keys put before the
            // failure.
            e.printStackTrace();
        }


        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url,
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        pd.dismiss();
                        Log.d(AppZone.TAG, "RESPONSE : " + response.toString());

                        try {

                            // Only a status equal to success, in any letter case, is acted on; any
                            // other status closes the dialog and leaves the activity open with
                            // nothing shown.
                            String status = response.getString("status");
                            if (status.equalsIgnoreCase("success")) {


                                msg = response.getString("result");

                                // offer_id is optional here; without it mOfferID stays -1, a
                                // picked video is not uploaded, and the activity shows the message
                                // and finishes.
                                if (JsonUtils.contains(response, "offer_id"))
                                    mOfferID = response.getInt("offer_id");

                                // With a video and an id, showing msg and finishing are left to
                                // the upload task's onPostExecute.
                                if (selectdVideoPath != null && mOfferID != -1)
                                    uploadVideo();
                                else {
                                    Toast.makeText(AddOfferActivity.this, msg, Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pd.dismiss();
                        String responseBody = null;
                        // Only a non-empty error body is read: it is decoded as UTF-8 and parsed
                        // as JSON, and only an error_description field produces a toast; any other
                        // error just closes the dialog.
                        if (error.networkResponse != null && error.networkResponse.data.length > 0) {

                            try {
                                responseBody = new String(error.networkResponse.data, "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            if (responseBody != null) {
                                JSONObject jsonObject = null;
                                String str;
                                try {
                                    jsonObject = new JSONObject(responseBody);

                                    if (JsonUtils.contains(jsonObject, "error_description")) {
                                        str = jsonObject.getString("error_description");

                                        Log.d(AppZone.TAG, "Result: " + str);
                                        Toast.makeText(AddOfferActivity.this, str, Toast.LENGTH_SHORT).show();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            }
                        }

                    }
                }) {
            // The token is read from preferences each time Volley builds the headers; only the
            // header names are logged.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + PrefsUtils.getToken(AddOfferActivity.this));
                Log.d(" LOGIN ", " header: " + headers.keySet());
                return headers;
            }
        };

        // The request goes through the app's single shared queue.
        MyRequestQueue.getInstance(AddOfferActivity.this).addToRequestQueue(request);


    }


    /**
     * Compresses the bitmap into memory with the given format and quality and returns its bytes as
     * Base64 with NO_WRAP, so the result is one unbroken line.
     */
    public static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality) {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        image.compress(compressFormat, quality, byteArrayOS);
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.NO_WRAP);
    }


    /**
     * Runs the upload off the main thread; it is called only from the add response, after msg and
     * mOfferID are set.
     */
    private void uploadVideo() {

        // A local AsyncTask: doInBackground uploads the file at selectdVideoPath, and
        // onPostExecute reports the result back on the main thread.
        class UploadVideo extends AsyncTask<Void, Void, String> {

            ProgressDialog uploading;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog cannot be cancelled, so the user cannot dismiss it while the upload
                // is running.
                uploading = ProgressDialog.show(AddOfferActivity.this,
                        getString(R.string.app_name),
                        "جاري رفع الفيديو", false, false);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                uploading.dismiss();

                // Uploader.succeeded decides from the server's reply string whether the upload
                // worked.
                boolean uploaded = Uploader.succeeded(s);
                // The offer is already added, so the activity finishes either way; a failed upload
                // is told after the add message.
                Toast.makeText(AddOfferActivity.this, uploaded ? msg : msg + "\nلم يتم رفع الفيديو", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            protected String doInBackground(Void... params) {
                Uploader u = new Uploader();
                // The offer id goes in the query string, so this URL only makes sense after the
                // add request has returned one.
                return u.upLoad2Server(selectdVideoPath, AppZone.BASE_URL + "api/Offer/addvideo?offer_id=" + mOfferID);
            }
        }

        UploadVideo uv = new UploadVideo();
        uv.execute();


    }


    /**
     * Results are routed by request code; any result other than RESULT_OK, such as a cancelled
     * picker, is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {

            if (requestCode == PLACE_PICKER_REQUEST) {
                place = PlacePicker.getPlace(this, data);

                if (mMap != null) {

                    // Centers on the picked place at zoom level 4.
                    CameraUpdate position = CameraUpdateFactory.newLatLngZoom(new LatLng(place.getLatLng().latitude, place.getLatLng().longitude), 4);
                    mMap.moveCamera(position);


                    MarkerOptions options = new MarkerOptions().position(new LatLng(place.getLatLng().latitude, place.getLatLng().longitude));
                    // only the picked place is marked, as only it is sent
                    mMap.clear();
                    mMap.addMarker(options);


                    // The location is stored only inside the mMap check, so a result arriving
                    // before the map is ready leaves mLatLng unchanged.
                    mLatLng = place.getLatLng();

                }

            }

            if (requestCode == GALLERY_PICKER) {

                // The URI is resolved to a file path by AppZone.getPath; the path is kept and its
                // row inserted at index 0, so the newest image shows first.
                if (data.getData() != null) {

                    String filePath = AppZone.getPath(AddOfferActivity.this, data.getData());

                    images.add(filePath);
                    lImages.addView(getImageItem(filePath), 0);

                }
            }
            if (requestCode == REQUEST_TAKE_GALLERY_VIDEO) {

                Uri selectedVideoUri = data.getData();

                // getPath resolves the content URI to a file path through the DATA column; it
                // returns null when the provider gives no path, and then no video item is added
                // and the pick button stays.
                selectdVideoPath = getPath(selectedVideoUri);
                if (selectdVideoPath != null) {
                    // Hiding the button keeps the choice to one video until its row is removed.
                    ibtnPickVideo.setVisibility(View.GONE);
                    Log.d(AppZone.TAG, "SELECTED VIDEO : " + selectdVideoPath);

                    lVideo.addView(getVideoItem(selectdVideoPath), 0);
                }
            }


        }
    }


    /**
     * Handles only the storage request; any other code falls through the switch with nothing done.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Calling the picker again now finds the permission granted and opens the
                    // gallery.
                    pickGalleryImage();

                }
                return;
            }

        }
    }


    /**
     * Takes a View so it can be bound as a click handler; it behaves like the system back button.
     */
    public void back(View view) {
        onBackPressed();
    }


}
