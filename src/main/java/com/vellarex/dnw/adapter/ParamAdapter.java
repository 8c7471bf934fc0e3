/*
 * Shows two parallel string arrays as rows, row i pairing key[i] with value[i], and reuses row
 * views through a holder kept in the tag.
 */
package com.vellarex.dnw.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellarex.dnw.R;

public class ParamAdapter extends BaseAdapter
{
    private Activity mActivity;
    private String[] param = null;
    private String[] value = null;
    
    public ParamAdapter(Context context, String[] key, String[] value)
    {
        mActivity = (Activity) context;
        param = key;
        this.value = value;
    }
    
    @Override
    public int getCount()
    {
        // Row count follows the key array alone, so the value array must be at least as long or
        // getView throws ArrayIndexOutOfBoundsException; a null key array throws
        // NullPointerException here.
        return param.length;
    }
    
    @Override
    public Object getItem(int position)
    {
        return position;
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        // New rows are inflated with no parent and their two text views cached in the tag;
        // recycled rows reuse them.
        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            convertView =
                    LayoutInflater.from(mActivity).inflate(R.layout.item_param_listview, null);
            viewHolder.paramTv = (TextView) convertView.findViewById(R.id.param_item_tv);
            viewHolder.valueTv = (TextView) convertView.findViewById(R.id.param_item_tv_value);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.paramTv.setText(param[position]);
        viewHolder.valueTv.setText(value[position]);
        return convertView;
    }
    
    private static class ViewHolder
    {
        private TextView paramTv, valueTv;
    }
    
}
