/*
 * Fills a list of order-item rows from maps, showing the image, name, unit price with quantity and
 * line total, and keeps a ViewHolder in the row's tag so recycled rows skip the view lookups. Rows
 * report themselves disabled, but tapping a row's image opens MallDetailActivity with that item's
 * goods id. getTotalPrice adds up the maps' own "totalprice" entries, which is separate from the
 * price times quantity shown on the rows.
 */
package com.vellarex.dnw.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellarex.dnw.R;
import com.vellarex.dnw.activity.MallDetailActivity;
import com.vellarex.dnw.utils.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderDetailAdapter extends BaseAdapter
{
    /**
     * Must be an Activity because the constructor casts the given context; it is used to inflate
     * rows, read string resources and start the detail screen.
     */
    private Activity mActivity;
    /**
     * The constructor replaces this with the caller's list, so the adapter reads that list
     * directly; getView needs "imgurl", "goodsid", "goodsname", "price" and "num" in a row's map
     * and throws NullPointerException if one is missing.
     */
    private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
    private Float totalprice = 0f;
    
    public OrderDetailAdapter(Context context, List<Map<String, Object>> orderlist)
    {
        mActivity = (Activity) context;
        data = orderlist;
    }
    
    @Override
    public int getCount()
    {
        return data.size();
    }
    
    @Override
    public boolean areAllItemsEnabled()
    {
        // Together with isEnabled, this makes the list treat no row as clickable or selectable;
        // the image click listener set in getView is separate and still fires.
        return false;
    }
    
    @Override
    public boolean isEnabled(int position)
    {
        return false;
    }
    
    @Override
    public Object getItem(int position)
    {
        // Returns the position itself, not the row's map.
        return position;
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        // A new row is inflated without a parent and its child views are looked up once; a
        // recycled row gets its holder back through the tag.
        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            convertView =
                    LayoutInflater.from(mActivity).inflate(
                            R.layout.item_confirm_order_listview, null);
            viewHolder.mainImg =
                    (ImageView) convertView.findViewById(R.id.item_confirm_order_img);
            viewHolder.nameText =
                    (TextView) convertView.findViewById(R.id.item_confirm_order_name);
            viewHolder.property =
                    (TextView) convertView.findViewById(R.id.item_confirm_order_property);
            viewHolder.price =
                    (TextView) convertView.findViewById(R.id.item_confirm_order_price_num);
            viewHolder.totalprice =
                    (TextView) convertView.findViewById(R.id.item_confirm_order_total);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ImageLoader
                .getInstance()
                .displayImage(data.get(position).get("imgurl").toString(), viewHolder.mainImg,
                        Constants.options);
        // Copied into a final local so the anonymous listener can capture it; the listener is
        // replaced on every bind, so a recycled row opens the item it now shows.
        final int mposition = position;
        viewHolder.mainImg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent mIntent = new Intent(mActivity, MallDetailActivity.class);
                // The goods id is read when the click happens, so it comes from whatever map sits
                // at that position at that moment.
                mIntent.putExtra("goodsid", data.get(mposition).get("goodsid").toString());
                mActivity.startActivity(mIntent);
            }
        });
        viewHolder.nameText.setText(data.get(position).get("goodsname").toString());
        viewHolder.price.setText(String.format(mActivity.getResources().getString(
                R.string.confirm_order_item_price_num), data.get(position).get("price"), data
                .get(position).get("num")));
        // Line total is price times num, e.g. "12.5" and "3" give 37.5, shown as "37.5"; a value
        // that does not parse throws NumberFormatException.
        Float mPrice = Float.parseFloat(data.get(position).get("price").toString());
        int mNum = Integer.parseInt(data.get(position).get("num").toString());
        String total = String.valueOf(mPrice * mNum);
        viewHolder.totalprice.setText(String.format(mActivity.getResources().getString(
                R.string.confirm_order_item_totalprice), total));
        return convertView;
    }
    
    /**
     * Adds each item's "totalprice" onto the field, starting from zero, and returns the sum as
     * text. Every map needs a parseable "totalprice" entry.
     */
    public String getTotalPrice()
    {
        totalprice = 0f;
        for (int i = 0; i < data.size(); i++)
        {
            totalprice += Float.parseFloat(data.get(i).get("totalprice").toString());
        }
        // Float turned to text by concatenation, e.g. totals 10.5 and 2.0 give "12.5".
        return totalprice + "";
    }
    
    private static class ViewHolder
    {
        private ImageView mainImg;
        private TextView nameText, property, price, totalprice;
    }
    
}
