/*
 * Groups promotion plans and, for a given member audience, picks the most recently created plan
 * that is active today. getDefaultPromotionPlan applies this to the PromotionEnum value 全部.
 */
package com.calveria.bypos.entity;

import com.calveria.bypos.util.DateUtils;
import com.calveria.bypos.util.PromotionEnum;
import com.calveria.bypos.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PromotionSort {
	public List<PromotionPlan>  plans = null;
	/**
	 * Indexed by Calendar.DAY_OF_WEEK (1 = Sunday through 7 = Saturday), so Monday maps to "1" and
	 * Sunday to "7"; index 0 is never used.
	 */
	String[] weeks = {"","7","1","2","3","4","5","6"};
	public PromotionSort(PromotionPlan plan){
		plans = new ArrayList<PromotionPlan>();
		plans.add(plan);
	}
	
	public void add(PromotionPlan plan){
		plans.add(plan);
	}
	
	/**
	 * 获得默认活动计划
	 * @return
	 */
	public PromotionPlan getDefaultPromotionPlan(){
		return getPromotionPlan(PromotionEnum.全部.getValue());
	}
	
	/**
	 * 获得指定活动对象的最新的活动计划
	 * @param memberfor
	 * @return
	 */
	public PromotionPlan getPromotionPlan(String memberfor){
		// A later plan replaces the pick only when strictly newer, so the earlier-listed plan wins
		// on equal or unparseable createtime; memberfor must be non-null, and null is returned
		// when nothing matches.
		PromotionPlan theNewPlan = null;
		for(PromotionPlan plan : plans){
  			if(!checkDate(plan)){
  				continue;
  			}
  			
			if(!memberfor.equals(plan.getMemberfor()))
				continue;
			
			if(theNewPlan != null){
				Date theNewPlanDate = DateUtils.parse(theNewPlan.getCreatetime());
				Date curDate = DateUtils.parse(plan.getCreatetime());
				if(theNewPlanDate != null && curDate != null){	
	 				if(curDate.compareTo(theNewPlanDate)>0){
	 					theNewPlan = plan;
	 				}
	 			}
			}else
				theNewPlan = plan;
		}
		return theNewPlan;
	}
	
	public boolean checkDate(PromotionPlan plan){
		boolean ischange =false;
		
		// Reads today's weekday in the default time zone: on a Wednesday DAY_OF_WEEK is 4, which
		// maps to "3", so an effectday of "1,3,5" matches by substring, while a blank effectday
		// leaves the plan inactive.
		int dayWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);//获取当前星期值
		
		if(StringUtils.isNotBlank(plan.getEffectday())){
			String day = weeks[dayWeek];
			
			ischange = plan.getEffectday().contains(day);   
		}
		
		return ischange; 
	}
}
