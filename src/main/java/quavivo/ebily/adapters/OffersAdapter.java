/*
 * Binds a list of offers to rows that show an image, title, owner name, price and date, reusing
 * row views through a holder stored in the tag. Images come through the shared Volley ImageLoader,
 * and each row remembers its request so that reuse cancels it first.
 */
package quavivo.ebily.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import quavivo.ebily.MyRequestQueue;
import quavivo.ebily.R;
import quavivo.ebily.models.OfferClass;

public class OffersAdapter extends ArrayAdapter<OfferClass> {
    public static int adapterLayout = R.layout.offers_list_item;
    Context mContext;
    ArrayList<OfferClass> items;
    SimpleDateFormat sdf;

    public OffersAdapter(Context context, ArrayList<OfferClass> objects) {
        super(context, adapterLayout, objects);
        mContext = context;
        items = objects;
        // Dates print as year-month-day hour:minute, and Locale.US keeps the formatting from
        // following the device locale.
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A new row looks its views up once and a reused row takes them from the tag, so each
        // field below is set on every call so the last offer's values don't linger.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(adapterLayout, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.img = (ImageView) convertView.findViewById(R.id.imageView);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.titleTextView);
            viewHolder.tvOwner = (TextView) convertView.findViewById(R.id.ownerTextView);
            viewHolder.tvDate = (TextView) convertView.findViewById(R.id.dateTextView);
            viewHolder.tvPrice = (TextView)convertView.findViewById(R.id.priceTextView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        OfferClass item = items.get(position);
        // The title must not be null, since trim() is called on it; the owner name is shown as
        // given, and the price follows a fixed label.
        viewHolder.tvTitle.setText(item.getOffer_title().trim());
        viewHolder.tvOwner.setText(item.getOffer_user_fullname());
        viewHolder.tvPrice.setText("السعر: " + item.getOffer_price());
        if (item.getOffer_date() != null)
            viewHolder.tvDate.setText(sdf.format(item.getOffer_date()));
        else
            viewHolder.tvDate.setText("");
        // A recycled row drops the image request of the offer it showed before, so a late answer
        // can't put that offer's image here.
        if (viewHolder.imageRequest != null)
            viewHolder.imageRequest.cancelRequest();
        // The loader answers at once with a null bitmap when the image isn't cached, blanking the
        // reused row, and later with the loaded bitmap; a failed load leaves it blank.
        viewHolder.imageRequest = MyRequestQueue.getInstance(mContext).getImageLoader().get(item.getOffer_image(), new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                viewHolder.img.setImageBitmap(response.getBitmap());
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView img;
        ImageButton ibtnEdit;
        ImageLoader.ImageContainer imageRequest;
        TextView tvTitle, tvOwner, tvDate, tvPrice;
    }
}
