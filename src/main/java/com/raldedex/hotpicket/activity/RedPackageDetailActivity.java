/*
 * Shows the details of one red packet. The list item, a type flag and a greeting come in through
 * the launching intent. initView builds a list header that holds the sender, the amounts and an ad
 * image, and picks the enterprise or the personal layout. initData then asks the server for the
 * grab records by packet id, and parsePageData fills the header and the rows from the reply.
 * advUrl is shared: the response writes it and both ad click handlers read it. initView must run
 * before initData, because the callback writes into views and mAdapter that initView creates.
 */
package com.raldedex.hotpicket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldedex.hotpicket.HttpClients;
import com.raldedex.hotpicket.MyApplication;
import com.raldedex.hotpicket.R;
import com.raldedex.hotpicket.adapter.CommonAdapter;
import com.raldedex.hotpicket.adapter.ViewHolder;
import com.raldedex.hotpicket.entity.BgListItem;
import com.raldedex.hotpicket.entity.MyDetailSendRedBagModel;
import com.raldedex.hotpicket.entity.RedPicketEntity;
import com.raldedex.hotpicket.views.RoundImageView;

import org.apache.http.Header;

/**
 * 红包详情
 * 
 */
public class RedPackageDetailActivity extends BaseActivity {
    /**
     * Read from the "item" extra. It must not be null, since initData takes its bag id. Its counts
     * and amounts fill the header in both branches of parsePageData.
     */
    RedPicketEntity mEntity;// 列表项数据
    CommonAdapter mAdapter;
    DisplayImageOptions options;
    String mType; // 非空且不为"0"时表示企业红包
    String bagStr; // 表示普通红包话语

    ListView mListView;
    View headView;                                          // head
    TextView tip1, lingqu, moneyNum, zonggong, nameTv;      // head
    TextView tip_hongbao;                                   // hongbao
    RoundImageView head_icon;                               // 普通红包头像
    RoundImageView qiye_icon;
    RelativeLayout top_layout;                              // hongbao
    Button btn_adv_detail;
    TextView name_qiye, money_qiye;
    ImageView iv_advimg;
    /**
     * Stays null until a reply with at least one data element arrives. Until then both ad click
     * handlers do nothing.
     */
    String advUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redpackge_detail);

        // These extra keys must match the keys that the launching screen puts.
        mEntity = (RedPicketEntity) getIntent().getSerializableExtra("item");
        mType = getIntent().getStringExtra("mType");
        bagStr = getIntent().getStringExtra("string");

        // One options object is shared by all the image loads in parsePageData.
        options = MyApplication.getDefaultOptionBuilder().build();

        initView();
        initData();
    }

    @Override
    protected void initView() {
        // Inflated with no parent because it becomes the ListView header further down, not part of
        // the content view.
        headView = getLayoutInflater().inflate(R.layout.head_layout, null);

        tip1 = (TextView) headView.findViewById(R.id.tip_1);
        lingqu = (TextView) headView.findViewById(R.id.lingqu);
        moneyNum = (TextView) headView.findViewById(R.id.money);
        iv_advimg = (ImageView) headView.findViewById(R.id.iv_advimg);
        btn_adv_detail = (Button) headView.findViewById(R.id.btn_adv_detail);
        zonggong = (TextView) headView.findViewById(R.id.zonggong);
        head_icon = (RoundImageView) headView.findViewById(R.id.head_icon);
        qiye_icon = (RoundImageView) headView.findViewById(R.id.qiye_icon);
        mListView = (ListView) findViewById(R.id.detail_list);
        top_layout = (RelativeLayout) headView.findViewById(R.id.top_layout);
        nameTv = (TextView) headView.findViewById(R.id.name);

        tip_hongbao = (TextView) headView.findViewById(R.id.tip_hongbao);
        if (!"".equals(bagStr) || bagStr == null) {
            tip_hongbao.setText(bagStr);
        }
        LinearLayout ll_person = (LinearLayout) headView.findViewById(R.id.ll_person);
        RelativeLayout rl_person = (RelativeLayout) headView.findViewById(R.id.rl_person);
        RelativeLayout rl_qiye = (RelativeLayout) headView.findViewById(R.id.rl_qiye);
        name_qiye = (TextView) headView.findViewById(R.id.name_qiye);
        money_qiye = (TextView) headView.findViewById(R.id.money_qiye);

        // Screen height in pixels. For example, 1920 gives an ad image height of 1536 for an
        // enterprise packet and 1152 for an ordinary one.
        int height = getWindowManager().getDefaultDisplay().getHeight();
        RelativeLayout.LayoutParams lpimg = (RelativeLayout.LayoutParams) iv_advimg.getLayoutParams();

        // A null, empty or "0" type keeps the personal layout. Any other value, such as "1", hides
        // both personal blocks and shows the enterprise block and the ad detail button.
        if (mType != null && !"".equals(mType) && !"0".equals(mType)) {
            lpimg.height = height * 4 / 5;
            iv_advimg.setLayoutParams(lpimg);
            ll_person.setVisibility(View.GONE);
            rl_person.setVisibility(View.GONE);
            rl_qiye.setVisibility(View.VISIBLE);
            btn_adv_detail.setVisibility(View.VISIBLE);
        } else {
            lpimg.height = height * 3 / 5;
            iv_advimg.setLayoutParams(lpimg);
        }

        headView.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Tapping the top area and tapping the button both open Adv with the same advUrl.
        top_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(advUrl)) {
                    Intent intent = new Intent(RedPackageDetailActivity.this, Adv.class);
                    intent.putExtra("advUrl", advUrl);
                    startActivity(intent);
                }
            }
        });
        btn_adv_detail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(advUrl)) {
                    Intent intent = new Intent(RedPackageDetailActivity.this, Adv.class);
                    intent.putExtra("advUrl", advUrl);
                    startActivity(intent);
                }
            }
        });

        // The header is added before setAdapter, as older ListView versions require.
        mListView.addHeaderView(headView);
        mAdapter = new CommonAdapter<BgListItem>(this, R.layout.item_detail_redpackage) {

            @Override
            public void convert(ViewHolder helper, BgListItem item) {
                helper.setText(R.id.tv_1, item.nikename);
                helper.setText(R.id.tv_2, item.date);
                helper.setText(R.id.tv_3, item.bagprice + "元");
                helper.setRoundImageByUrl(R.id.tip_icon, item.head);
            }
        };
        mListView.setAdapter(mAdapter);

    }

    @Override
    public void initData() {
        getData(mEntity.getBagID());
    }

    
    /**
     * 获取网络数据
     *
     * @param RedbagID
     *            红包ID
     */
    private void getData(String RedbagID) {
        RequestParams params = new RequestParams();
        // The server is asked by packet id plus the login token sent as uid.
        params.put("RedbagID", RedbagID);
        params.put("uid", MyApplication.getInstance().getToken());
        HttpClients.get(getActivity(), "http://203.0.113.10/Interface/GetgrabRedBagInfoList.aspx", params,
                new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Log.e("zw", String.valueOf(responseString));
                        MyApplication.getInstance().showShortToast("连接服务器失败，请检查网络！");
                    };

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        // If parsing gives null or status is false, nothing is shown, so the
                        // header stays as inflated.
                        MyDetailSendRedBagModel model = JSON.parseObject(responseString, MyDetailSendRedBagModel.class);
                        if (model != null && model.status) {
                            parsePageData(model);
                        }
                        Log.e("zw", responseString);
                    }
                });

    }
    /**
     * 解析Json数据
     * 
     * @param model
     */
    private void parsePageData(MyDetailSendRedBagModel model) {
        // Only the first data element is read, for the sender, the message and the ad. The counts
        // and amounts still come from mEntity. For example, grabcount 3 and bagcount 10 give "已领取
        // 3/10 共计:", and grabprice 6 with bagprice 20 give "6/20元".
        if (model.data.size()>0) {
        	nameTv.setText(model.data.get(0).sendNikeName + "的红包");
            tip1.setText(model.data.get(0).redBagMsg);
        	String advImg= model.data.get(0).advImg;
        	advUrl =model.data.get(0).advUrl;
        	Log.v("zzzzzzzzz", advImg+advUrl);
            name_qiye.setText(model.data.get(0).sendNikeName + "的红包");
            money_qiye.setText(mEntity.getBagprice() + "元");
            ImageLoader.getInstance().displayImage(advImg, iv_advimg,options);
            moneyNum.setText(mEntity.getBagprice() + "元");
            lingqu.setText("已领取    " + mEntity.getGrabcount() + "/" + mEntity.getBagcount() + " 共计:");
            zonggong.setText(mEntity.getGrabprice() + "/" + mEntity.getBagprice() + "元");
            ImageLoader.getInstance().displayImage(model.data.get(0).sendUserHead, head_icon,
                    options);
            ImageLoader.getInstance().displayImage(model.data.get(0).sendUserHead, qiye_icon,
                    options);
            // Rows are replaced only when the first element has a non-empty bgList. Otherwise the
            // list keeps whatever rows it had, which is none on the first load.
            if (model.data.get(0).bgList != null && model.data.get(0).bgList.size() > 0) {
                mAdapter.setmDatas(model.data.get(0).bgList);
			}
			
		}else {
			// When data is empty, the fields come from the intent entity instead. No ad image is
			// loaded, advUrl stays unset, and the enterprise name and amount are not filled.
			nameTv.setText(mEntity.getSendnikename() + "的红包");
			tip1.setText(mEntity.getMsg());
			moneyNum.setText(mEntity.getBagprice() + "元");
            lingqu.setText("已领取    " + mEntity.getGrabcount() + "/" + mEntity.getBagcount() + " 共计:");
            zonggong.setText(mEntity.getGrabprice() + "/" + mEntity.getBagprice() + "元");
            ImageLoader.getInstance().displayImage(mEntity.getSendHead(), head_icon,
                    options);
		}

    }

}
