package com.calveria.bypos.entity;

import java.util.List;

/**
 * 活动计划 (/promotionplan/query.do data) with the goods it covers in relaList.
 */
public class PromotionPlan {
	private int id;
	/** 1 活动价, 2 折扣（见 PromotionSaleEnum） */
	private int model;
	/** 活动对象：ALL、Y 会员、N 非会员，或会员等级 */
	private String memberfor;
	/** 生效的星期，周一=1 … 周日=7，如 "135" */
	private String effectday;
	private String createtime;
	private List<PromotionProdRela> relaList;

	/**
	 * Returns this plan's line for the given goods id, or null when the plan does not cover it.
	 */
	public PromotionProdRela getGoodsPromotionPlan(int productid) {
		// A null list or null entries mean the goods is not covered. With duplicate product ids
		// the first match wins.
		if (relaList != null) {
			for (PromotionProdRela rela : relaList) {
				if (rela != null && rela.getProductid() == productid)
					return rela;
			}
		}
		return null;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getModel() {
		return model;
	}

	public void setModel(int model) {
		this.model = model;
	}

	public String getMemberfor() {
		return memberfor;
	}

	public void setMemberfor(String memberfor) {
		this.memberfor = memberfor;
	}

	public String getEffectday() {
		return effectday;
	}

	public void setEffectday(String effectday) {
		this.effectday = effectday;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public List<PromotionProdRela> getRelaList() {
		return relaList;
	}

	public void setRelaList(List<PromotionProdRela> relaList) {
		this.relaList = relaList;
	}
}
