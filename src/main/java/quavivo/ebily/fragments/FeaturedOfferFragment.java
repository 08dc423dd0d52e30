/*
 * One pager page showing an offer's title and image, picked by index from a list stored in the
 * arguments. withOffer packs the list and index into a Bundle for this class and its subclasses.
 * onCreateView unpacks them, loads the image through the shared loader and opens the offer's
 * details when tapped.
 */
package quavivo.ebily.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

import quavivo.ebily.MyRequestQueue;
import quavivo.ebily.R;
import quavivo.ebily.models.OfferClass;

/**
 * One page of the featured pager: the photo and title of the offer at the given position.
 */
public class FeaturedOfferFragment extends Fragment {
    private static final String ARG_ITEMS = "items";
    private static final String ARG_POSITION = "position";

    public static FeaturedOfferFragment newInstance(ArrayList<OfferClass> items, int position) {
        return withOffer(new FeaturedOfferFragment(), items, position);
    }

    /**
     * Generic so a subclass factory gets its own type back. The data goes into the arguments,
     * which the framework keeps when it recreates the fragment, rather than into fields.
     */
    static <T extends FeaturedOfferFragment> T withOffer(T fragment, ArrayList<OfferClass> items, int position) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_ITEMS, items);
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_featured_offer, container, false);
        // The stored position must be a valid index into the stored list.
        final OfferClass offer = ((ArrayList<OfferClass>) getArguments().getSerializable(ARG_ITEMS)).get(getArguments().getInt(ARG_POSITION));
        final ImageView img = (ImageView) v.findViewById(R.id.imageView);
        ((TextView) v.findViewById(R.id.titleTextView)).setText(offer.getOffer_title().trim());
        // The first callback may carry no bitmap while the download runs; only a real bitmap is
        // set.
        MyRequestQueue.getInstance(getActivity()).getImageLoader().get(offer.getOffer_image(), new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null)
                    img.setImageBitmap(response.getBitmap());
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // The whole page is the tap target, not only the image.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OffersFragment.openDetails(getActivity(), offer);
            }
        });
        return v;
    }
}
