/*
 * Common base for payment channels: newInstance builds a subclass by reflection, attaches the
 * calling Activity and runs the subclass's init hook. Callers then call pay with the order data
 * from the server and forward Activity results to onActivityResult, and outcomes go to one static
 * PayListener shared by every instance.
 */
package com.allelor.sdk.pay;

import android.app.Activity;
import android.content.Intent;

/**
 * <pre>
 * 支付基类，提供统一的支付接口
 * 示例：
 * AliPay pay = (AliPay)Pay.newInstance(this, AliPay.class);
 * pay.setPayListener(this);
 * 在发起支付调起的Activity中实现PayListener，则在支付完成后将调起pay监听方法
 * </pre>
 */
@SuppressWarnings({"DanglingJavadoc", "unused"})
public abstract class Pay {
    /**
     * 当前发起支付的activity，此为必须传入的，为了处理支付宝、银联的支付返回
     */
    public Activity activity;
    /**
     * 支付监听
     */
    public static PayListener listener;
    /**
     * 加签使用的密钥
     */
    protected String RSA_PRIVATE = "";

    /**
     * 获取一个支付的实例对象
     *
     * @param activity 支付的请求对象（发起支付的activity）
     * @param payClass 支付类型
     * @return 返回支付对象，在没有该支付类型的时候返回null
     */
    public static Pay newInstance(final Activity activity, final Class<? extends Pay> payClass) {
        // Stays null if reflection fails, for example for an abstract subclass or one without an
        // accessible no-argument constructor; the exception is only printed, so callers must
        // null-check the return.
        Pay object = null;
        try {
            object = payClass.newInstance();
            // activity is assigned before init runs so subclass initialisation can already use it.
            object.activity = activity;
            object.init();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * 设置监听，在支付完成后触发对应的事件
     *
     * @param lis 监听对象
     */
    public void setPayListener(final PayListener lis) {
        // The field is static, so this replaces the listener for every Pay instance; the last call
        // wins.
        listener = lis;
    }

    /**
     * 初始化设置，提供给子对象初始化参数等
     */
    protected abstract void init();

    /**
     * 发起支付请求
     *
     * @param result 发起支付后的返回字段
     */
    public abstract void pay(final String result);

    /**
     * activity的返回接口，用于获取activity返回结果
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        返回内容
     */
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

}
