/*
 * Generic paged result holding one page of items of type T, the current page number and the total
 * page count; subclasses fix T.
 */
package com.almevel.android.hscomm3.pojo;

import java.util.List;

public class MResourcesVO<T> extends BaseVO {

	private static final long serialVersionUID = 1L;

	private List<T> datas;
	private int page;
	private int totalPage;

	public List<T> getDatas() {
		return datas;
	}

	public void setDatas(List<T> datas) {
		this.datas = datas;
	}

	public int getPage() {
		return page;
	}

	public int getTotalPage() {
		return totalPage;
	}

}
