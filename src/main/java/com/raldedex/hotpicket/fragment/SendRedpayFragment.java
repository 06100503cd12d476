/*
 * Screen for sending a red packet. It reads the count, total amount and message, checks them, then
 * gets a token and sends everything in one GET request. The amount field's watcher keeps the total
 * label in step through getPrice, and the checkbox picks the packet type shown in the tip and sent
 * as TypeID. send validates the input and builds the parameters, requestToken supplies scode
 * asynchronously, and sendRedBag sends the request and, on success, clears the form and switches
 * the host's bottom selection.
 */
package com.raldedex.hotpicket.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.raldedex.hotpicket.HttpClients;
import com.raldedex.hotpicket.R;
import com.raldedex.hotpicket.activity.BoardActivity;
import com.raldedex.hotpicket.entity.SendRedPayBackModel;
import com.raldedex.hotpicket.utils.AbstractJsonResponseRequest;
import com.raldedex.hotpicket.utils.LoginUtils;
import com.raldedex.hotpicket.utils.TokenBack;
import com.raldedex.hotpicket.views.SheepTitle;

import java.math.BigDecimal;

import org.apache.http.Header;

/**
 * 发红包页面
 * 
 */
public class SendRedpayFragment extends Fragment {

	View rootView;

	EditText countEt; // 红包个数
	EditText priceEt; // 总金额
	EditText msgEt; // 留言
	CheckBox randomCheckBox; // 拼手气
	TextView moneyTv; // 显示总金额
	TextView typeTip; // 拼手气/普通红包说明
	Button sendBtn;

	public static SendRedpayFragment newInstance() {
		Bundle args = new Bundle();
		SendRedpayFragment fragment = new SendRedpayFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_send_red_pay, null);
		initView();
		return rootView;
	}

	void initView() {
		SheepTitle title = (SheepTitle) rootView.findViewById(R.id.send_red_pay_title);
		title.setTitleText("发红包");
		countEt = (EditText) rootView.findViewById(R.id.et_1);
		priceEt = (EditText) rootView.findViewById(R.id.id_price_et);
		msgEt = (EditText) rootView.findViewById(R.id.msg);
		randomCheckBox = (CheckBox) rootView.findViewById(R.id.id_random_checkbox);
		moneyTv = (TextView) rootView.findViewById(R.id.get_money_value_tv);
		typeTip = (TextView) rootView.findViewById(R.id.money_num_tip);
		sendBtn = (Button) rootView.findViewById(R.id.send_redpackage_btn);

		priceEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit. For example, typing 12.349 shows ¥12.34, while an empty
				// or unparseable field shows ¥0.00.
				BigDecimal price = getPrice();
				moneyTv.setText("¥" + (price == null ? "0.00" : price.toPlainString()));
			}
		});

		randomCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				typeTip.setText(isChecked ? "拼手气红包，每人抽到的金额随机" : "普通红包，每人分到的金额相同");
			}
		});

		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	/**
	 * 输入的总金额，保留两位小数（多余的舍去），无法识别时为null
	 */
	BigDecimal getPrice() {
		try {
			// BigDecimal parses the text exactly, so 0.1 stays 0.1. An empty field also throws and
			// yields null.
			return new BigDecimal(priceEt.getText().toString().trim()).setScale(2, BigDecimal.ROUND_DOWN);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	void send() {
		int count;
		try {
			count = Integer.parseInt(countEt.getText().toString().trim());
		} catch (NumberFormatException e) {
			// Empty, non-numeric or out-of-int-range text becomes 0, so the count check rejects
			// it.
			count = 0;
		}
		if (count < 1) {
			Toast.makeText(getActivity(), "请输入红包个数", Toast.LENGTH_SHORT).show();
			return;
		}
		final BigDecimal price = getPrice();
		// Zero and negative totals stop here. getPrice has already cut extra digits, so 0.009
		// becomes 0.00 and is refused.
		if (price == null || price.signum() <= 0) {
			Toast.makeText(getActivity(), "请输入红包金额", Toast.LENGTH_SHORT).show();
			return;
		}
		// 每个红包至少0.01元
		if (price.compareTo(new BigDecimal(count).movePointLeft(2)) < 0) {
			// The minimum total is count moved two decimal places left: 5 packets need 0.05, so
			// 0.03 is refused and 0.05 passes.
			Toast.makeText(getActivity(), "单个红包金额不可低于0.01元", Toast.LENGTH_SHORT).show();
			return;
		}
		String msg = msgEt.getText().toString().trim();
		if (TextUtils.isEmpty(msg)) {
			// An empty message is replaced by the field's hint, so the layout must set a hint or
			// getHint() returns null and toString throws.
			msg = msgEt.getHint().toString();
		}
		final RequestParams params = new RequestParams();
		// toPlainString never uses exponent form, so the server receives text such as 12.34.
		params.put("price", price.toPlainString());
		params.put("count", String.valueOf(count));
		params.put("msg", msg);
		// 1 means random amounts and 2 means equal shares, matching the tip the checkbox sets.
		params.put("TypeID", randomCheckBox.isChecked() ? "1" : "2");
		// Nothing is sent until a token arrives. If a fresh login fails, requestToken only shows a
		// toast and this callback never runs.
		LoginUtils.getInstance().requestToken(getActivity(), new TokenBack() {
			@Override
			public void onTokenBack(String token) {
				params.put("scode", token);
				sendRedBag(params);
			}
		});
	}

	void sendRedBag(RequestParams params) {
		// Passing true makes the handler show a wait dialog from start to finish.
		HttpClients.get(getActivity(), "http://203.0.113.1/Interface/sendRedBag.aspx", params, new AbstractJsonResponseRequest(true, getActivity()) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// Closed before the toast; the later onFinish finds it already dismissed and does
				// nothing.
				dismissDialog();
				SendRedPayBackModel model = JSON.parseObject(responseString, SendRedPayBackModel.class);
				// The server's msg is shown for both outcomes, so the user sees the reason for a
				// refusal.
				Toast.makeText(getActivity(), model.msg, Toast.LENGTH_SHORT).show();
				// Only on success are the fields cleared. The host must be a BoardActivity or the
				// cast throws ClassCastException, and chooseBottom(0) selects its first bottom
				// item.
				if (model.status) {
					countEt.setText("");
					priceEt.setText("");
					msgEt.setText("");
					((BoardActivity) getActivity()).chooseBottom(0);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dismissDialog();
				// On failure the form stays filled so the user can retry.
				Toast.makeText(getActivity(), "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
