/*
 * Loads the app category list with a Volley POST and, when the reply holds usable names and ids,
 * hands both arrays to an AppLoadingFragment placed in the frame. The JSON reply is parsed into
 * maps, and the "typelist" object's "typename" and "typeid" are split on commas into TITLE and
 * TypeId. On a network error the fragment shows a toast and lays a tap-to-reload panel over the
 * frame; tapping it removes the panel and sends the request again. Requests carry the tag
 * "getAppCategory" so onDestroyView can cancel any still pending.
 */
package com.vellarex.dnw.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellarex.dnw.R;
import com.vellarex.dnw.utils.Constants;
import com.vellarex.dnw.utils.MyApplication;
import com.vellarex.dnw.volley.VolleyErrorHelper;
import com.vellarex.dnw.widget.DnwToast;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用分类界面
 * 
 */
public class AppFragment extends Fragment
{
    
    private FrameLayout mFrameLayout;
    /**
     * The activity's fragment manager, not a child one, so the loading fragment is added to the
     * activity at the frame's id.
     */
    private FragmentManager manager;
    private FragmentTransaction transaction;
    private View rootView;
    /**
     * Created once; later successful replies only show it again, so it keeps the titles and ids
     * from the first reply.
     */
    private Fragment mLoadingFt;
    /**
     * Filled by splitting the reply's comma-separated lists in onResponse.
     */
    private String[] TITLE = null;
    private String[] TypeId = null;
    private DnwToast toast;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_app, container, false);
        mFrameLayout = (FrameLayout) rootView.findViewById(R.id.loading_applist_fragment);
        manager = getActivity().getSupportFragmentManager();
        toast = new DnwToast(getActivity());
        getAppList();
        return rootView;
    }
    
    /** 如果fragment为null则重加 */
    private void showFragment()
    {
        // A fresh transaction on every call, since a committed transaction cannot be reused.
        transaction = manager.beginTransaction();
        if (mLoadingFt == null)
        {
            mLoadingFt = new AppLoadingFragment();
            Bundle bundle = new Bundle();
            bundle.putStringArray("title", TITLE);
            bundle.putStringArray("id", TypeId);
            // Arguments are attached before the fragment is added.
            mLoadingFt.setArguments(bundle);
            transaction.add(R.id.loading_applist_fragment, mLoadingFt);
            System.out.println("mLoadingFt为空");
        }
        transaction.show(mLoadingFt);
        // 回复可能在Activity保存状态之后才到
        transaction.commitAllowingStateLoss();
    }
    
    private void getAppList()
    {
        // Debug builds post to the bare service path and other builds to the getAppCategory path;
        // both send the same form parameter.
        String urlpath = "";
        if (Constants.Debug)
        {
            urlpath = "http://api.example/appservers/";
        }
        else
        {
            urlpath = "http://api.example/appservers/getAppCategory/?json";
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlpath, new Response.Listener<String>()
        {
            
            @Override
            public void onResponse(String response)
            {
                System.out.println("请求结果:" + response);
                Gson gson = new Gson();
                // The anonymous subclass keeps the generic Map<String, Object> type for Gson to
                // read.
                Type type = new TypeToken<Map<String, Object>>()
                {
                }.getType();
                Map<String, Object> typelist = null;
                try
                {
                    // The response must be a JSON object whose "typelist" is itself an object. Bad
                    // JSON or a non-object typelist is caught, typelist stays null, and nothing is
                    // shown.
                    Map<String, Object> map = gson.fromJson(response, type);
                    typelist = (Map<String, Object>) map.get("typelist");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                if (typelist != null && typelist.size() != 0)
                {
                    // Both values are cast to String, e.g. typename "Games,Tools" with typeid
                    // "3,7" gives TITLE {"Games", "Tools"} and TypeId {"3", "7"}.
                    String typeName = (String) typelist.get("typename");
                    String typeId = (String) typelist.get("typeid");
                    System.out.println(typeName + typeId);
                    // A missing key leaves a null that makes split throw; the catch keeps whatever
                    // the array fields held before.
                    try
                    {
                        TITLE = typeName.split(",");
                        TypeId = typeId.split(",");
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // split returns at least one element for a non-null string, so this passes
                    // whenever both arrays are set, even for an empty string, which yields one
                    // empty entry.
                    if (TITLE != null && TypeId != null && TITLE.length > 0 && TypeId.length > 0)
                    {
                        showFragment();
                    }
                }
            }
        }, new StrErrListener())
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                // Sent as the POST form body: action=getAppCategory.
                HashMap<String, String> mHashMap = new HashMap<String, String>();
                mHashMap.put("action", "getAppCategory");
                return mHashMap;
            };
        };
        // The tag lets onDestroyView cancel this request.
        MyApplication.getInstance().addToRequestQueue(stringRequest, "getAppCategory");
    }
    
    private class StrErrListener implements Response.ErrorListener
    {
        
        @Override
        public void onErrorResponse(VolleyError error)
        {
            // Shows the error text from VolleyErrorHelper before building the reload panel.
            toast.createToasts(VolleyErrorHelper.getMessage(error, getActivity()),
                    getLayoutInflater(getArguments()));
            RelativeLayout mRelativeLayout = new RelativeLayout(getActivity());
            TextView mTextView = new TextView(getActivity());
            ViewGroup.LayoutParams layoutParams =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
            mTextView.setText("点击屏幕重新加载");
            // setCompoundDrawables draws only with bounds set; here they are the drawable's own
            // minimum size, and the icon is placed above the text.
            Drawable drawable = getResources().getDrawable(R.drawable.ico_reload_red);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mTextView.setCompoundDrawables(null, drawable, null, null);
            mRelativeLayout.setLayoutParams(layoutParams);
            mRelativeLayout.setGravity(Gravity.CENTER);
            mRelativeLayout.addView(mTextView);
            // The panel fills the frame, covers its content and takes the tap.
            mFrameLayout.addView(mRelativeLayout);
            mRelativeLayout.setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    // The panel is removed before retrying, so a second failure leaves one panel
                    // rather than two.
                    mFrameLayout.removeView(v);
                    getAppList();
                }
            });
        }
        
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
    }
    
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // 视图已销毁，未完成的请求不再回调；onCreateView会重新请求
        MyApplication.getInstance().cancelPendingRequests("getAppCategory");
    }
    
}
