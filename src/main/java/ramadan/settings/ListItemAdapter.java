/*
 * Adapts a mixed list of ListEntry objects into list rows. Entries whose isHeader is true become
 * header rows showing their title, and the rest become city rows showing the name. getView reuses
 * a recycled row only when its tag is the holder object last stored for that row kind; otherwise
 * it inflates a fresh layout and tags it with a new holder.
 */
package ramadan.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenlator.RamadanTimes.R;

import locations.CityLocation;
import locations.HeaderEntry;
import locations.ListEntry;

import java.util.ArrayList;

public class ListItemAdapter extends ArrayAdapter {

    private ArrayList items;
    private LayoutInflater inflater;
    private ListEntry currentItem;
    /**
     * Last holder created or reused for each row kind; getView overwrites these on every call and
     * tests recycled tags against them.
     */
    HeaderHolder headerHolder;
    ItemHolder itemHolder;

    public ListItemAdapter(Context context, ArrayList items) {
        super(context, 0, items);
        this.items = items;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ListEntry getItem(int i) {
        return (ListEntry) items.get(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        currentItem = (ListEntry) this.items.get(position);

        if (currentItem.isHeader()) {
            HeaderEntry headerEntry = (HeaderEntry) currentItem;
            // HeaderHolder keeps Object.equals, so this is an identity test: a recycled row is
            // reused only if it carries the latest header holder, otherwise a new one is inflated.
            if (convertView != null && convertView.getTag().equals(headerHolder)) {
                headerHolder = (HeaderHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(
                        R.layout.listview_header, null);
                headerHolder = new HeaderHolder();
                convertView.setTag(headerHolder);
            }

            headerHolder.titleView = (TextView) convertView
                    .findViewById(R.id.header_title);
            headerHolder.titleView.setText(String.valueOf(headerEntry
                    .getTitle()));
            // Header rows get the view id -1, while city rows below take their CityLocation id.
            convertView.setId(-1);
        } else {
            // Any entry that is not a header must be a CityLocation or this cast throws.
            CityLocation item = (CityLocation) currentItem;
            if (convertView != null && convertView.getTag().equals(itemHolder)) {
                itemHolder = (ItemHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.list_item_city, null);
                itemHolder = new ItemHolder();
                convertView.setTag(itemHolder);
            }
            itemHolder.titleView = (TextView) convertView
                    .findViewById(R.id.city_detail_container);
            // The view is looked up on every call and may be missing from the layout, so the name
            // is set only when it is found.
            if (itemHolder.titleView != null) {
                itemHolder.titleView.setText(item.getName());
            }
            convertView.setId(item.getId());
        }

        return convertView;
    }

    public static class HeaderHolder {
        public TextView titleView;
    }

    public static class ItemHolder {
        public TextView titleView;
    }
}
