/*
 * Full-screen swipeable gallery of image URLs passed in the intent, opened at a chosen index. An
 * anonymous PagerAdapter makes one ImageView per page and fills it through the shared image
 * loader. The pager asks for pages as the user swipes and hands back those that leave its window,
 * which destroyItem removes from the container.
 */
package quavivo.ebily;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

/**
 * The offer's photos (extra IMAGES_URLS) full screen, starting at the tapped one (extra SELECTED).
 */
public class ImageViewerPagerActivity extends AppCompatActivity {

    ArrayList<String> mImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer_pager);

        // The extra must be an ArrayList of URL strings, because getCount reads its size and each
        // page reads its entry by position.
        mImages = (ArrayList<String>) getIntent().getSerializableExtra("IMAGES_URLS");

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mImages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so comparing by
                // identity is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final ImageView img = new ImageView(ImageViewerPagerActivity.this);
                // The bitmap arrives asynchronously, or at once when it is already in the memory
                // cache. The first callback may carry a null bitmap while the download runs, which
                // is why only a real bitmap is set.
                MyRequestQueue.getInstance(ImageViewerPagerActivity.this).getImageLoader().get(mImages.get(position), new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        if (response.getBitmap() != null)
                            img.setImageBitmap(response.getBitmap());
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
                container.addView(img);
                return img;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Called after the adapter is set so the index can be applied. With no SELECTED extra the
        // first image shows.
        viewPager.setCurrentItem(getIntent().getIntExtra("SELECTED", 0));
    }
}
