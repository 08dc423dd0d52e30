package quavivo.ebily.fragments;

/**
 * The user's own purchase orders: the same list as MyOffersFragment for another offer type.
 */
public class MyOrdersFragment extends MyOffersFragment {

    public static MyOrdersFragment newInstance(String param1, String param2) {
        return new MyOrdersFragment();
    }

    @Override
    protected String getOfferType() {
        // Sent URL-encoded as the type query value, so it must match the server's value exactly.
        return "طلب شراء";
    }
}
