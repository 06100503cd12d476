/*
 * Shows a read-only summary of a red packet taken from the launching intent. The packet arrives as
 * a serialized RedPicketEntity under "item" and an int under "type". initView fills in the sender
 * name, amount, message and avatar, choosing the amount field by type. The back button closes the
 * screen.
 */
package com.raldedex.hotpicket.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldedex.hotpicket.MyApplication;
import com.raldedex.hotpicket.R;
import com.raldedex.hotpicket.entity.RedPicketEntity;
import com.raldedex.hotpicket.views.RoundImageView;

public class RobRedPackageDetailActivity extends BaseActivity{
    RoundImageView head_icon;
    TextView mNameTv;
    TextView mMoneyTv;
    TextView mMessageTv;
    int mPaygeType;
    ImageView mImgBackBtn;
    RedPicketEntity mEntity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redpackge_detail_rob);
        // Both extras are read without checks, so the launching intent must carry "item" and a
        // bundle with "type" before initView runs.
        mEntity = (RedPicketEntity) getIntent().getSerializableExtra("item");
        mPaygeType = getIntent().getExtras().getInt("type");
        initView();
        initData();
    }

    @Override
    protected void initView() {
        // The receiver nickname is used when present, otherwise the sender's nickname.
        String name = mEntity.getNikename() == null ?  mEntity.getSendnikename() : mEntity.getNikename();
        // Type 0 shows the packet's total price; any other type shows the amount this user
        // grabbed.
        String money = mPaygeType == 0 ? mEntity.getBagprice() : mEntity.getMygrabprice();
        String message = mEntity.getMsg();
        mNameTv = (TextView) findViewById(R.id.name);
        mNameTv.setText(name+"的红包");
        mMoneyTv = (TextView) findViewById(R.id.money);
        mMoneyTv.setText(money);
        mMessageTv = (TextView) findViewById(R.id.tip_1);
        mMessageTv.setText(message);
        head_icon = (RoundImageView) findViewById(R.id.head_icon);
        // The avatar loads asynchronously from the sender's head URL using the app's default
        // display options.
        ImageLoader.getInstance().displayImage(mEntity.getSendHead(),head_icon , MyApplication.getDefaultOptionBuilder().build());
        mImgBackBtn = (ImageView) findViewById(R.id.back_btn);
        mImgBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RobRedPackageDetailActivity.this.finish();
            }
        });
    }

    @Override
    public void initData() {

    }
}
