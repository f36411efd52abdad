// Stand-in for QuickSDK's order (the billing service is not rebuilt here).
package com.quicksdk.entity;

public class OrderInfo {
	private String cpOrderID;
	private int amount;
	private String goodsID;
	private String goodsName;
	private int count;
	private String extrasParams;

	public void setCpOrderID(String cpOrderID) {
		this.cpOrderID = cpOrderID;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setGoodsID(String goodsID) {
		this.goodsID = goodsID;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setExtrasParams(String extrasParams) {
		this.extrasParams = extrasParams;
	}

	@Override
	public String toString() {
		return "OrderInfo{cpOrderID=" + cpOrderID + ", amount=" + amount + ", goodsID=" + goodsID
				+ ", goodsName=" + goodsName + ", count=" + count + ", extrasParams=" + extrasParams + "}";
	}
}
