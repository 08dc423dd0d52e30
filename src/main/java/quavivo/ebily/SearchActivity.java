/*
 * Collects up to four search filters (title, username, color and age) and opens
 * SearchResultsActivity with them as a URL query string. Color and age are chosen from
 * string-array resources in a list dialog, and checkFields must pass before any query is built.
 */
package quavivo.ebily;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SearchActivity extends AppCompatActivity {

    EditText txtTitle;
    EditText txtUser;
    EditText txtAge;
    EditText txtColor;

    Button btnSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        txtTitle = (EditText)findViewById(R.id.titleEditText);
        txtUser = (EditText)findViewById(R.id.userEditText);
        txtAge = (EditText)findViewById(R.id.ageEditText);
        txtColor = (EditText)findViewById(R.id.colorEditText);

        // Tapping the field opens a list built from R.array.colors, and the chosen entry is
        // written into the field.
        txtColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String[] items = getResources().getStringArray(R.array.colors);
                AlertDialog alert = new AlertDialog.Builder(SearchActivity.this)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                txtColor.setText(items[i]);
                            }
                        })
                        .setTitle(getString(R.string.app_name))
                        .create();

                alert.show();
            }
        });

        // The same picker pattern as the color field, filled from R.array.ages.
        txtAge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String[] items = getResources().getStringArray(R.array.ages);
                AlertDialog alert = new AlertDialog.Builder(SearchActivity.this)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                txtAge.setText(items[i]);
                            }
                        })
                        .setTitle(getString(R.string.app_name))
                        .create();

                alert.show();
            }
        });

        btnSearch = (Button)findViewById(R.id.searchButton);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkFields()) {
                    String query = "";

                    try {
                        // Each value is URL-encoded as UTF-8, so a space becomes + and & becomes
                        // %26, and user text cannot split the query.
                        String title = URLEncoder.encode(txtTitle.getText().toString(), "UTF-8");
                        String username = URLEncoder.encode(txtUser.getText().toString(), "UTF-8");
                        String color = URLEncoder.encode(txtColor.getText().toString(), "UTF-8");
                        String age = URLEncoder.encode(txtAge.getText().toString(), "UTF-8");

                        // All four keys are always sent, empty ones included; for example, only a
                        // title of "red hen" gives
                        // username=&title=red+hen&offer_color=&offer_age=.
                        query = "username=" + username + "&";
                        query += "title=" + title + "&";
                        query += "offer_color=" + color + "&";
                        query += "offer_age=" + age;

                        Log.d(AppZone.TAG, "SEARCH QUERY : " + query);

                        Intent i = new Intent(SearchActivity.this, SearchResultsActivity.class);
                        // The results screen receives the finished query string under "QUERY".
                        i.putExtra("QUERY", query);
                        startActivity(i);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Returns true when at least one of the four fields has text, and whitespace counts as text.
     * When all four are empty it shows a toast and returns false, so the search does not start.
     */
    private boolean checkFields() {
        if(txtTitle.getText().toString().isEmpty() && txtUser.getText().toString().isEmpty() && txtColor.getText().toString().isEmpty() && txtAge.getText().toString().isEmpty()) {
            Toast.makeText(this, "أدخل أحد الحقول للبحث", Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }

        return false;
    }

    /**
     * Acts like the system back button.
     */
    public void back(View view) {
        onBackPressed();
    }
}
