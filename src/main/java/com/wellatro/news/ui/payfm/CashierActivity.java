/*
 * Shows a checkout screen for one order. It reads the programme name, payment description, price
 * in fen and order number from the data URI's query parameters, or from intent extras when there
 * is no URI, and shows the price converted to yuan. The user picks WeChat (method 0) or Alipay
 * (method 2). Pressing pay requires a logged-in account, then queries the server for the order's
 * payment parameters and passes them to the matching SDK helper. After a successful query the
 * method rows stop responding, and a later press reuses the cached order info. The activity is
 * registered with EventBus between onCreate and onDestroy, and it finishes when a successful
 * PayResultEvent arrives.
 */
package com.wellatro.news.ui.payfm;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.guide.NormalLoginActivity;
import com.wellatro.news.ui.widgets.dialog.SimpleDialog;

import java.text.DecimalFormat;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import unnamed.OrderCallback;
import unnamed.PayQueryRequest;
import unnamed.GlobalDataCache;
import unnamed.PayOrder;
import unnamed.Logger;
import unnamed.UserPreference;
import unnamed.UserActionReporter;
import unnamed.LoginPosition;
import unnamed.PayResultEvent;
import unnamed.ToastUtils;
import unnamed.AlipayPayHelper;
import unnamed.WeChatPayHelper;

/**
 * 付款界面。
 */
public class CashierActivity extends HipuBaseAppCompatActivity {

	/**
	 * Extra names that parseIntent reads when the intent has no data URI; the album detail screen
	 * fills all four before starting this activity.
	 */
	public static final String KEY_STRING_PROGRAMME = "key_programme"; // 节目名称
	public static final String KEY_STRING_PERIOD = "key_period"; // 付费说明
	public static final String KEY_STRING_PRICE = "key_price"; // 价格(单位:分)
	public static final String KEY_STRING_ORDERNUM = "key_ordernum";
	private String programme; // 节目名称
	private String period; // 付费说明
	private int price; // 价格(单位:分)
	private TextView programmeView;
	private TextView periodView;
	private TextView priceView;
	private TextView payButton;
	private ImageView wechatCheck; // 微信支付选中图标
	private ImageView alipayCheck; // 支付宝支付选中图标
	private View wechatRow; // 选择微信支付的行
	private View alipayRow; // 选择支付宝支付的行
	/**
	 * 0 means WeChat and 2 means Alipay; startPay treats any other value as no selection. Starts
	 * from the saved default platform.
	 */
	private int payMethod; // 选择的支付方式
	private String orderNumber; // 订单号
	/**
	 * Stays null until a query succeeds. startPay reuses it only while orderReady is also true.
	 */
	private PayOrder orderInfo; // 从服务器查询到的订单信息
	/**
	 * True only after a successful query. It blocks row selection and lets startPay skip a second
	 * query.
	 */
	private boolean orderReady; // 订单信息是否已经从服务器查询到了

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Paired with the unregister in onDestroy, so pay results reach recvPayResult only while
		// this activity exists.
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cashier);
		// Must run before initViews, which displays programme, period, price and the payMethod
		// default that are set here.
		parseIntent(getIntent());
		initViews(savedInstanceState);
		new UserActionReporter.ActionSender(3001).setPage(pageEnumId).send();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * 点击支付按钮之后的响应函数。
	 */
	private void startPay() {
		// 第一步： 检查是否登录
		if (GlobalDataCache.getInstance().getAccount().isAnonymous()) {
			// 用户尚未登录，打开登录界面；
			NormalLoginActivity.launch(this, LoginPosition.FM_PRE_PAY, false);
			return;
		}

		// 第2步：如果订单信息已经查询好了，就直接调起支付接口。
		if (orderReady && orderInfo != null) {
			// A previous successful query already fixed the method and its payment parameters, so
			// the SDK is called again without another server round trip.
			launchPayment();
			return;
		}

		// 第2步： 检查支付方式有没有选择
		switch (payMethod){
			case 0: // 微信支付
				// 首先检查微信是否正确安装
				if(!WeChatPayHelper.isWechatInstalled(this)){
					ToastUtils.showToastRes(R.string.payfee_prompt_wechat_not_available, false);
					return;
				}
				break;
			// Alipay needs no local check before the query.
			case 2: // 支付宝支付
				break;
			// Any other stored value, such as an unset default, stops here with a prompt.
			default:
				// 都没有选择，提示用户
				ToastUtils.showToastRes(R.string.payfee_prompt_select_paymethod, false);
				return;
		}


		// 第3步：向服务器查询支付订单详细信息
		new PayQueryRequest(orderNumber, payMethod, new OrderCallback<PayQueryRequest>() {
			@Override
			public void onSuccess(PayQueryRequest request, JSONObject result) {
				// The flag is set even when no info was parsed, which still locks the method rows.
				// The SDK is launched only when info exists.
				orderInfo = request.getPayQueryInfo();
				orderReady = true;
				if(orderInfo != null){
					highlightSelectedRow();
					launchPayment();
				}
			}

			@Override
			public void onFailure(PayQueryRequest request, int errorCode, String description) {
				// Clearing the flag lets the user switch method and retry. The server's
				// description is preferred over the generic message.
				orderReady = false;
				if(!TextUtils.isEmpty(description)){
					ToastUtils.showToast(description, false);
				}else{
					ToastUtils.showToastRes(R.string.cashier_pay_failed, false);
				}
			}
		}).dispatch();

		// 第4步： 把用户选择记录下来
		ContentValues ctx = new ContentValues();
		// Runs right after dispatch, not after the reply. Reports pay_source 1 for WeChat and 0
		// for Alipay.
		ctx.put("pay_source", payMethod==0?1:0);
		new UserActionReporter.ActionSender(3173).setPage(pageEnumId).setContext(ctx).send();
		// Saved so parseIntent preselects this method the next time the cashier opens.
		UserPreference.getInstance().setDefPayPlatform(payMethod);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void recvPayResult(PayResultEvent payResultEvent) {
		// On failure the screen stays open so the user can press pay again.
		if (payResultEvent.success) {
			finish();
		} else {
			ToastUtils.showToastRes(R.string.payfee_prompt_pay_fail, false);
		}
	}

	/**
	 * 初始化界面。
	 */
	private void initViews(Bundle saveBundle) {
		setTitleText(getResources().getString(R.string.cashier_title));
		programmeView = (TextView) findViewById(R.id.txt_cashier_programme);
		periodView = (TextView) findViewById(R.id.txt_cashier_period);
		priceView = (TextView) findViewById(R.id.txt_cashier_price);
		payButton = (TextView) findViewById(R.id.btn_cashier_pay);
		wechatCheck = (ImageView) findViewById(R.id.img_cashier_wechat_check);
		alipayCheck = (ImageView) findViewById(R.id.img_cashier_alipay_check);
		wechatRow = findViewById(R.id.rl_cashier_wechat);
		alipayRow = findViewById(R.id.rl_cashier_alipay);
		// 读取默认选择
		selectPayMethod(payMethod);

		programmeView.setText(programme);
		periodView.setText(period);
		// Both labels use formatPrice; for example, 1990 fen shows as 19.90元 on each.
		priceView.setText(formatPrice() + "元");
		payButton.setText(getResources().getString(R.string.cashier_pay_button_caption) + "： " + formatPrice() + "元");
		alipayRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored once the order is fetched, because the fetched payment parameters belong
				// to the method it was queried with.
				if(!orderReady){
					selectPayMethod(2);
				}

			}
		});
		wechatRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!orderReady){
					selectPayMethod(0);
				}

			}
		});
		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startPay();
			}
		});
	}

	/**
	 * 解析外部传递进来的Extras，主要是订单信息。
	 */
	private void parseIntent(Intent intent) {
		// Defaults are set first so they apply even when the intent is missing or incomplete.
		payMethod = UserPreference.getInstance().getDefPayPlatform();
		pageEnumId = 99;
		pageTag = this.getClass().getSimpleName();
		// -1 marks the price as missing; if no source supplies one, the check below finishes the
		// activity.
		price = -1;
		// A non-numeric placeholder, so a URI without a price parameter fails parsing and
		// finishes.
		String str_price = "XXX";
		orderReady = false;

		if(intent == null){
			Logger.log("CashierActivity----缺少支付信息！");
			finish();
			return;
		}
		Uri uriData = intent.getData();
		Bundle intBundle = intent.getExtras();
		// A data URI takes precedence; extras are read only when it is absent.
		if(uriData != null){
			Set<String> params = uriData.getQueryParameterNames();
			if(params.contains("programme")) {programme=uriData.getQueryParameter("programme");}
			if(params.contains("period")) {period=uriData.getQueryParameter("period");}
			if(params.contains("price")) {str_price=uriData.getQueryParameter("price");}
			if(params.contains("order")) {orderNumber=uriData.getQueryParameter("order");}

			// 尝试解析缴费价格
			try {
				price = Integer.valueOf(str_price);
			} catch(NumberFormatException ne){
				Logger.log("price is not a valid number!");
				finish();
			}

		}else if(intBundle != null){
			if(intBundle.containsKey(KEY_STRING_PROGRAMME)) {programme=intBundle.getString(KEY_STRING_PROGRAMME);}
			if(intBundle.containsKey(KEY_STRING_PERIOD)) {period=intBundle.getString(KEY_STRING_PERIOD);}
			if(intBundle.containsKey(KEY_STRING_PRICE)) {price=intBundle.getInt(KEY_STRING_PRICE);}
			if(intBundle.containsKey(KEY_STRING_ORDERNUM)) {orderNumber=intBundle.getString(KEY_STRING_ORDERNUM);}
		}

		// finish() does not end this method, so the remaining checks still run after it.
		if(price < 0){
			Logger.log("price below zero!");
			finish();
		}

		// An empty order number is only logged; startPay still sends it in the query.
		if(TextUtils.isEmpty(orderNumber)){
			Logger.log("order number is Empty!");
		}
	}

	@Override
	public void onBack(View v) {
		// The toolbar back button goes through the same confirmation dialog as the system back
		// key.
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		new SimpleDialog.SimpleDialogBuilder()
				.setMessage(getResources().getString(R.string.cashier_dlg_exit))
				.setLeftText(getResources().getString(R.string.payfee_exit_dlg_ok))
				.setRightText(getResources().getString(R.string.payfee_exit_dlg_cancel))
				.setListener(new SimpleDialog.SimpleDialogListener() {
					@Override
					public void onLeftClick(Dialog dialog) {
						finish();
						dialog.dismiss();
					}

					@Override
					public void onRightClick(Dialog dialog) {
						dialog.dismiss();
					}
				}).build(this).show();
	}

	private void launchPayment(){
		// Does nothing when the server returned no payment parameters. WeChat takes separate
		// fields, with the timestamp as a string, and Alipay takes one order string.
		if(orderInfo.paymentInfo != null){
			switch(payMethod){
				case 0:
					WeChatPayHelper.sendWxPayRequest(this, orderInfo.paymentInfo.appId, orderInfo.paymentInfo.partnerId,
							orderInfo.paymentInfo.prepayId, orderInfo.paymentInfo.packageName, orderInfo.paymentInfo.nonceStr,
							String.valueOf(orderInfo.paymentInfo.timestamp), orderInfo.paymentInfo.sign);
					break;
				case 2:
					AlipayPayHelper.executeAlipay(this, orderInfo.paymentInfo.orderStr);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 修改用户选择的支付方式。
	 */
	private void selectPayMethod(int methodId){
		// Only the check icons change; a value other than 0 or 2 leaves both icons unselected.
		payMethod = methodId;
		wechatCheck.setImageResource(methodId==0?
				R.drawable.cashier_pay_selected : R.drawable.cashier_pay_unselected);
		alipayCheck.setImageResource(methodId==2?
				R.drawable.cashier_pay_selected : R.drawable.cashier_pay_unselected);
	}

	/**
	 * 改变未被选择的行的背景色
	 */
	private void highlightSelectedRow(){
		// Greys the row that was not chosen: method 0 greys Alipay, and 1 or 2 greys WeChat.
		final int HIGHLIGHT_COLOR = 0xffE6E6E6;
		switch (payMethod){
			case 0:
				alipayRow.setBackgroundColor(HIGHLIGHT_COLOR);
				break;
			case 1:
			case 2:
				wechatRow.setBackgroundColor(HIGHLIGHT_COLOR);
				break;
		}
	}

	/**
	 * 将金额由 分(int) 转换成 元 的字符串
	 */
	private String formatPrice(){
		// Whole yuan print without decimals, for example 2000 gives "20"; other values get two
		// decimals, for example 1990 gives "19.90".
		if(price % 100 == 0){
			return String.valueOf(price / 100);
		}else{
			double fPrice = (double)price / 100;
			DecimalFormat decimalFormat = new DecimalFormat("#.00");
			String retval = decimalFormat.format(fPrice);
			// 避免出现".1"这样的形式；
			if(retval.startsWith(".")){
				retval = "0" + retval;
			}
			return retval;
		}
	}
}
