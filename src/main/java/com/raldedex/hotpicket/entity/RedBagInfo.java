/*
 * Sender summary for a red bag; the sender ID is a long, while the amount in yuan stays a string.
 */
package com.raldedex.hotpicket.entity;

import java.io.Serializable;

public class RedBagInfo  implements Serializable {
    public long sendUserID   ;//	发红包用户ID
    public String sendNikeName   ;//	发红包用户昵称
    public String sendUserHead	 ;//	发红包用户头像
    public String bagprice	 ;//	发红包领取的数额，单位为元
    public String redBagMsg	 ;//	红包留言
}
