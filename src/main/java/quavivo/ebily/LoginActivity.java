/*
 * Hosts the welcome screen: a two-page ViewPager, with register at index 0 and login at index 1,
 * under a pair of radio-button tabs. The tabs and the pager drive each other. Checking a tab moves
 * the pager, and selecting a page checks the matching tab, which recolours it through the group
 * listener. Creating this screen also records that the app is past its first run.
 */
package quavivo.ebily;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import quavivo.ebily.Utils.PrefsUtils;
import quavivo.ebily.adapters.WellcomePagerAdapter;

public class LoginActivity extends AppCompatActivity {

    ViewPager mPager;
    Typeface font;
    ImageView imgWellcomeText;

    RadioButton rbRegister,rbLogin;
    RadioGroup rgTabs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Saved as soon as the screen is created, whether or not the user goes on to log in or
        // register.
        PrefsUtils.saveIsFirstTime(this, false);
        font = Typeface.createFromAsset(getAssets(), "fonts/" + this.getString(R.string.font_name));

        mPager = (ViewPager) findViewById(R.id.viewPager);
        setupViewPager(mPager);
        imgWellcomeText=(ImageView)findViewById(R.id.wellcomeImageView);
        rbRegister = (RadioButton) findViewById(R.id.registerRadioButton);
        rbLogin = (RadioButton) findViewById(R.id.loginRadioButton);

        rbRegister.setTypeface(font);
        rbLogin.setTypeface(font);
        rgTabs=(RadioGroup)findViewById(R.id.tabsRadioGroup);
        rgTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                rbLogin.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.white));
                rbRegister.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.white));
                RadioButton rb = (RadioButton) findViewById(id);
                rb.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.colorPrimary));
                switch (id) {
                    case R.id.loginRadioButton:
                        // This mapping must mirror onPageSelected below, which sends page 1 back
                        // to the login tab and page 0 to the register tab.
                        mPager.setCurrentItem(1);
                        break;
                    case R.id.registerRadioButton:
                        mPager.setCurrentItem(0);
                        break;

                }
            }
        });

        // The screen starts on the login page. The page change fires onPageSelected, which checks
        // the login tab, and the group listener then colours it.
        mPager.setCurrentItem(1);


    }
    void setWellcomeText(int position){
    }
    private void setupViewPager(ViewPager viewPager) {
        WellcomePagerAdapter adapter = new WellcomePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Checking a tab here re-enters the group listener, which asks the pager for the
                // page it already shows. The pager ignores a move to its current item, and an
                // already checked button fires no change, so the two listeners do not loop.
                switch (i) {
                    case 0:

                        rbRegister.setChecked(true);
                        setWellcomeText(0);
                        break;
                    case 1:
                        rbLogin.setChecked(true);
                        setWellcomeText(1);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });


    }




}
