/*
 * Adds error codes 10009 to 10011 with their messages through addException in a static block,
 * which runs once when the class first initializes.
 */
package com.jalneto.cbs.config;

import com.allelor.sdk.exception.BaseExceptionType;

public class ExceptionType extends BaseExceptionType {

	public static final int BIZ_VALUE = 10009;
	public static final int MONEY_NOT_ENOUGH_VALUE = 10010;
	public static final int PAINT_NOT_ENOUGH_VALUE = 10011;
	
	static {
		addException(BIZ_VALUE,"业务异常");
		addException(MONEY_NOT_ENOUGH_VALUE,"巴适币不足");
		addException(PAINT_NOT_ENOUGH_VALUE,"油漆宝不足");
	}

	public ExceptionType(int value,String name){
		super(value,name);
	}
	
}
