/*
 * Balance screen. It looks up the logged-in user by username and shows the balance, the total
 * withdrawn and the frozen amount. One click handler serves the charge entry, the title's left
 * image and a back button. The balance string kept in count is written by the response and read
 * when the back button opens MoneyFirstActivity, so that button passes null if it is tapped before
 * the reply arrives.
 */
package com.raldedex.hotpicket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.raldedex.hotpicket.HttpClients;
import com.raldedex.hotpicket.MyApplication;
import com.raldedex.hotpicket.R;
import com.raldedex.hotpicket.entity.UserInfo;
import com.raldedex.hotpicket.utils.LoginUtils;
import com.raldedex.hotpicket.views.SheepTitle;

import java.util.ArrayList;

import org.apache.http.Header;

public class RemindMoneyActivity extends BaseActivity implements View.OnClickListener{

    private SheepTitle mTitle;
    /**
     * The balance text from the server. It stays null until setDetailData runs.
     */
    String count;
    
    /**
     * 我的余额
     */
    private TextView mRemindMoneyTv;
    
    /**
     * 累计提现
     */
    private TextView id_tixianzonge_tv;
    
    /**
     * 已冻结： 
     */
    private TextView id_dongjie_tv;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_money);
        
        initView();
        initData();
    }

    @Override
    protected void initView() {
        
        mTitle = getTitleBar(R.id.remind_price_title);
        mTitle.setTitleText("余额");
        // The title's left image and the views registered below all send clicks to this activity's
        // onClick.
        mTitle.setLeftImageAndClick(R.drawable.back_white, this);
        
        findViewById(R.id.id_back_btn).setOnClickListener(this);
        mRemindMoneyTv = (TextView) findViewById(R.id.id_my_remind_money_tv);
        id_tixianzonge_tv = (TextView) findViewById(R.id.id_tixianzonge_tv);
        id_dongjie_tv = (TextView) findViewById(R.id.id_dongjie_tv);
        findViewById(R.id.id_charge).setOnClickListener(this);
    }

    @Override
    public void initData() {
        getUserInfo();
    }
    

    @Override
    public void onClick(View view) {
        Intent intent; 
        switch (view.getId()) {
        case R.id.id_charge:
            // Opens the charge screen and finishes this one, so pressing back from charging does
            // not return here.
            intent = new Intent(this,ChargeActivity.class);
            startActivity(intent);
            finish();
            break;
        /**
         * 标题左侧返回 键
         */
        case R.id.sheet_title_left_image :
            // The left title image simply closes the screen.
            finish();
            break;
        case R.id.id_back_btn:
            // Opens MoneyFirstActivity with the current balance but leaves this activity running.
            // Control then falls into default, which does nothing.
            intent=new Intent(this,MoneyFirstActivity.class);
            intent.putExtra("count", count);
            startActivity(intent);
        default:
           
            break;
        }

    }
    
    private void getUserInfo() {
        RequestParams params = new RequestParams();
        // The lookup uses the username stored by LoginUtils, not a token.
        params.put("username", LoginUtils.getInstance().getUname());
        String url = "http://203.0.113.10/Interface/getUserInfoByID.aspx";
        HttpClients.get(this, url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                MyApplication.getInstance().showShortToast("连接服务器失败，请检查网络！");
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                UserInfo userInfo = JSON.parseObject(responseString, UserInfo.class);
                // If status is true, the views are filled. If status is false, the server's msg is
                // shown as a toast. If parsing gives null, nothing happens.
                if (userInfo != null && userInfo.isStatus()) {
                    setDetailData(userInfo.getData());
                    
                } else if (userInfo != null) {
                    MyApplication.getInstance().showShortToast(userInfo.getMsg());

                }

            }

        });

    }
    /**
     * Reads only the first user in the list, so data must hold at least one element. The server's
     * string values go straight into the three views.
     */
    private void setDetailData(ArrayList<UserInfo.user> data) {
        count=data.get(0).getAccount();
        mRemindMoneyTv.setText(count+"");
        id_tixianzonge_tv.setText((data.get(0).getWithdrawals()));
        id_dongjie_tv.setText((data.get(0).getUnaccount()));
    }
}
