package quavivo.ebily.fragments;

import java.util.ArrayList;

import quavivo.ebily.models.OfferClass;

/**
 * A featured purchase order, shown as FeaturedOfferFragment shows a sale offer.
 */
public class FeaturedOrderFragment extends FeaturedOfferFragment {

    public static FeaturedOrderFragment newInstance(ArrayList<OfferClass> items, int position) {
        // withOffer gives the subclass the same arguments, so the shared onCreateView reads them
        // unchanged.
        return withOffer(new FeaturedOrderFragment(), items, position);
    }
}
