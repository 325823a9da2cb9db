/*
 * Lets the user tip the target of a paid document, through either WeChat Pay or Alipay. onCreate
 * registers with EventBus, then parseIntent reads and fills in the PaidDocInfo, findViews wires
 * the views, and bindData shows the target, the six preset amounts and the defaults. The user
 * picks a preset or types a custom amount, chooses a channel and may toggle anonymity. pay()
 * checks these, converts yuan to fen and hands the order to the channel helper. The result comes
 * back as a PayResultEvent on the main thread, which switches the page to its success layout and
 * sends reports; amount, payMethod, customAmountMode, anonymous and payStatus carry the state
 * between these steps.
 */
package com.wellatro.news.ui.pay;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.widgets.dialog.SimpleDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AlipayPayHelper;
import unnamed.BadgeDrawables;
import unnamed.BooleanFlag;
import unnamed.FieldValidator;
import unnamed.GlobalDataCache;
import unnamed.Logger;
import unnamed.PaidDocInfo;
import unnamed.PayFeeAdapter;
import unnamed.PayResultEvent;
import unnamed.StatusBarUtil;
import unnamed.ToastUtils;
import unnamed.UserActionReporter;
import unnamed.WeChatPayHelper;

/**
 * 打赏页
 */

public class PayFeeActivity extends HipuBaseAppCompatActivity {

    private ImageView backButton;
    private TextView targetNameView;
    private YdNetworkImageView avatarView;
    private YdNetworkImageView vIconView;
    private GridView moneyGrid;
    private TextView customButton;
    private EditText customAmountInput;
    private ImageView alipayCheck;
    private ImageView wechatCheck;
    private ImageView anonymousCheck;
    private TextView alipayLabel;
    private TextView wechatLabel;
    private TextView anonymousLabel;
    private TextView successMoneyView;
    private LinearLayout successLayout;
    private RelativeLayout titleBar;
    private ImageView payButton;

    /**
     * Set only by selectWechat and selectAlipay; bindData picks WECHAT first.
     */
    private PayMethod payMethod;
    /**
     * Amount in yuan. It is set by a grid tap, parsed from the custom input in pay(), or restored
     * from saved state, and stays 0.0 until one of these happens.
     */
    private double amount;

    private PaidDocInfo payFeeData;
    /**
     * The numeric form of payFeeData.mediaId; if parsing fails, the activity finishes.
     */
    private long targetId;
    private PayFeeAdapter amountAdapter;

    private boolean anonymous;
    private boolean customAmountMode;
    private InputMethodManager inputMethodManager;
    /**
     * Null until bindData sets PAYING, so onBackClicked does nothing on a page that got no pay
     * data.
     */
    private PayStatus payStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payfee);

        // Registered before anything can post a result and unregistered in onDestroy; the two
        // calls must stay paired.
        EventBus.getDefault().register(this);
        // Must come before bindData, which reads payFeeData. A finish() inside parseIntent does
        // not stop onCreate, so findViews and bindData still run and bindData binds whatever
        // payFeeData holds.
        parseIntent(getIntent());
        findViews(savedInstanceState);

        bindData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void bindData() {
        if (payFeeData != null) {
            // Adds the status bar height to the title bar's top padding, so the bar content sits
            // below the status bar.
            titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop() + StatusBarUtil.getStatusBarHeight(), titleBar.getPaddingRight(), titleBar.getPaddingBottom());
            StringBuilder nameBuilder = new StringBuilder("赞赏-").append(payFeeData.targetNickname);
            targetNameView.setText(nameBuilder);
            avatarView.setImageUrl(payFeeData.targetAvatar, 0, true, true);
            vIconView.setImageResource(BadgeDrawables.getBigRoundBadgeRes(payFeeData.targetAvatarPlusV));
            amountAdapter = new PayFeeAdapter(this, R.layout.item_payfee_money);
            moneyGrid.setAdapter(amountAdapter);
            // parseIntent guarantees six values here, because any other list is replaced with the
            // fixed presets.
            amountAdapter.replaceAll(payFeeData.defaultFees);
            amountAdapter.setListener(new PayFeeAdapter.OnSelectListener() {
                @Override
                public void onSelect(int i, double amount) {
                    // Choosing a preset leaves custom mode and hides the keyboard. The preset
                    // becomes amount, so a custom value typed earlier is ignored by pay().
                    amountAdapter.setSelectedIndex(i);
                    setCustomMode(false);
                    toggleKeyboard(false);
                    PayFeeActivity.this.amount = amount;
                }
            });

            // The page starts in preset mode with WeChat checked and no preset highlighted; amount
            // is still 0, so pay() rejects it until one is chosen.
            setCustomMode(false);
            selectWechat();

            payStatus = PayStatus.PAYING;
        }
    }

    private void findViews(Bundle savedInstanceState) {
        backButton = findTypedView(R.id.img_payfee_back);
        targetNameView = findTypedView(R.id.txt_payfee_targetName);
        avatarView = findTypedView(R.id.img_payfee_avatar);
        vIconView = findTypedView(R.id.img_payfee_v_icon);
        moneyGrid = findTypedView(R.id.grid_payfee_money);
        customButton = findTypedView(R.id.txt_payfee_custom);
        customAmountInput = findTypedView(R.id.edit_payfee_custom);
        alipayCheck = findTypedView(R.id.img_check_payfee_alipay);
        wechatCheck = findTypedView(R.id.img_check_payfee_wechat);
        anonymousCheck = findTypedView(R.id.img_check_payfee_anonymous);
        alipayLabel = findTypedView(R.id.txt_check_payfee_alipay);
        wechatLabel = findTypedView(R.id.txt_check_payfee_wechat);
        anonymousLabel = findTypedView(R.id.txt_check_payfee_anonymous);
        payButton = findTypedView(R.id.img_btn_payfee_pay);
        successMoneyView = findTypedView(R.id.txt_payfee_success_money);
        successLayout = findTypedView(R.id.ll_payfee_paysuccess);
        titleBar = findTypedView(R.id.rl_payfee_bar);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        backButton.setOnClickListener(clickListener);
        customButton.setOnClickListener(clickListener);
        alipayCheck.setOnClickListener(clickListener);
        wechatCheck.setOnClickListener(clickListener);
        anonymousCheck.setOnClickListener(clickListener);
        alipayLabel.setOnClickListener(clickListener);
        wechatLabel.setOnClickListener(clickListener);
        anonymousLabel.setOnClickListener(clickListener);
        payButton.setOnClickListener(clickListener);

        customAmountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // keep at most two decimal places
                if (charSequence.toString().contains(".")) {
                    // Counts the digits after the dot. For "12.345" that is 6 - 1 - 2 = 3, so the
                    // text is cut to subSequence(0, 5) = "12.34". setText runs this watcher again
                    // on the shortened text, which then passes.
                    if (charSequence.length() - 1 - charSequence.toString().indexOf(".") > 2) {
                        charSequence = charSequence.toString()
                                .subSequence(0, charSequence.toString().indexOf(".") + 3);
                        customAmountInput.setText(charSequence);
                        customAmountInput.setSelection(charSequence.length());
                    }
                }
                // A lone "." becomes "0.", with the cursor placed after the dot at index 2.
                if (charSequence.toString().trim().equals(".")) {
                    charSequence = "0" + charSequence;
                    customAmountInput.setText(charSequence);
                    customAmountInput.setSelection(2);
                }

                // A leading zero is kept only when a dot follows it. "05" is cut back to "0" with
                // the cursor at 1, while "0.5" is left alone.
                if (charSequence.toString().startsWith("0")
                        && charSequence.toString().trim().length() > 1) {
                    if (!charSequence.toString().substring(1, 2).equals(".")) {
                        customAmountInput.setText(charSequence.subSequence(0, 1));
                        customAmountInput.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void parseIntent(Intent intent) {
        // With no extras at all, this only logs; payFeeData stays null and bindData binds nothing.
        if (intent == null || intent.getExtras() == null) {
            Logger.log("没有支付信息");
            return;
        }
        Bundle bundle = intent.getExtras();
        payFeeData = (PaidDocInfo) bundle.getSerializable("pay_fee_data");
        // A missing or invalid PaidDocInfo shows a toast and finishes; FieldValidator decides what
        // counts as valid.
        if (payFeeData == null || !FieldValidator.isValid(payFeeData, false)) {
            ToastUtils.showToastRes(R.string.payfee_prompt_lack_of_param, false);
            finish();
        } else {
            try {
                targetId = Long.parseLong(payFeeData.mediaId);
            } catch (NumberFormatException ex) {
                ToastUtils.showToastRes(R.string.payfee_prompt_invalid_param, false);
                finish();
                return;
            }

            // Any fee list that is null or not exactly six long is replaced by six fixed preset
            // amounts.
            if (payFeeData.defaultFees == null || payFeeData.defaultFees.size() != 6) {
                payFeeData.defaultFees = new ArrayList<>();
                payFeeData.defaultFees.add(1.23);
                payFeeData.defaultFees.add(1.99);
                payFeeData.defaultFees.add(5.2);
                payFeeData.defaultFees.add(6.18);
                payFeeData.defaultFees.add(6.66);
                payFeeData.defaultFees.add(8.88);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the success state and the amount are saved; on restore the page either shows
        // success or starts over in the paying state.
        outState.putBoolean("page_status", payStatus == PayStatus.PAY_SUCCESS);
        outState.putDouble("pay_amount", amount);
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs after onCreate, so on a restored success it replaces the paying layout set up by
     * bindData; otherwise the freshly bound paying state stays.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        boolean paySuccess = savedInstanceState.getBoolean("page_status", false);
        if (paySuccess) {
            amount = savedInstanceState.getDouble("pay_amount", 0);
            showPaySuccess();
        }
    }

    /**
     * Picks the channel (0 for WeChat, which needs the app installed; 1 for Alipay), parses and
     * bounds the custom amount, converts it to fen and starts the order. Every check failure shows
     * a toast and returns without paying.
     */
    private void pay() {
        int payChannel;
        switch (payMethod) {
            case NONE:
                ToastUtils.showToastRes(R.string.payfee_prompt_select_paymethod, false);
                return;
            case WECHAT:
                if (!WeChatPayHelper.isWechatInstalled(this)) {
                    ToastUtils.showToastRes(R.string.payfee_prompt_wechat_not_available, false);
                    return;
                }
                payChannel = 0;
                break;
            case ALIPAY:
                payChannel = 1;
                break;
            default:
                ToastUtils.showToastRes(R.string.payfee_prompt_select_paymethod, false);
                return;
        }

        if (customAmountMode) {
            String edit = customAmountInput.getEditableText().toString();
            try {
                if (TextUtils.isEmpty(edit)) {
                    ToastUtils.showToastRes(R.string.payfee_prompt_input_money, false);
                    return;
                }
                amount = Double.parseDouble(edit);
                // Exactly 200.0 is allowed. For "250", the amount and the input are reset to 200
                // and nothing is paid, so a second tap pays 20000 fen.
                if (amount > 200.0) {
                    ToastUtils.showToastRes(R.string.payfee_prompt_beyond_bound, false);
                    amount = 200;
                    customAmountInput.setText("200");
                    return;
                }
            } catch (NumberFormatException e) {
                ToastUtils.showToastRes(R.string.payfee_prompt_invalid_money, false);
                return;
            }
        }
        // Converts yuan to fen, rounded to the nearest fen. Amounts under 0.005 give 0 and are
        // rejected below.
        int fenBase = (int) Math.round(amount * 100);
        // Zero means no preset was chosen (amount still 0.0) or the custom value rounds to under
        // one fen, such as 0.004.
        if (fenBase == 0) {
            ToastUtils.showToastRes(R.string.payfee_prompt_choose_money, false);
            return;
        }
        // Both helpers take the same arguments, with the payer's id and nickname read from the
        // cached account; only the channel differs.
        if (payChannel == 0) {//微信
            WeChatPayHelper.startWxPayDefault(this,
                    GlobalDataCache.getInstance().getAccount().userId,
                    payFeeData.docId,
                    targetId,
                    payFeeData.docTitle,
                    GlobalDataCache.getInstance().getAccount().nickname,
                    fenBase,
                    anonymous,
                    payFeeData.orderExtra);
        } else {//支付宝
            AlipayPayHelper.startAlipayOrderDefault(this,
                    GlobalDataCache.getInstance().getAccount().userId,
                    payFeeData.docId,
                    targetId,
                    payFeeData.docTitle,
                    GlobalDataCache.getInstance().getAccount().nickname,
                    fenBase,
                    anonymous,
                    payFeeData.orderExtra);
        }
    }

    /**
     * One listener serves every clickable view, dispatched by id; each option's check image and
     * its label do the same thing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            switch (v.getId()) {
                case R.id.img_payfee_back:
                    onBackClicked();
                    break;
                case R.id.txt_payfee_custom:
                    // Custom mode clears the grid highlight but leaves amount unchanged; pay()
                    // overwrites amount from the input whenever custom mode is on.
                    setCustomMode(true);
                    customAmountInput.requestFocus();
                    toggleKeyboard(true);
                    amountAdapter.setSelectedIndex(-1);
                    break;
                case R.id.img_check_payfee_alipay:
                case R.id.txt_check_payfee_alipay:
                    selectAlipay();
                    break;
                case R.id.img_check_payfee_wechat:
                case R.id.txt_check_payfee_wechat:
                    selectWechat();
                    break;
                case R.id.img_check_payfee_anonymous:
                case R.id.txt_check_payfee_anonymous:
                    toggleAnonymous();
                    break;
                case R.id.img_btn_payfee_pay:
                    pay();
                    break;
                default:
                    break;
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    private void onBackClicked() {
        // While paying, back asks for confirmation: the left button finishes and the right one
        // only dismisses. After success it finishes at once.
        if (payStatus == PayStatus.PAYING) {
            SimpleDialog.SimpleDialogBuilder builder = new SimpleDialog.SimpleDialogBuilder().setMessage(getResources().getString(R.string.payfee_exit))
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
                    });
            builder.build(PayFeeActivity.this).show();
        } else if (payStatus == PayStatus.PAY_SUCCESS) {
            finish();
        }
    }

    /**
     * Runs on the main thread because it changes views. On success it shows the success layout and
     * posts the anonymous flag as a BooleanFlag. It then sends one report per channel, plus one
     * more for a custom amount and one more for anonymity, so an anonymous custom WeChat tip sends
     * three. On failure it shows a toast and sends one channel report.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void recvPayResult(PayResultEvent event) {
        if (event.success) {
            showPaySuccess();
            EventBus.getDefault().post(new BooleanFlag(anonymous));
            // The amount sent here is rounded to fen the same way as in pay().
            int fen = (int) Math.round(amount * 100);
            switch (payMethod) {
                case WECHAT:
                    UserActionReporter.reportRewardAmount(3137, payFeeData.docId, payFeeData.mediaId, payFeeData.targetNickname, fen);
                    break;
                case ALIPAY:
                    UserActionReporter.reportRewardAmount(3138, payFeeData.docId, payFeeData.mediaId, payFeeData.targetNickname, fen);
                    break;
            }
            if (customAmountMode) {
                UserActionReporter.reportRewardAmount(3127, payFeeData.docId, payFeeData.mediaId, payFeeData.targetNickname, fen);
            }
            if (anonymous) {
                UserActionReporter.reportRewardAmount(3130, payFeeData.docId, payFeeData.mediaId, payFeeData.targetNickname, fen);
            }
        } else {
            ToastUtils.showToastRes(R.string.payfee_prompt_pay_fail, false);
            switch (payMethod) {
                case WECHAT:
                    new UserActionReporter.ActionSender(3128).send();
                    break;
                case ALIPAY:
                    new UserActionReporter.ActionSender(3129).send();
                    break;
            }
        }
    }

    protected boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * Unchecked cast to whatever type the assignment expects; a layout id of another view type
     * fails with ClassCastException at that assignment.
     */
    private <V extends View> V findTypedView(final int id) {
        return (V) findViewById(id);
    }

    /**
     * selectAlipay and selectWechat act as a radio pair, leaving exactly one of the two channels
     * shown as checked.
     */
    private void selectAlipay() {
        payMethod = PayMethod.ALIPAY;
        updateMethodCheck(alipayLabel, alipayCheck, true);
        updateMethodCheck(wechatLabel, wechatCheck, false);
    }

    private void selectWechat() {
        payMethod = PayMethod.WECHAT;
        updateMethodCheck(alipayLabel, alipayCheck, false);
        updateMethodCheck(wechatLabel, wechatCheck, true);
    }

    /**
     * Reuses the channel check styling, so the anonymous option looks like a check box that flips
     * on each tap.
     */
    private void toggleAnonymous() {
        anonymous = !anonymous;
        updateMethodCheck(anonymousLabel, anonymousCheck, anonymous);
    }

    /**
     * Swaps the input and the custom button between visible and gone; the flag also tells pay()
     * and the success reporting whether the amount was typed.
     */
    private void setCustomMode(boolean custom) {
        customAmountMode = custom;
        if (custom) {
            customAmountInput.setVisibility(View.VISIBLE);
            customButton.setVisibility(View.GONE);
        } else {
            customAmountInput.setVisibility(View.GONE);
            customButton.setVisibility(View.VISIBLE);
        }
    }

    private void showPaySuccess() {
        payStatus = PayStatus.PAY_SUCCESS;
        successLayout.setVisibility(View.VISIBLE);
        // "#.00" always gives two decimals but no leading integer digit. So 0.5 formats as ".50"
        // and gets a "0" prefix, while 6.18 stays "6.18".
        DecimalFormat df = new DecimalFormat("#.00");
        String money = df.format(amount);
        String dotLabel = money.startsWith(".") ? "0" + money : money;
        successMoneyView.setText(dotLabel + "元");
        moneyGrid.setVisibility(View.GONE);
        customAmountInput.setVisibility(View.GONE);
        customButton.setVisibility(View.GONE);
        wechatCheck.setVisibility(View.GONE);
        alipayCheck.setVisibility(View.GONE);
        anonymousCheck.setVisibility(View.GONE);
        alipayLabel.setVisibility(View.GONE);
        wechatLabel.setVisibility(View.GONE);
        anonymousLabel.setVisibility(View.GONE);
        payButton.setVisibility(View.GONE);
    }

    private void updateMethodCheck(TextView label, ImageView check, boolean checked) {
        if (checked) {
            label.setTextColor(getResources().getColor(R.color.payfee_orange));
            check.setImageResource(R.drawable.pay_checked);
        } else {
            label.setTextColor(getResources().getColor(R.color.content_other_text));
            check.setImageResource(R.drawable.pay_unchecked);
        }
    }

    /**
     * Logs and does nothing if the input service was not found. Hiding uses the decor view's
     * window token, so it works whichever view has focus.
     */
    private void toggleKeyboard(boolean open) {
        if (inputMethodManager == null) {
            Logger.log("未找到软键盘service");
            return;
        }
        if (open) {
            inputMethodManager.showSoftInput(customAmountInput, 0);
        } else {
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    @Override
    protected boolean implementTranslucentBarBaseOnBaseActivity() {
        return false;
    }

    enum PayMethod {
        NONE, ALIPAY, WECHAT
    }

    enum PayStatus {
        PAYING, PAY_SUCCESS
    }
}
