/*
 * Runs a screen with two flows: withdrawing balance to a saved bank account, and paying a fixed
 * phone top-up amount chosen from eight check boxes. The bank account is picked from a popup list
 * that getData fills from the server, where the last row always opens AddBankActivity, whose
 * result comes back through onActivityResult with request code 1001. Either path stores the chosen
 * account in mMoneyBankFristEntity and its text in id_bank_code, and nextData later reads both.
 * The top-up flow asks LoginUtils for a token first and then sends it with the phone number and
 * the amount in money. Deleting an account calls deleteItemData, which clears the selection when
 * it was the one shown and reloads the list.
 */
package com.raldedex.hotpicket.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.raldedex.hotpicket.HttpClients;
import com.raldedex.hotpicket.MyApplication;
import com.raldedex.hotpicket.R;
import com.raldedex.hotpicket.adapter.CommonAdapter;
import com.raldedex.hotpicket.adapter.ViewHolder;
import com.raldedex.hotpicket.entity.BaseBean;
import com.raldedex.hotpicket.entity.MoneyBankFristEntity;
import com.raldedex.hotpicket.utils.AbstractJsonResponseRequest;
import com.raldedex.hotpicket.utils.LoginUtils;
import com.raldedex.hotpicket.utils.TokenBack;
import com.raldedex.hotpicket.utils.Utils;
import com.raldedex.hotpicket.views.SheepTitle;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * moneyFirstActivity   /    提现
 **/
public class MoneyFirstActivity extends BaseActivity implements OnClickListener {
    TextView id_bank_code;
    /**
     * Filled nowhere in this class; the bank list lives in the adapter instead.
     */
    List<String> list = new ArrayList<String>();
    /**
     * Created only when the popup opens, and also used by getData's callback, so getData relies on
     * initPopWindow having run first.
     */
    CommonAdapter<MoneyBankFristEntity> adapter;
    TextView id_shiji_daozhang_tv;
    EditText id_price_et, phone;
    Button btn_chongzhi;
    TextView tv_money_phone;
    /**
     * The account that nextData submits; set by a list click or by the result of the add screen.
     */
    MoneyBankFristEntity mMoneyBankFristEntity;
    /**
     * Id of an account just returned by AddBankActivity; while it is non-empty it decides which
     * row is highlighted, ahead of selectbackIdItem.
     */
    String bankIdSave;
    /**
     * Id of the row last clicked in the popup; starts at "-1", so no row matches before the first
     * click.
     */
    String selectbackIdItem = "-1";
    /**
     * Id of the account currently shown in id_bank_code, compared after a delete to decide whether
     * the shown selection must be cleared.
     */
    String deleteBankId;
    /**
     * Balance passed in by the caller as the "count" extra, used only for the amount field's hint.
     */
    String count;
    private SheepTitle mTitleBar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onClick(rb1) runs last because it needs the boxes that initView binds; it preselects the
        // first box, so money is "1" rather than null before any tap.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_first);
        setTitleBar();
        initView();
        initData();
        onClick(rb1);
    }

    private void setTitleBar() {
        // Back arrow in the title bar just closes the screen.
        mTitleBar = getTitleBar(R.id.mt_bar_layout);
        mTitleBar.setTitleText("余额/兑现");
        mTitleBar.setLeftImageAndClick(R.drawable.back_white, new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    protected void initView() {
        id_bank_code = (TextView) findViewById(R.id.id_bank_code);
        id_shiji_daozhang_tv = (TextView) findViewById(R.id.id_shiji_daozhang_tv);
        id_price_et = (EditText) findViewById(R.id.id_price_et);

        phone = (EditText) findViewById(R.id.phone);
        tv_money_phone = (TextView) findViewById(R.id.tv_money_phone);
        btn_chongzhi = (Button) findViewById(R.id.btn_chongzhi);
        // The eight boxes act as one single-choice group: this activity is their listener, and
        // onClick checks one box and unchecks the rest.
        rb1 = (CheckBox) findViewById(R.id.rb_1);
        rb1.setOnClickListener(this);
        rb2 = (CheckBox) findViewById(R.id.rb_2);
        rb2.setOnClickListener(this);
        rb5 = (CheckBox) findViewById(R.id.rb_5);
        rb5.setOnClickListener(this);
        rb10 = (CheckBox) findViewById(R.id.rb_10);
        rb10.setOnClickListener(this);
        rb15 = (CheckBox) findViewById(R.id.rb_15);
        rb15.setOnClickListener(this);
        rb20 = (CheckBox) findViewById(R.id.rb_20);
        rb20.setOnClickListener(this);
        rb30 = (CheckBox) findViewById(R.id.rb_30);
        rb30.setOnClickListener(this);
        rb50 = (CheckBox) findViewById(R.id.rb_50);
        rb50.setOnClickListener(this);

        btn_chongzhi.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The number is read at click time and kept in the telephone field because
                // initDataPhone runs later, inside the token callback, and reads it from there.
                telephone = phone.getText().toString();
                // Only emptiness and a length of exactly 11 characters are checked, so
                // "1380013800" (10 characters) is refused while any 11-character text passes.
                if ("".equals(telephone)) {
                    Toast.makeText(MoneyFirstActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if (telephone.length() != 11) {
                        Toast.makeText(MoneyFirstActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // money is normally set by the preselection in onCreate, so this branch only
                // matters if it was somehow left empty.
                if ("".equals(money)) {
                    Toast.makeText(MoneyFirstActivity.this, "金额不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The top-up request needs a fresh token, which LoginUtils hands back
                // asynchronously; initDataPhone receives it and sends it as the "scode" parameter.
                LoginUtils.getInstance().requestToken(getActivity(), new TokenBack() {

                    @Override
                    public void onTokenBack(String token) {

                        initDataPhone(token);

                    }
                });


            }
        });
        findViewById(R.id.id_tixian_xiayibu).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // hasRequest is true while a withdrawal is in flight, so repeated taps do not send
                // duplicate requests.
                if (!hasRequest) {
                    nextData();
                }

            }
        });
        count = getIntent().getStringExtra("count");
        // An empty or missing extra shows a balance of 0 in the hint.
        if (Utils.isEmpty(count)) {
            id_price_et.setHint("当前零钱余额0元");
        } else {
            id_price_et.setHint("当前零钱余额" + count + "元");
        }
        id_bank_code.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The account list is loaded anew each time the popup opens.
                initPopWindow();

            }
        });

        id_price_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keep at most two digits after the decimal point
                if (s.toString().contains(".")) {
                    // Characters after the point = length - 1 - index of the point; for "12.345"
                    // that is 6 - 1 - 2 = 3, so the text is cut to "12.34". setText fires this
                    // watcher again with the shortened text, which then passes.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        id_price_et.setText(s);
                        id_price_et.setSelection(s.length());
                    }
                }


                // Only a text that is exactly "." matches; it becomes "0." with the cursor after
                // the point, so the parse below never sees a bare point.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    id_price_et.setText(s);
                    id_price_et.setSelection(2);
                }

                // Preview of the amount actually received: above 200 the fee is 0.5 percent (300
                // gives 300 - 1.5 = 298.5); from 1 to 200 it is a flat 1 (50 gives 49); below 1 it
                // shows 0.
                if (!Utils.isEmpty(s.toString())) {
                    double shu = Double.valueOf(s.toString());
                    if (shu > 200) {

                        id_shiji_daozhang_tv.setText("实际到账金额为" + Utils.formatTwoDecimals((shu - 0.05 * shu * 0.1)) + "元");

                    } else if (shu >= 1 && shu <= 200) {
                        id_shiji_daozhang_tv.setText("实际到账金额为" + Utils.formatTwoDecimals((shu - 1)) + "元");

                    } else {
                        id_shiji_daozhang_tv.setText("实际到账金额为" + "0元");
                    }
                } else {
                    id_shiji_daozhang_tv.setText("");

                }
                // No leading zeros unless followed by a decimal point
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {

                    if (!s.toString().substring(1, 2).equals(".")) {
                        id_price_et.setText(s.subSequence(0, 1));
                        id_price_et.setSelection(1);
                        return;
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Phone number captured by the top-up button, and the group of amount boxes handled by
     * onClick.
     */
    String telephone;
    CheckBox rb1, rb2, rb5, rb10, rb15, rb20, rb30, rb50;

    @Override
    public void onClick(View v) {
        // Each case checks its own box in white text, unchecks and greys the other seven, and
        // writes a fixed amount into money. The amounts follow the case bodies: rb_1 to rb_10 give
        // 1, 2, 5 and 10, then rb_15, rb_20, rb_30 and rb_50 give 20, 30, 50 and 100.
        switch (v.getId()) {
            case R.id.rb_1:
                rb1.setChecked(true);
                rb1.setTextColor(Color.parseColor("#FFFFFF"));
                rb2.setChecked(false);
                rb5.setChecked(false);
                rb10.setChecked(false);
                rb15.setChecked(false);
                rb20.setChecked(false);
                rb30.setChecked(false);
                rb50.setChecked(false);

                rb2.setTextColor(Color.parseColor("#7f7f7f"));
                rb5.setTextColor(Color.parseColor("#7f7f7f"));
                rb10.setTextColor(Color.parseColor("#7f7f7f"));
                rb15.setTextColor(Color.parseColor("#7f7f7f"));
                rb20.setTextColor(Color.parseColor("#7f7f7f"));
                rb30.setTextColor(Color.parseColor("#7f7f7f"));
                rb50.setTextColor(Color.parseColor("#7f7f7f"));
                money = "1";
                break;
            case R.id.rb_2:
                rb1.setChecked(false);
                rb2.setChecked(true);
                rb2.setTextColor(Color.parseColor("#FFFFFF"
                ));
                rb5.setChecked(false);
                rb10.setChecked(false);
                rb15.setChecked(false);
                rb20.setChecked(false);
                rb30.setChecked(false);
                rb50.setChecked(false);

                rb1.setTextColor(Color.parseColor("#7f7f7f"));
                rb5.setTextColor(Color.parseColor("#7f7f7f"));
                rb10.setTextColor(Color.parseColor("#7f7f7f"));
                rb15.setTextColor(Color.parseColor("#7f7f7f"));
                rb20.setTextColor(Color.parseColor("#7f7f7f"));
                rb30.setTextColor(Color.parseColor("#7f7f7f"));
                rb50.setTextColor(Color.parseColor("#7f7f7f"));

                money = "2";
                break;
            case R.id.rb_5:
                rb1.setChecked(false);
                rb2.setChecked(false);
                rb5.setTextColor(Color.parseColor("#FFFFFF"));
                rb5.setChecked(true);
                rb10.setChecked(false);
                rb15.setChecked(false);
                rb20.setChecked(false);
                rb30.setChecked(false);
                rb50.setChecked(false);

                rb1.setTextColor(Color.parseColor("#7f7f7f"));
                rb2.setTextColor(Color.parseColor("#7f7f7f"));
                rb10.setTextColor(Color.parseColor("#7f7f7f"));
                rb15.setTextColor(Color.parseColor("#7f7f7f"));
                rb20.setTextColor(Color.parseColor("#7f7f7f"));
                rb30.setTextColor(Color.parseColor("#7f7f7f"));
                rb50.setTextColor(Color.parseColor("#7f7f7f"));
                money = "5";
                break;
            case R.id.rb_10:
                money = "10";
                rb1.setChecked(false);
                rb2.setChecked(false);
                rb5.setChecked(false);
                rb10.setChecked(true);
                rb10.setTextColor(Color.parseColor("#FFFFFF"));
                rb15.setChecked(false);
                rb20.setChecked(false);
                rb30.setChecked(false);
                rb50.setChecked(false);

                rb2.setTextColor(Color.parseColor("#7f7f7f"));
                rb5.setTextColor(Color.parseColor("#7f7f7f"));
                rb1.setTextColor(Color.parseColor("#7f7f7f"));
                rb15.setTextColor(Color.parseColor("#7f7f7f"));
                rb20.setTextColor(Color.parseColor("#7f7f7f"));
                rb30.setTextColor(Color.parseColor("#7f7f7f"));
                rb50.setTextColor(Color.parseColor("#7f7f7f"));
                break;
            case R.id.rb_15:
                money = "20";
                rb1.setChecked(false);
                rb2.setChecked(false);
                rb5.setChecked(false);
                rb10.setChecked(false);
                rb15.setChecked(true);
                rb15.setTextColor(Color.parseColor("#FFFFFF"));
                rb20.setChecked(false);
                rb30.setChecked(false);
                rb50.setChecked(false);

                rb2.setTextColor(Color.parseColor("#7f7f7f"));
                rb5.setTextColor(Color.parseColor("#7f7f7f"));
                rb10.setTextColor(Color.parseColor("#7f7f7f"));
                rb1.setTextColor(Color.parseColor("#7f7f7f"));
                rb20.setTextColor(Color.parseColor("#7f7f7f"));
                rb30.setTextColor(Color.parseColor("#7f7f7f"));
                rb50.setTextColor(Color.parseColor("#7f7f7f"));
                break;
            case R.id.rb_20:
                money = "30";
                rb1.setChecked(false);
                rb2.setChecked(false);
                rb5.setChecked(false);
                rb10.setChecked(false);
                rb15.setChecked(false);
                rb20.setChecked(true);
                rb20.setTextColor(Color.parseColor("#FFFFFF"));
                rb30.setChecked(false);
                rb50.setChecked(false);

                rb2.setTextColor(Color.parseColor("#7f7f7f"));
                rb5.setTextColor(Color.parseColor("#7f7f7f"));
                rb10.setTextColor(Color.parseColor("#7f7f7f"));
                rb15.setTextColor(Color.parseColor("#7f7f7f"));
                rb1.setTextColor(Color.parseColor("#7f7f7f"));
                rb30.setTextColor(Color.parseColor("#7f7f7f"));
                rb50.setTextColor(Color.parseColor("#7f7f7f"));
                break;
            case R.id.rb_30:
                money = "50";
                rb1.setChecked(false);
                rb2.setChecked(false);
                rb5.setChecked(false);
                rb10.setChecked(false);
                rb15.setChecked(false);
                rb20.setChecked(false);
                rb30.setTextColor(Color.parseColor("#FFFFFF"));
                rb30.setChecked(true);
                rb50.setChecked(false);

                rb2.setTextColor(Color.parseColor("#7f7f7f"));
                rb5.setTextColor(Color.parseColor("#7f7f7f"));
                rb10.setTextColor(Color.parseColor("#7f7f7f"));
                rb15.setTextColor(Color.parseColor("#7f7f7f"));
                rb20.setTextColor(Color.parseColor("#7f7f7f"));
                rb1.setTextColor(Color.parseColor("#7f7f7f"));
                rb50.setTextColor(Color.parseColor("#7f7f7f"));
                break;
            case R.id.rb_50:
                money = "100";
                rb1.setChecked(false);
                rb2.setChecked(false);
                rb5.setChecked(false);
                rb10.setChecked(false);
                rb15.setChecked(false);
                rb20.setChecked(false);
                rb30.setChecked(false);
                rb50.setChecked(true);
                rb50.setTextColor(Color.parseColor("#FFFFFF"));

                rb2.setTextColor(Color.parseColor("#7f7f7f"));
                rb5.setTextColor(Color.parseColor("#7f7f7f"));
                rb10.setTextColor(Color.parseColor("#7f7f7f"));
                rb15.setTextColor(Color.parseColor("#7f7f7f"));
                rb20.setTextColor(Color.parseColor("#7f7f7f"));
                rb30.setTextColor(Color.parseColor("#7f7f7f"));
                rb1.setTextColor(Color.parseColor("#7f7f7f"));
                break;

            // Any other id leaves money unchanged, so the label below still shows the previous
            // amount.
            default:
                break;
        }
        // Shows the chosen amount, for example "50元" after tapping rb_30.
        tv_money_phone.setText(money + "元");
    }

    /**
     * Amount of the selected top-up box as a decimal string; initDataPhone parses it with
     * Integer.parseInt.
     */
    String money;


    @Override
    public void initData() {

    }

    /**
     * Set only after validation passes, and reset in both response callbacks, so an early return
     * for a missing account or amount never leaves the button locked.
     */
    boolean hasRequest;

    private void nextData() {
        RequestParams params = new RequestParams();
        // The stored token is sent as the user id.
        params.put("userID", MyApplication.getInstance().getToken());

        // An empty account label means nothing is selected; deleteItemData clears the label when
        // the chosen account is deleted, which is what stops a withdrawal to it here.
        if (id_bank_code != null && id_bank_code.getText().length() == 0) {
            MyApplication.getInstance().showShortToast("请输入银行卡");
            return;
        } else {
            // When the label is not empty, mMoneyBankFristEntity was set by the same list click or
            // add-screen result that set the label.
            params.put("UserBankID", mMoneyBankFristEntity.getBankID());
            params.put("bankType", mMoneyBankFristEntity.getBankType());
            params.put("bank_ID", mMoneyBankFristEntity.getBank_ID());
            // Spaces are stripped from the card number, so "6222 0000" is sent as "62220000".
            String bankCardStr = mMoneyBankFristEntity.getBankCard().replace(" ", "");
            params.put("bankCard", bankCardStr);

        }

        if (id_price_et != null && id_price_et.getText().length() == 0) {
            MyApplication.getInstance().showShortToast("请输入提现金额");
            return;
        } else {
            // The amount is sent exactly as typed; the watcher has already limited it to two
            // decimals and removed leading zeros.
            params.put("price", id_price_et.getText().toString());

        }
        hasRequest = true;
        Utils.getUtils().showProgressDialog(this, null);
        HttpClients.get(getActivity(), "http://203.0.113.1/Interface/WithdrawalsCash.aspx", params, new AbstractJsonResponseRequest(true, getActivity()) {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Both dialogs are dismissed here too, so a failed request never leaves the
                // progress dialog on screen.
                hasRequest = false;
                dismissDialog();
                Utils.getUtils().dismissDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hasRequest = false;
                if (responseString != null) {
                    JSONObject object = JSONObject.parseObject(responseString);
                    String msg = object.getString("msg");
                    boolean status = object.getBoolean("status");
                    // The server's message is shown whether or not the withdrawal succeeded; only
                    // a true status moves on to MoneyListActivity.
                    MyApplication.getInstance().showShortToast(msg);
                    if (status) {
                        startActivity(new Intent(getActivity(), MoneyListActivity.class));
                    }
                }
                dismissDialog();
                Utils.getUtils().dismissDialog();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 1001 is the request code used when the list's last row opens AddBankActivity.
            case 1001:
                if (data != null) {
                    Bundle b = data.getExtras();
                    if (b != null) {
                        bankIdSave = b.getString("bankIdSave");
                        String showTextSave = b.getString("showTextSave");
                        String Bank_IDSave = b.getString("Bank_IDSave");
                        String BankTypeSave = b.getString("BankTypeSave");
                        String BankCardSave = b.getString("BankCardSave");
                        // An empty or missing id means no account was added, so the current
                        // selection stays as it was.
                        if (!Utils.isEmpty(bankIdSave)) {
                            id_bank_code.setText(showTextSave);
                            // Builds the account from the returned extras so nextData can submit
                            // it without reloading the list; it also becomes the shown,
                            // highlighted and delete-tracked account.
                            mMoneyBankFristEntity = new MoneyBankFristEntity();
                            mMoneyBankFristEntity.setBank_ID(Bank_IDSave);
                            mMoneyBankFristEntity.setBankID(bankIdSave);
                            mMoneyBankFristEntity.setBankType(BankTypeSave);
                            mMoneyBankFristEntity.setBankCard(BankCardSave);
                            deleteBankId = bankIdSave;
                        }
                    }

                }
                break;

            default:
                break;
        }

    }

    private void initPopWindow() {
        WindowManager wm = (WindowManager) getActivity().getSystemService(WINDOW_SERVICE);
        // The popup is 200 pixels narrower than the screen and as tall as its rows need.
        int width = wm.getDefaultDisplay().getWidth();
        wm.getDefaultDisplay().getHeight();
        View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popupwindow, null);
        PopupWindow popupWindow = new PopupWindow(findViewById(R.id.id_bank_code));
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(width - 200);
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);

        // getData is asynchronous; its callback fills the adapter created below and reaches it
        // through the adapter field.
        getData();

        ListView listView = (ListView) contentView.findViewById(R.id.popuplist);

        // The adapter's own rows come only from getData, via setmDatas.
        adapter = new CommonAdapter<MoneyBankFristEntity>(getActivity(), R.layout.item_activity_money_frist) {
            @Override
            public void convert(ViewHolder helper, final MoneyBankFristEntity item) {
                helper.setText(R.id.id_textview, item.getShowText());
                // A row is shaded when its id matches bankIdSave, or, when bankIdSave is empty,
                // when it matches the last clicked id in selectbackIdItem; every other row is
                // white.
                if (!Utils.isEmpty(bankIdSave)) {
                    if (bankIdSave.equals(item.getBankID())) {
                        helper.getView(R.id.id_textview).setBackgroundResource(R.color.e4e0e1);
                    } else {
                        helper.getView(R.id.id_textview).setBackgroundResource(R.color.white);
                    }
                } else if (!Utils.isEmpty(selectbackIdItem) && selectbackIdItem.equals(item.getBankID())) {
                    helper.getView(R.id.id_textview).setBackgroundResource(R.color.e4e0e1);
                } else {
                    helper.getView(R.id.id_textview).setBackgroundResource(R.color.white);
                }
                // The last row is the "add account" entry and cannot be deleted
                if (helper.getPosition() + 1 == adapter.getCount()) {
                    helper.getView(R.id.id_delete_iv).setVisibility(View.GONE);
                } else {
                    helper.getView(R.id.id_delete_iv).setVisibility(View.VISIBLE);
                }
                // The id is captured per row so the confirm dialog deletes the row the icon
                // belongs to, even if the list has been reloaded meanwhile.
                final String bankIdDetele = item.getBankID();
                helper.getView(R.id.id_delete_iv).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(MoneyFirstActivity.this).setTitle("确定删除此张银行卡").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteItemData(bankIdDetele);
                            }
                        }).show();
                    }
                });
            }
        };
        listView.setAdapter(adapter);
        // A background drawable together with outside-touchable lets a tap outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new PaintDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Drops the popup below the account row, moved right by the label's left offset so it
        // lines up with the label.
        popupWindow.showAsDropDown(findViewById(R.id.id_bank_code_ll), id_bank_code.getLeft(), 0);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last row is the add entry that getData appends, so it starts AddBankActivity
                // for a result instead of selecting an account.
                if (adapter.getCount() == (position + 1)) {
                    startActivityForResult(new Intent(MoneyFirstActivity.this, AddBankActivity.class), 1001);
                } else {
                    // A real row becomes the selected, shown, highlighted and delete-tracked
                    // account.
                    mMoneyBankFristEntity = adapter.getItem(position);
                    id_bank_code.setText(adapter.getItem(position).getShowText());
                    deleteBankId = adapter.getItem(position).getBankID();
                    selectbackIdItem = adapter.getItem(position).getBankID();
                    adapter.notifyDataSetChanged();
                    // Clearing bankIdSave hands highlighting over to selectbackIdItem, so the
                    // clicked row stays shaded on the next render.
                    bankIdSave = "";
                }
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Asks the server to delete one saved account by id and, on success, reloads the list through
     * getData, which needs the adapter from initPopWindow.
     */
    void deleteItemData(final String bankIdDetele) {
        RequestParams params = new RequestParams();
        params.put("userID", MyApplication.getInstance().getToken());
        params.put("UserBankID", bankIdDetele);
        HttpClients.get(getActivity(), "http://203.0.113.1/Interface/delUserBankCard.aspx", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyApplication.getInstance().showShortToast("连接服务器失败，请检查网络！");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (responseString != null) {
                    JSONObject object = JSONObject.parseObject(responseString);
                    // Only the status is used; a failed delete shows nothing to the user.
                    object.getString("msg");
                    boolean status = object.getBoolean("status");
                    if (status) {
                        // If the deleted account is the one shown, the label and bankIdSave are
                        // cleared; the label being empty is what makes nextData refuse a
                        // withdrawal to it.
                        if (!Utils.isEmpty(deleteBankId) && deleteBankId.equals(bankIdDetele)) {
                            id_bank_code.setText("");
                            bankIdSave = "";
                        }
                        getData();
                    }
                }
            }
        });
    }

    /**
     * Loads the user's saved accounts and replaces the adapter's rows with them.
     */
    void getData() {
        RequestParams params = new RequestParams();
        params.put("userID", MyApplication.getInstance().getToken());
        HttpClients.get(getActivity(), "http://203.0.113.1/Interface/getBankList.aspx", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyApplication.getInstance().showShortToast("连接服务器失败，请检查网络！");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (responseString != null) {
                    JSONObject jsonObject = JSONObject.parseObject(responseString);
                    JSONArray array = jsonObject.getJSONArray("data");
                    List<MoneyBankFristEntity> moneyList = new ArrayList<MoneyBankFristEntity>();
                    // An empty "data" array keeps the empty list, so the popup then shows only the
                    // add entry.
                    if (array.size() > 0) {
                        moneyList = JSONArray.parseArray(array.toJSONString(), MoneyBankFristEntity.class);
                    }
                    // The add entry carries only its show text and always goes last, which is what
                    // the last-row checks in initPopWindow rely on.
                    MoneyBankFristEntity moneyBankFristEntity = new MoneyBankFristEntity();
                    moneyBankFristEntity.setShowText("+添加提现账户");
                    moneyList.add(moneyBankFristEntity);
                    adapter.setmDatas(moneyList);
                }

            }
        });
    }


    /**
     * Sends the phone top-up with the stored token as uid and the fresh token from LoginUtils as
     * scode; the progress dialog is dismissed in both callbacks.
     */
    public void initDataPhone(String token) {
        Utils.getUtils().showProgressDialog(this, null);


        RequestParams params = new RequestParams();
        params.put("uid", MyApplication.getInstance().getToken());
        params.put("tel", telephone);
        // money holds a whole number such as "50", so the price goes out as the integer 50.
        params.put("price", Integer.parseInt(money));
        params.put("scode", token);
        Log.v("ddddddd", telephone + Integer.parseInt(money));
        HttpClients.get(getActivity(), "http://203.0.113.2:8011/telInterface/MobileRecharge.aspx", params, new AbstractJsonResponseRequest(true, getActivity()) {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.v("responseString", "shibai");
                dismissDialog();
                Utils.getUtils().dismissDialog();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.v("responseString", responseString);
                dismissDialog();
                Utils.getUtils().dismissDialog();

                JSONObject.parseObject(responseString);

                // The server's message is shown and the phone field cleared whatever the status
                // was, so a failed top-up also needs the number typed again.
                BaseBean base = JSON.parseObject(responseString, BaseBean.class);
                Toast.makeText(MoneyFirstActivity.this, base.getMsg(), Toast.LENGTH_SHORT).show();
                phone.setText("");

            }
        });
    }
}
