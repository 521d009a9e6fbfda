/*
 * Base class for server responses, holding an error code, an error message and a return message.
 * getErrorMessage turns numeric codes into fixed user-facing texts instead of returning the stored
 * message.
 */
package com.almevel.android.hscomm3.pojo;

import java.io.Serializable;

public class BaseVO<T> implements Serializable{
	
	private static final long serialVersionUID = 1L;

	private String errorCode;
	
	private String errorMessage;//错误信息
	
	private String msg;//返回信息

	
	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		// The stored errorMessage comes back only when errorCode is not an integer. Any integer
		// code, listed or not, replaces it.
		return getHint(errorCode, errorMessage);
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
	
	//错误码
	private String getHint(String errorCode, String errorMessage) {
		try {
			// A null or non-numeric code throws NumberFormatException and keeps the stored
			// message. Code "33" gives 账户或密码错误!, and "0" falls to the default text.
			int codeInt = Integer.valueOf(errorCode);//错误码
			switch (codeInt) {
			case 1:
				errorMessage = "请升级版本!";
				break;
			case 4:
				errorMessage = "图片上传失败!";
				break;
			case 9:
				errorMessage = "加载数据出错,请稍后重试!";
				break;
			case 33:
				errorMessage = "账户或密码错误!";
				break;

			default:
				errorMessage = "加载数据失败,请尝试升级或联系客服!";
				break;
			}
		} catch (NumberFormatException e) {

		}
		return errorMessage;

	}
}
