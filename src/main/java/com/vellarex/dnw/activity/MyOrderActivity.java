/*
 * Loads the user's orders from the shop server and shows either an order list fragment or an
 * empty-state fragment in one container. It reuses the review screen's layout and view ids.
 * onCreate sets up the title bar, which sends the tagged POST request, and then looks up the
 * progress bar. The response hides the bar, parses "myorder" with Gson and picks a fragment
 * through setTabSelection. onStop cancels the request by tag, and onRestart sends it again if the
 * progress bar is still visible, since both the success and error paths hide it.
 */
package com.vellarex.dnw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.vellarex.dnw.R;
import com.vellarex.dnw.fragment.MyOrderFragment;
import com.vellarex.dnw.fragment.OrderNullFragment;
import com.vellarex.dnw.utils.Constants;
import com.vellarex.dnw.utils.MyApplication;
import com.vellarex.dnw.volley.VolleyErrorHelper;
import com.vellarex.dnw.widget.CommonTopView;
import com.vellarex.dnw.widget.DnwToast;
import com.vellarex.dnw.widget.DnwProgressBar;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyOrderActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Order rows from the last parsed response; null until then, and also null when the "myorder"
     * key is missing.
     */
    private List<Map<String, Object>> data = null;

    private FragmentTransaction transaction;
    private FragmentManager manager = this.getSupportFragmentManager();

    /**
     * Each is created lazily at most once and afterwards only hidden or shown; null means never
     * added.
     */
    private Fragment nullFragment;
    private Fragment myOrderFragment;

    private DnwProgressBar bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Shares the layout with MyCommentActivity, so the title bar id topview_mycomment and the
        // container address_fragment come from that layout.
        setContentView(R.layout.activity_my_comment);
        initViewTitle();

        // Set after getMyOrder has queued the request; the callbacks that read bar are delivered
        // later on the main thread, after onCreate has returned.
        bar = (DnwProgressBar) findViewById(R.id.myorder_progress);
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 初始化顶部导航条
     */

    private void initViewTitle() {
        CommonTopView titleView = (CommonTopView) findViewById(R.id.topview_mycomment);
        titleView.setAppTitle("订单查询");
        titleView.setLeftImage(R.drawable.back_arr);
        ImageView img_goback = titleView.getGoBack();
        img_goback.setOnClickListener(this);
        // Fires the network load from title setup, once per onCreate.
        getMyOrder();
    }

    /**
     * 根据传入的index参数来设置选中的fragment。
     *
     * @param index 0表示无数据页面，1表示订单列表。
     */
    private void setTabSelection(int index) {
        // 开启一个Fragment事务
        transaction = manager.beginTransaction();
        // 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
        hideFragments(transaction);
        // Both fragments were hidden above, so only the one for index is shown; any index other
        // than 0 or 1 leaves both hidden after the commit.
        switch (index) {
            case 0:
                if (nullFragment == null) {
                    // 如果OrderNullFragment为空，则创建一个并添加到界面上
                    nullFragment = new OrderNullFragment();
                    transaction.add(R.id.address_fragment, nullFragment);
                }
                transaction.show(nullFragment);
                break;

            case 1:
                if (myOrderFragment == null) {
                    // 如果MyOrderFragment为空，则创建一个并添加到界面上
                    myOrderFragment = new MyOrderFragment();
                    Bundle bundle = new Bundle();
                    myOrderFragment.setArguments(bundle);
                    // Passes the list to the fragment through the static Constants.data instead of
                    // the empty bundle; it is set only on first creation, so later responses would
                    // not reach an existing fragment.
                    Constants.data = data;
                    transaction.add(R.id.address_fragment, myOrderFragment);
                }
                transaction.show(myOrderFragment);
                break;

            default:
                break;
        }
        transaction.commit();
    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     *
     * @param transaction 用于对Fragment执行操作的事务
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (nullFragment != null) {
            transaction.hide(nullFragment);
        }
        if (myOrderFragment != null) {
            transaction.hide(myOrderFragment);
        }
    }

    private void getMyOrder() {
        String tag = "getMyOrder";
        String url = "http://shop.example/appservers/";
        StringRequest stringRequest = new StringRequest(Method.POST, url,
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        System.out.println("请求结果:" + response);
                        // Hidden before parsing so a malformed response also clears the loading
                        // state that onRestart checks.
                        bar.setVisibility(View.GONE);
                        Gson gson = new Gson();
                        Type type = new TypeToken<Map<String, Object>>() {
                        }.getType();
                        try {
                            Map<String, Object> map = gson.fromJson(response,
                                    type);
                            // Unchecked cast; a value that is not an array, or a null map from an
                            // empty response body, throws and is handled by the catch below.
                            data = (List<Map<String, Object>>) map
                                    .get("myorder");
                        } catch (Exception e) {
                            e.printStackTrace();
                            new DnwToast(MyOrderActivity.this).createToasts("数据格式有误", getLayoutInflater());
                            return;
                        }

                        // An absent or empty list both select the empty-state screen, e.g.
                        // {"myorder":[]} gives setTabSelection(0).
                        if (data == null || data.size() == 0) {
                            setTabSelection(0);
                        } else {
                            setTabSelection(1);
                        }
                    }

                }, new StrErrListener()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                Log.i("userid--->", Constants.USERID);
                params.put("userid", Constants.USERID);
                params.put("action", "getMyOrder");
                return params;
            }
        };
        MyApplication.getInstance().addToRequestQueue(stringRequest, tag);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goback:
                finish();
                break;
            // rightButton opens the address editor screen.
            case R.id.rightButton:
                Intent intent = new Intent(MyOrderActivity.this,
                        EditAddressActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    private class StrErrListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Hiding the bar here marks the request as answered, so onRestart will not resend it
            // after an error.
            bar.setVisibility(View.GONE);
            Toast.makeText(MyOrderActivity.this,
                    VolleyErrorHelper.getMessage(error, MyOrderActivity.this),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels by the same tag used in getMyOrder, so a pending response is not delivered to
        // the stopped screen.
        MyApplication.getInstance().cancelPendingRequests("getMyOrder");
    }

    /**
     * 停止前订单未返回时重新获取
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // A visible bar means neither callback ran, e.g. the request was cancelled in onStop, so
        // it is sent again.
        if (bar.getVisibility() == View.VISIBLE) {
            getMyOrder();
        }
    }

}
