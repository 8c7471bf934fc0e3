/*
 * Shows and manages the logged-in user's saved addresses. Once the view is built, a POST fetches
 * the list, and Gson reads the "addList" entry of the response into data. An empty or missing list
 * shows AddressNullFragment; otherwise the list is published in Constants.data and a new
 * AddressFragment is shown. The progress bar stays visible until a fragment is shown or an error
 * arrives, so onStop, which cancels requests tagged "getAddress", works with onRestart, which
 * fetches again when the bar is still visible. An "action" extra in the launching intent is handed
 * on to the fragments and the editor, and makes the screen return RESULT_OK when closed.
 */
package com.vellarex.dnw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.vellarex.dnw.R;
import com.vellarex.dnw.fragment.AddressFragment;
import com.vellarex.dnw.fragment.AddressNullFragment;
import com.vellarex.dnw.utils.Constants;
import com.vellarex.dnw.utils.MyApplication;
import com.vellarex.dnw.volley.VolleyErrorHelper;
import com.vellarex.dnw.widget.CommonTopView;
import com.vellarex.dnw.widget.DnwProgressBar;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManageAddActivity extends FragmentActivity implements View.OnClickListener{
    //添加地址跳转码
    private final int ADD_ADDRESS = 40;
    //编辑标识
    private final String ACTION = "add";
    //展示地址的List
    private List<Map<String,Object>> data = null;
    //当前实例
    private static ManageAddActivity Instance;
    //碎片管理器
    private FragmentManager manager = getSupportFragmentManager();
    //碎片事务
    private FragmentTransaction transaction;
    //地址空碎片
    private Fragment nullFragment;
    //地址碎片
    private Fragment addFragment;
    //进度条
    private DnwProgressBar bar;

    private String notifydata = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android throws at runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_manager_address);

        // initViewTitle also starts the first address fetch.
        initViewTitle();
        // Published for getInstance; each new instance replaces the previous one.
        Instance = this;
        //实例化进度条
        bar = (DnwProgressBar) findViewById(R.id.manager_address_progress);
    }

    /**
     * 顶部控件初始化
     */
    private void initViewTitle() {
        // The back image and the right "添加" button both go to onClick, which tells them apart by
        // view id.
        CommonTopView topView = (CommonTopView) findViewById(R.id.topview_manager_address);
        topView.setAppTitle("地址管理");
        topView.setLeftImage(R.drawable.back_arr);

        ImageView button = topView.getGoBack();
        topView.setRightButton("添加");
        Button addBtn = topView.getRightButton();
        addBtn.setOnClickListener(this);

        button.setOnClickListener(this);

        getAddress();
    }

    /**
     * Returns the most recently created instance, or null if onCreate has not yet run.
     */
    public static ManageAddActivity getInstance() {
        return Instance;
    }

    /**
     * 重启时执行
     */
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
    }

    /**
     * 停止前地址未返回时重新获取
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // A visible bar means the request was still pending when onStop cancelled it, so the list
        // is requested again.
        if (bar.getVisibility() == View.VISIBLE) {
            getAddress();
        }
    }

    /**
     * 后台执行
     */
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //标识符
            String from = null;
            try{
                // Same rule as the back image in onClick: only a caller that passed a non-empty
                // "action" gets RESULT_OK; otherwise the result is left at its default.
                from = getIntent().getStringExtra("action");
            }catch(Exception e){
                e.printStackTrace();
            }
            if (from!=null && !from.equals("")){
                setResult(RESULT_OK);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 编辑碎片替换函数
     * @param index
     */
    public void setTabSelection(int index) {
        transaction = manager.beginTransaction();
        hideFragments(transaction);// 隐藏所有碎片
        // A result is ready once a tab is chosen, so the bar is hidden; onRestart then skips
        // fetching again.
        bar.setVisibility(View.GONE);
        switch (index) {
            case 0:     //当该用户没有地址是,显示comment
                // The empty-list fragment is built only once and reused. It receives arguments
                // only when "action" is non-empty, so otherwise it has none.
                if (nullFragment == null) {
                    nullFragment = new AddressNullFragment();
                    Bundle bundle = new Bundle();
                    String from = getIntent().getStringExtra("action");
                    if (from != null && !from.equals("")){
                        bundle.putString("action", from);
                        nullFragment.setArguments(bundle);
                    }
                    transaction.add(R.id.address_fragment, nullFragment);

                }
                transaction.show(nullFragment);
                break;

            case 1:     //当用户有地址时,展示地址列表
                if (addFragment == null) {
                    addFragment = new AddressFragment();
                    Bundle bundle = new Bundle();
                    String from = getIntent().getStringExtra("action");

                    if (from != null && !from.equals("")){
                        bundle.putString("action", from);
                        addFragment.setArguments(bundle);
                    }
                    // The list goes into the shared static field before the fragment is added, so
                    // it is already set when the fragment is attached.
                    Constants.data = data;

                    transaction.add(R.id.address_fragment, addFragment);
                } else {
                    // Each reload removes the old list fragment and adds a new one, so the shown
                    // list always comes from the latest data.
                    transaction.remove(addFragment);

                    addFragment = new AddressFragment();
                    Bundle bundle = new Bundle();
                    String from = getIntent().getStringExtra("action");

                    if (from != null && !from.equals("")){
                        bundle.putString("action", from);
                        addFragment.setArguments(bundle);
                    }
                    Constants.data = data;

                    transaction.add(R.id.address_fragment, addFragment);
                }
                transaction.show(addFragment);
                break;
        }
        transaction.commit();
    }

    /**
     * 碎片控件的隐藏
     * @param transaction
     */
    public void hideFragments(FragmentTransaction transaction) {
        // Hides only the fragments already created, so the chosen one is the only one left
        // visible.
        if (nullFragment != null) {
            transaction.hide(nullFragment);
        }
        if (addFragment != null) {
            transaction.hide(addFragment);
        }
    }

    /**
     * 获取地址
     */
    public void getAddress() {
        String url="http://appserver.example/appservers/";

        // POST with form fields userid and action=getAddress. The "getAddress" tag is what onStop
        // uses to cancel the request.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        System.out.println("请求结果:" + response);
                        Gson gson = new Gson();
                        // Gson turns JSON objects into maps and JSON arrays into lists, which is
                        // what lets "addList" be cast to a list of maps.
                        Type type = new TypeToken<Map<String, Object>>() {}.getType();

                        try {
                            Map<String, Object> result = gson.fromJson(
                                    response, type);

                            if(result != null){
                                // If "addList" is absent, data becomes null, which the check below
                                // treats as an empty list.
                                data = (List<Map<String,Object>>)result.get("addList");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // For example, null or [] shows the empty-list fragment, while a list with
                        // one address shows the list fragment.
                        if(data==null){
                            setTabSelection(0);
                        }else if(data.size()==0){
                            setTabSelection(0);
                        }else{
                            setTabSelection(1);
                        }
                    }
                },new StrErrListener()) {

            // Volley calls this when it builds the request body, so it sends whatever
            // Constants.USERID holds at that moment.
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> map=new HashMap<String,String>();

                map.put("userid", Constants.USERID);
                Log.i("userid--->", Constants.USERID);
                map.put("action", "getAddress");

                return map;
            }
        };
        MyApplication.getInstance().addToRequestQueue(stringRequest, "getAddress");
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goback:
                String from = getIntent().getStringExtra("action");
                if (from!=null && !from.equals("")){
                    setResult(RESULT_OK);
                }
                finish();
                break;

            case R.id.rightButton:

                Intent intent = new Intent(ManageAddActivity.this, EditAddressActivity.class);
                //重启的标识符
                String from1 = getIntent().getStringExtra("action");
                if (from1!=null && !from1.equals("")){
                    intent.putExtra("from", from1);
                }
                intent.putExtra("action", ACTION);
                // ADD_ADDRESS (40) brings the editor's result back to onActivityResult.
                startActivityForResult(intent, ADD_ADDRESS);
                break;
            default:
                break;
        }
    }

    /**
     * 在onStop中取消队列中所有请求
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Cancels any pending fetch; onRestart tells from the still-visible bar that the request
        // has to be sent again.
        MyApplication.getInstance().cancelPendingRequests("getAddress");
    }

    /**
     * 跳转页面返回码处理
     * @param requestCode
     * @param resultCode
     * @param data
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data){

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A successful add or edit (code 30) reloads the list, which rebuilds the list
            // fragment.
            case ADD_ADDRESS:
                if(resultCode == RESULT_OK){
                    System.out.println("添加完成地址");
                    getAddress();
                }
                break;

            case 30:
                if(resultCode == RESULT_OK){
                    System.out.println("编辑地址回传");
                    getAddress();
                }
                break;
            default:
                break;
        }
    }

    //错误监听类,监听网络错误
    private class StrErrListener implements Response.ErrorListener{

        @Override
        public void onErrorResponse(VolleyError error) {
            // Hiding the bar here also stops onRestart from fetching again after a failed request;
            // the fragment area stays as it was.
            Toast.makeText(ManageAddActivity.this,VolleyErrorHelper.getMessage(error, ManageAddActivity.this),Toast.LENGTH_LONG).show();
            bar.setVisibility(View.GONE);
        }

    }
}
