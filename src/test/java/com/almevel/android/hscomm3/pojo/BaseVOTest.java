/*
 * Checks that BaseVO.getErrorMessage turns codes 33, 1 and 21 into fixed hints, overriding any
 * stored text, while a non-numeric or null code returns the stored message.
 */
package com.almevel.android.hscomm3.pojo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BaseVOTest {

	private static String message(String code, String stored) {
		BaseVO vo = new BaseVO();
		vo.setErrorCode(code);
		vo.setErrorMessage(stored);
		return vo.getErrorMessage();
	}

	@Test
	public void numericCodesShowTheirHintAndOthersTheStoredMessage() {
		assertEquals("账户或密码错误!", message("33", "server text"));
		assertEquals("请升级版本!", message("1", null));
		assertEquals("加载数据失败,请尝试升级或联系客服!", message("21", "session expired"));
		assertEquals("server text", message("E01", "server text"));
		assertEquals("server text", message(null, "server text"));
	}
}
