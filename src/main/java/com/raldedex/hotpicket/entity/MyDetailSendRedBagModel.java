/*
 * Reply shape for a sent bag's details: status, message and a list of DetailBasic entries that
 * each carry sender data, the message, the remaining amount, advert fields and a bgList of
 * BgListItem records.
 */
package com.raldedex.hotpicket.entity;

import java.util.ArrayList;

public class MyDetailSendRedBagModel {
    public boolean status;
    public String msg;
    public ArrayList<DetailBasic> data;
    /**
     * Non-static inner class, so creating one needs an enclosing MyDetailSendRedBagModel instance.
     */
    public class DetailBasic{
        public ArrayList<BgListItem> bgList;
        public String   advImg	;
        public String   advType	;
        public String   advUrl	;	//	活动链接
        public String   sendNikeName	;	//	发红包用户昵称
        public String   sendUserHead	;	//	发红包用户头像
        public String   redBagMsg	;	//	红包留言
        public String   bagprice	;	//	红包剩余金额
        public String   sendUserID	;	//	发红包用户ID
    }
}
