/*
 * Shows the addresses held in Constants.data in a list. When the arguments carry "action" equal to
 * "from_order", the list works as a picker: tapping a row hands that address back to the calling
 * activity as its result and closes it. With any other or a missing action the same list is shown
 * with no row handler.
 */
package com.vellarex.dnw.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.vellarex.dnw.R;
import com.vellarex.dnw.adapter.AddressAdapter;
import com.vellarex.dnw.utils.Constants;

/**
 * 收货地址列表界面
 * 
 */
public class AddressFragment extends Fragment implements View.OnClickListener
{
    private ListView addressLv;
    private AddressAdapter mAdapter;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_address, container, false);
        addressLv = (ListView) rootView.findViewById(R.id.address_listview);
        // Stays null, and the list falls back to plain browsing, when there are no arguments or no
        // "action" entry, because the resulting NullPointerException is caught below.
        String from = null;
        try
        {
            from = getArguments().get("action").toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (from != null && !from.equals(""))
        {
            if (from.equals("from_order"))
            {
                mAdapter = new AddressAdapter(getActivity(), Constants.data, true, "from_order");
                addressLv.setAdapter(mAdapter);
                addressLv.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id)
                    {
                        Intent intent = new Intent();
                        Bundle mBundle = new Bundle();
                        // Bundle keys differ from the map keys: "addsname" becomes "recipient",
                        // "procityarea" becomes "province" and "adddetail" becomes "addDetail"; a
                        // missing entry throws NullPointerException.
                        mBundle.putString("recipient",
                                Constants.data.get(position).get("addsname").toString());
                        mBundle.putString("province",
                                Constants.data.get(position).get("procityarea").toString());
                        mBundle.putString("phone", Constants.data.get(position).get("phone")
                                .toString());
                        mBundle.putString("addDetail", Constants.data.get(position)
                                .get("adddetail").toString());
                        mBundle.putString("addid", Constants.data.get(position).get("addid")
                                .toString());
                        // The caller reads these fields from the "bundle" extra of the result
                        // intent.
                        intent.putExtra("bundle", mBundle);
                        // The result is set before finish so it reaches the activity that started
                        // this one for a result, with RESULT_OK.
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                });
            }
            else
            {
                mAdapter = new AddressAdapter(getActivity(), Constants.data, false, "");
                addressLv.setAdapter(mAdapter);
            }
        }
        else
        {
            mAdapter = new AddressAdapter(getActivity(), Constants.data, false, "");
            addressLv.setAdapter(mAdapter);
        }
        return rootView;
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        
            default:
                break;
        }
    }
    
}
