/*
 * Lists payment methods as rows with a checkbox, keeping in checkList which row is selected with
 * at most one entry true, and lets callers read that list through getCheckList. getCount fixes the
 * row count at two, so only the first two switch cases are displayed. isClickable, given to the
 * constructor, decides whether the list treats rows as enabled; the checkboxes keep their own
 * listeners either way.
 */
package com.vellarex.dnw.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellarex.dnw.R;

import java.util.ArrayList;
import java.util.List;

public class PayOrderAdapter extends BaseAdapter
{
    private Activity mActivity;
    /**
     * One flag per row position; it starts with two false entries and holds four once a box has
     * been checked.
     */
    private List<Boolean> checkList = new ArrayList<Boolean>();
    private Dialog dialog;
    private Boolean isClickable = false;
    
    public PayOrderAdapter(Context context, Boolean isclickable)
    {
        mActivity = (Activity) context;
        // Seeds two false flags so getView's checkList.get(position) has an entry for both rows
        // before anything is selected.
        for (int i = 0; i < 2; i++)
        {
            checkList.add(false);
        }
        isClickable = isclickable;
    }
    
    @Override
    public int getCount()
    {
        return 2;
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
    public boolean areAllItemsEnabled()
    {
        return isClickable;
    }
    
    @Override
    public boolean isEnabled(int position)
    {
        return isClickable;
    }
    
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            convertView =
                    LayoutInflater.from(mActivity).inflate(R.layout.item_payorder_listview, null);
            viewHolder.checkBox =
                    (CheckBox) convertView.findViewById(R.id.item_payorder_checkbox);
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.pay_order_alipass_text);
            viewHolder.hintTv = (TextView) convertView.findViewById(R.id.pay_order_alipass_hint);
            viewHolder.iconImg = (ImageView) convertView.findViewById(R.id.pay_order_alipass_img);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final int clickPosition = position;
        // A tap runs the check-change listener first and then this one; if the tapped row is now
        // the selected one, the redraw unchecks the other rows' boxes. Tapping the already
        // selected box unchecks it, leaves the list unchanged, and the redraw checks it again.
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                if (checkList.get(clickPosition))
                {
                    notifyDataSetChanged();
                }
            }
        });
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Only a check rebuilds the list: it is cleared at i == 0 and refilled with four
                // flags, true only at clickPosition, e.g. checking row 1 gives [false, true,
                // false, false]; unchecking changes nothing.
                if (isChecked)
                {
                    for (int i = 0; i < 4; i++)
                    {
                        if (i == 0)
                        {
                            checkList.clear();
                        }
                        if (i == clickPosition)
                        {
                            checkList.add(true);
                        }
                        else
                        {
                            checkList.add(false);
                        }
                    }
                }
            }
        });
        // Text and icon follow the position; with two rows only cases 0 and 1 are reached.
        switch (position)
        {
            case 0:
                viewHolder.nameTv.setText("支付宝客户端支付");
                viewHolder.hintTv.setText("推荐安装支付宝客户端的用户使用");
                viewHolder.iconImg.setImageResource(R.drawable.alipass_img);
                break;
            case 1:
                viewHolder.nameTv.setText("微信支付");
                viewHolder.hintTv.setText("推荐安装微信及5.0以上版本的使用");
                viewHolder.iconImg.setImageResource(R.drawable.wechat_img);
                break;
            case 2:
                viewHolder.nameTv.setText("银联支付支付");
                viewHolder.hintTv.setText("无需网银，有银行卡号即可支付");
                viewHolder.iconImg.setImageResource(R.drawable.upcash_img);
                break;
            case 3:
                viewHolder.nameTv.setText("财付通支付");
                viewHolder.hintTv.setText("给您安全快捷的网上付款体验");
                viewHolder.iconImg.setImageResource(R.drawable.caifutong_img);
                break;
            default:
                break;
        }
        // Both listeners are replaced above before this runs, so a state change caused by binding
        // a recycled box reports this row's position, not the one it showed before;
        // setChecked(true) on the selected row just rebuilds the same flags.
        if (checkList.get(position))
        {
            viewHolder.checkBox.setChecked(true);
        }
        else
        {
            viewHolder.checkBox.setChecked(false);
        }
        
        return convertView;
    }
    
    /**
     * Returns the live list, not a copy; the selected method is the index holding true, and the
     * list may have two or four entries.
     */
    public List<Boolean> getCheckList()
    {
        return checkList;
    }
    
    private class ViewHolder
    {
        private CheckBox checkBox;
        private TextView nameTv, hintTv;
        private ImageView iconImg;
    }
    
}
