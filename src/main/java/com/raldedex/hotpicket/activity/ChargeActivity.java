/*
 * Recharge screen. Preset amounts from the gridview_charge_datas array fill a grid, and picking
 * one marks it selected and copies it into the amount field. The charge button checks the typed
 * amount, asks the backend for a recharge order, and hands the returned payOrder and the same
 * price string to PayService. The screen finishes only when PayService reports the payment as
 * paid.
 */
package com.raldedex.hotpicket.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.raldedex.hotpicket.HttpClients;
import com.raldedex.hotpicket.MyApplication;
import com.raldedex.hotpicket.R;
import com.raldedex.hotpicket.adapter.CommonAdapter;
import com.raldedex.hotpicket.adapter.ViewHolder;
import com.raldedex.hotpicket.entity.AccountRecharge;
import com.raldedex.hotpicket.entity.ChargeGridItemData;
import com.raldedex.hotpicket.utils.AbstractJsonResponseRequest;
import com.raldedex.hotpicket.views.SheepTitle;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import pay.PayService;

/**
 * ChargeActivity   /    充值
 **/
public class ChargeActivity extends BaseActivity implements View.OnClickListener {

    private SheepTitle mTitleBar = null;
    EditText charge_amount_ev;
    GridView charge_amount_gv;
    CommonAdapter<ChargeGridItemData> adapter;
    /**
     * The same list is handed to the adapter through setmDatas, so grid positions match indexes
     * here and selection flags change in place.
     */
    List<ChargeGridItemData> chargeDatas = new ArrayList<ChargeGridItemData>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge);
        setTitleBar();
        // initView must run first, because initData passes the list to the adapter that initView
        // creates.
        initView();
        initData();
    }

    private void setTitleBar() {
        mTitleBar = getTitleBar(R.id.mt_bar_layout);
        mTitleBar.setTitleText("充值");
        mTitleBar.setLeftImageAndClick(R.drawable.back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initView() {
        charge_amount_ev = (EditText) findViewById(R.id.charge_amount_ev);
        charge_amount_gv = (GridView) findViewById(R.id.charge_amount_gv);
        adapter = new CommonAdapter<ChargeGridItemData>(this, R.layout.item_charge_money_gv) {
            @Override
            public void convert(ViewHolder helper, ChargeGridItemData item) {
                helper.setText(R.id.id_item_money_tv, item.getChargeName());
                helper.getView(R.id.id_item_money_tv).setSelected(item.isSeled());
            }
        };
        charge_amount_gv.setAdapter(adapter);
        charge_amount_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Exactly one item stays selected: the clicked position becomes true and every
                // other item false.
                for (int i = 0; i < chargeDatas.size(); i++) {
                    chargeDatas.get(i).setSeled(i == position);
                }
                String amount = String.valueOf(chargeDatas.get(position).getChargeType());
                charge_amount_ev.setText(amount);
                // Puts the cursor after the copied amount; for "50" it lands at index 2.
                charge_amount_ev.setSelection(amount.length());
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.id_to_charge_btn).setOnClickListener(this);
    }

    @Override
    public void initData() {
        for (String amount : getResources().getStringArray(R.array.gridview_charge_datas)) {
            // Each array entry must be an integer string: "50" gives charge type 50 and label
            // "50元". A non-numeric entry makes Integer.parseInt throw NumberFormatException.
            chargeDatas.add(new ChargeGridItemData(Integer.parseInt(amount), amount + "元"));
        }
        adapter.setmDatas(chargeDatas);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.id_to_charge_btn:
            String price = charge_amount_ev.getText().toString().trim();
            // The pattern accepts digits with at most two decimals, so "10", "9.5" and "9.99"
            // pass, while "9.999", ".5" and "" fail. The second check rejects values such as "0"
            // or "0.00" that match the pattern but are not positive.
            if (!price.matches("\\d+(\\.\\d{1,2})?") || Double.valueOf(price) <= 0) {
                MyApplication.getInstance().showShortToast("请输入充值金额");
                return;
            }
            recharge(price);
            break;
        default:
            break;
        }
    }

    /**
     * 向后台下充值订单，再交给支付服务
     */
    private void recharge(final String price) {
        RequestParams params = new RequestParams();
        // The token stored in MyApplication is sent as the userID.
        params.put("userID", MyApplication.getInstance().getToken());
        params.put("price", price);
        // HttpClients replaces this URL's scheme and host with the configured backend, so only the
        // path and the query reach the server.
        HttpClients.get(getActivity(), "http://203.0.113.1/Interface/AccountRecharge.aspx", params, new AbstractJsonResponseRequest(true, getActivity()) {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dismissDialog();
                MyApplication.getInstance().showShortToast("网络异常，请稍后再试");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                dismissDialog();
                // fastjson maps the body onto AccountRecharge. The first entry of data carries the
                // payOrder used for payment.
                AccountRecharge recharge = JSON.parseObject(responseString, AccountRecharge.class);
                if (recharge.status) {
                    // The price passed on is the string the user entered, unchanged.
                    pay(recharge.data.get(0).payOrder, price);
                } else {
                    MyApplication.getInstance().showShortToast(recharge.msg);
                }
            }
        });
    }

    private void pay(String payOrder, String price) {
        PayService.pay(this, payOrder, price, new PayService.PayCallback() {
            @Override
            public void onPayResult(boolean paid) {
                // Only a paid result closes the screen. Otherwise the user stays on it and is told
                // the balance did not change.
                if (paid) {
                    MyApplication.getInstance().showShortToast("充值成功");
                    finish();
                } else {
                    MyApplication.getInstance().showShortToast("支付未完成，余额未变");
                }
            }
        });
    }
}
