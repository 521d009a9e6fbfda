/*
 * Holds one pre-class homework record from a request: an unlock flag, a question id, a count of
 * allowed taps, a question type and a subject status, all as strings. BaseVO adds the error
 * fields.
 */
package com.almevel.android.hscomm3.pojo;

import java.io.Serializable;

/**
 * 封装"课前作业"请求下来的数据
 */
public class ParentEbagKqzyVO extends BaseVO implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Every value is text, so callers must compare or parse it themselves. For example, sort has
	 * to be parsed before it can be used as a number.
	 */
	private String   isCheck; 		// 是否解锁了
	private String   qid;      		// 题目ID
	private String   sort;     		// 题目可以点的次数
	private String   qtype;    		// 题目类型
	private String   status;		// 科目状态

	public String getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(String isCheck) {
		this.isCheck = isCheck;
	}

	public String getQid() {
		return qid;
	}

	public void setQid(String qid) {
		this.qid = qid;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getQtype() {
		return qtype;
	}

	public void setQtype(String qtype) {
		this.qtype = qtype;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	
	
}
