/*
 * One grab record made of four raw strings: avatar, nickname, grabbed amount and grab time, none
 * of them parsed.
 */
package com.raldedex.hotpicket.entity;

import java.io.Serializable;

public class BgListItem implements Serializable {
    public String head;	//	用户头像
    public String nikename;	//	用户昵称
    public String bagprice;	//	抢到金额
    public String date;	//	抢包时间
}
