/*
 * Lets the user pick one of up to three VIP products, pay through WeChat or Alipay, and then polls
 * the order until it settles. init binds the views and listeners, and initPayTypes then sets up
 * the WeChat API, shows the payment methods the login config allows and requests the product list,
 * which arrives over EventBus in onProductList. The pay button runs net(), which requires the
 * agreement checkbox, hands this activity and the WeChat API to PayDao and calls PayInterface.pay.
 * A successful PayEvent starts getOrderStatus on a worker thread, whose PayResultEvent is handled
 * back on the main thread by payResultEvent. The handlers share state in data, mTagShopping
 * (selected product), mPayType (payment method), mAgreed and shouldLoading.
 */
package com.cynemex.ai5_version2.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.NetworkUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xinkaizhida.qianbizhinecz.R;
import com.cynemex.ai5_version2.databinding.ActivityPayBinding;
import com.cynemex.ai5_version2.net.BaseDto;
import com.cynemex.ai5_version2.net.CacheUtils;
import com.cynemex.ai5_version2.net.DataResponse;
import com.cynemex.ai5_version2.net.HttpUtils;
import com.cynemex.ai5_version2.net.InterfaceManager.LoginNet;
import com.cynemex.ai5_version2.net.InterfaceManager.PayInterface;
import com.cynemex.ai5_version2.net.Linq;
import com.cynemex.ai5_version2.net.PayDao;
import com.cynemex.ai5_version2.net.common.CommonApiService;
import com.cynemex.ai5_version2.net.common.dto.OrderStatusDto;
import com.cynemex.ai5_version2.net.common.vo.LoginVO;
import com.cynemex.ai5_version2.net.common.vo.OrderVO;
import com.cynemex.ai5_version2.net.common.vo.ProductVO;
import com.cynemex.ai5_version2.net.common.vo.UserFeatureVO;
import com.cynemex.ai5_version2.net.constants.FeatureEnum;
import com.cynemex.ai5_version2.net.constants.PayTypeEnum;
import com.cynemex.ai5_version2.net.event.AutoLoginEvent;
import com.cynemex.ai5_version2.net.event.PayEvent;
import com.cynemex.ai5_version2.net.event.PayResultEvent;
import com.cynemex.ai5_version2.net.util.SharePreferenceUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements IWXAPIEventHandler so that initWechatPay can pass this activity to handleIntent;
 * onReq and onResp do nothing.
 */
public class PayActivity extends BaseActivity<ActivityPayBinding> implements IWXAPIEventHandler {
    public TextView tvAgreeAndPay;
    public RelativeLayout relRoots3;
    /**
     * Agreement state. While false, net() opens the agreement panel relRoots3 instead of paying.
     * Both the checkbox and its label toggle it, and the agree-and-pay button forces it to true.
     */
    public boolean mAgreed;
    public ImageView imgCheckWx;
    public ImageView imgCheckZfb;
    /**
     * Set only by initCheckState from the login config. The payment-method click listeners move
     * the check marks only when both of these flags are true.
     */
    public boolean showAlipay;
    public boolean showWxPay;
    public ImageView checkBox;
    public TextView mTv1, mTv2, mTv3, mTvNumber1, mTvNumber2, mTvNumber3, mTvPrice1, mTvPrice2, mTvPrice3;
    public ImageView mImg1, mImg2, mImg3;
    /**
     * Created in initWechatPay and handed to PayDao in net() before each payment.
     */
    private IWXAPI api;
    public LinearLayout mLin1, mLin2, mLin3;
    public LinearLayout rlWechat;
    public LinearLayout rlAliy;

    /**
     * Builds a separate IWXAPI with the same configured wxappId, not the api field, and asks it
     * whether the WeChat app is installed.
     */
    public boolean isWxInstall() {
        IWXAPI api = WXAPIFactory.createWXAPI(this,
                CacheUtils.getLoginData().getConfig("wxappId", ""));
        return api.isWXAppInstalled();
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_pay;
    }

    /**
     * Product list from the last non-empty onProductList; net() picks the product to pay for with
     * data.get(mTagShopping).
     */
    private ArrayList<ProductVO> data;

    /**
     * Runs on the main thread and always hides the loading dialog first. A null or empty list
     * shows the retry dialog. For one to three products, it makes the matching rows visible and
     * fills them. Titles come from getProductFeatureStr plus "VIP". Prices use pattern "#", which
     * keeps no fraction digits, so a price of 19.9 is shown as "20".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProductList(ArrayList<ProductVO> products) {
        hideLoadDialog();
        if (products == null || products.size() <= 0) {
            showGetDataFail();
            return;
        }
        try {
            data = products;
            int size = products.size();
            if (size == 1) {
                mLin1.setVisibility(View.VISIBLE);
                mTv1.setText(getProductFeatureStr(products.get(0)) + "VIP");
                mTvPrice1.setText(new DecimalFormat("#").format(products.get(0).getPrice()));
            } else if (size == 2) {
                mLin1.setVisibility(View.VISIBLE);
                mLin2.setVisibility(View.VISIBLE);
                mTv1.setText(getProductFeatureStr(products.get(0)) + "VIP");
                mTvPrice1.setText(new DecimalFormat("#").format(products.get(0).getPrice()));
                mTv2.setText(getProductFeatureStr(products.get(1)) + "VIP");
                mTvPrice2.setText(new DecimalFormat("#").format(products.get(1).getPrice()));
            } else if (size == 3) {
                mLin1.setVisibility(View.VISIBLE);
                mLin2.setVisibility(View.VISIBLE);
                mLin3.setVisibility(View.VISIBLE);
                mTv1.setText(getProductFeatureStr(products.get(0)) + "VIP");
                mTvPrice1.setText(new DecimalFormat("#").format(products.get(0).getPrice()));
                mTv2.setText(getProductFeatureStr(products.get(1)) + "VIP");
                mTvPrice2.setText(new DecimalFormat("#").format(products.get(1).getPrice()));
                mTv3.setText(getProductFeatureStr(products.get(2)) + "VIP");
                mTvPrice3.setText(new DecimalFormat("#").format(products.get(2).getPrice()));
            }
            // Each new list moves the selection back to the first product, so net() uses index 0
            // until another row is tapped.
            mTagShopping = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean isUserEvent() {
        return true;
    }

    @Override
    public void init() {
        setCustomTitle("订阅VIP");
        imgCheckWx = this.findViewById(R.id.imgCheck2);
        imgCheckZfb = this.findViewById(R.id.imgCheck1);
        tvAgreeAndPay = this.findViewById(R.id.tvClickYes);
        relRoots3 = this.findViewById(R.id.relRoots3);
        mImg1 = findViewById(R.id.imgSet1);
        mImg2 = findViewById(R.id.imgSet2);
        mImg3 = findViewById(R.id.imgSet3);
        ImageView imgClickFinish = this.findViewById(R.id.imgClickFinish);
        imgClickFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the agreement panel is open, the back arrow closes it; otherwise the arrow
                // finishes the activity.
                if (relRoots3.getVisibility() == View.VISIBLE) {
                    relRoots3.setVisibility(View.GONE);
                } else {
                    finish();
                }
            }
        });
        this.findViewById(R.id.imgCloses).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relRoots3.setVisibility(View.GONE);
            }
        });

        tvAgreeAndPay.setText("同意并去支付");
        tvAgreeAndPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the panel, marks the agreement as given with a checked icon, then calls
                // net() again, which now gets past the agreement check.
                relRoots3.setVisibility(View.GONE);
                mAgreed = true;
                checkBox.setImageResource(R.mipmap.iconcheck_s);
                net();
            }
        });
        // The checkbox id is taken from com.mobile.auth.R rather than the app's own R class.
        checkBox = this.findViewById(com.mobile.auth.R.id.checkbox);
        // The label and the box flip the same flag and redraw the same icon, so they always agree.
        this.findViewById(R.id.tvClicks3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAgreed = !mAgreed;
                checkBox.setImageResource(mAgreed ? R.mipmap.iconcheck_s : R.mipmap.iconcheck_n);
            }
        });
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAgreed = !mAgreed;
                checkBox.setImageResource(mAgreed ? R.mipmap.iconcheck_s : R.mipmap.iconcheck_n);
            }
        });
        // Both agreement links open HttpPrivacy3Activity with the same request code, 123123.
        findViewById(R.id.tvClickHyfwxy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HttpPrivacy3Activity.startIntent(PayActivity.this, 123123);
            }
        });
        this.findViewById(R.id.tvClicks222).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HttpPrivacy3Activity.startIntent(PayActivity.this, 123123);
            }
        });
        mTv1 = findViewById(R.id.title1);
        mTv2 = findViewById(R.id.title2);
        mTv3 = findViewById(R.id.title3);
        mTvNumber1 = findViewById(R.id.number1);
        mTvNumber2 = findViewById(R.id.number2);
        mTvNumber3 = findViewById(R.id.number3);
        mTvPrice1 = findViewById(R.id.number1left);
        mTvPrice2 = findViewById(R.id.number2left);
        mTvPrice3 = findViewById(R.id.number3left);
        mLin1 = findViewById(R.id.bg1);
        mLin2 = findViewById(R.id.bg2);
        mLin3 = findViewById(R.id.bg3);
        // Each row stores its index (0, 1 or 2), which matches the order of the products in data,
        // closes the agreement panel and redraws the highlight through colorsSet.
        mLin1.setOnClickListener(v -> {
            relRoots3.setVisibility(View.GONE);
            mTagShopping = 0;
            colorsSet();
        });
        mLin2.setOnClickListener(v -> {
            relRoots3.setVisibility(View.GONE);
            mTagShopping = 1;
            colorsSet();
        });
        mLin3.setOnClickListener(v -> {
            relRoots3.setVisibility(View.GONE);
            mTagShopping = 2;
            colorsSet();
        });
        initPayTypes();
    }

    /**
     * Payment method: net() treats 1 as WeChat and any other value as Alipay. It starts at 1, and
     * initCheckState changes it to 2 when only Alipay is offered.
     */
    private int mPayType = 1;


    private void initPayTypes() {
        rlWechat = findViewById(R.id.linWx);
        rlAliy = findViewById(R.id.linZfb);
        // thirdTextView is the pay button and goes through the same net() checks as the
        // agree-and-pay button.
        this.viewBinding.thirdTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                net();
            }
        });
        // The tapped method is always stored in mPayType. The check marks and colours only change
        // when both methods are offered, since with one method nothing can toggle.
        rlWechat.setOnClickListener(view -> {
            mPayType = 1;
            if (showWxPay && showAlipay) {
                viewBinding.secondTextView.setTextColor(Color.parseColor("#ffffff"));
                viewBinding.firstTextView.setTextColor(Color.parseColor("#FFD27B"));
                imgCheckWx.setImageResource(R.mipmap.iconcheck_s);
                imgCheckZfb.setImageResource(R.mipmap.iconcheck_n);
                imgCheckWx.setVisibility(View.VISIBLE);
                imgCheckZfb.setVisibility(View.INVISIBLE);
            }
        });
        rlAliy.setOnClickListener(view -> {
            mPayType = 2;
            if (showWxPay && showAlipay) {
                viewBinding.secondTextView.setTextColor(Color.parseColor("#FFD27B"));
                viewBinding.firstTextView.setTextColor(Color.parseColor("#ffffff"));
                imgCheckWx.setImageResource(R.mipmap.iconcheck_n);
                imgCheckZfb.setImageResource(R.mipmap.iconcheck_s);
                imgCheckWx.setVisibility(View.INVISIBLE);
                imgCheckZfb.setVisibility(View.VISIBLE);
            }
        });
        // The WeChat API has to exist before net() hands it to PayDao. initCheckState may override
        // the default mPayType of 1.
        initWechatPay();
        initCheckState();
        // AI_TOOL is used both for the product query and for the VIP check. The toast only informs
        // the user, and buying stays possible.
        FeatureEnum diagramTool = FeatureEnum.AI_TOOL;
        getRootVipList(diagramTool);
        if (CacheUtils.canUse(diagramTool)) {
            Toast.makeText(this, "提示：当前已是VIP", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the loading dialog before requesting the products. onProductList or loginEvent hides it
     * again once a result arrives.
     */
    private void getRootVipList(FeatureEnum featureEnum) {
        showLoadDialog(true);
        PayInterface.getProductList(featureEnum);
    }

    /**
     * Builds one line per product feature and joins the lines with "\n". A feature limited by
     * amount adds its amount description. A feature limited by time adds its length followed by
     * its unit description, so length 12 with unit description U gives "12U". When both limits
     * apply, the two parts are joined with no separator. A feature with neither limit gives "终身".
     */
    private String getProductFeatureStr(ProductVO product) {
        return Linq.of(product.getProductFeatures()).map(
                productFeatureVO -> {
                    StringBuilder builder = new StringBuilder();
                    if (productFeatureVO.isLimitAmount()) {
                        builder.append(productFeatureVO.getAmountDesc());
                    }
                    if (productFeatureVO.isLimitExpireTime()) {
                        builder.append(productFeatureVO.getExpireLength() + productFeatureVO.getExpireUnit().getDesc());
                    }
                    if (!productFeatureVO.isLimitAmount() && !productFeatureVO.isLimitExpireTime()) {
                        return "终身";
                    }
                    return builder.toString();
                }
        ).join("\n");
    }

    /**
     * Retry dialog for an empty or null product list. It can be dismissed with back but not by
     * touching outside. Retry calls getRootVipList, which shows the loading dialog again.
     */
    private void showGetDataFail() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("初始化数据失败，请重试！")
                .setCancelable(true)
                .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getRootVipList(FeatureEnum.AI_TOOL);
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private final AtomicBoolean shouldLoading = new AtomicBoolean();

    @Override
    public void onDestroy() {
        super.onDestroy();
        shouldLoading.set(false);
        PayDao.getInstance().setActivity(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginEvent(AutoLoginEvent event) {
        hideLoadDialog();
        if (event != null && event.isSuccess()) {
            PayInterface.getProductList(FeatureEnum.AI_TOOL);
        } else {
            Toast.makeText(PayActivity.this, "登录失败，请退出重新进入！", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payEvent(PayEvent payEvent) {
        if (payEvent.isSucceed()) {
            getOrderStatus(payEvent.getOrderNo());
        } else {
            Toast.makeText(PayActivity.this, "" + payEvent.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Polls the order status on a background thread, because the service calls are synchronous.
     * PENDING sleeps 3 s and asks again. REFUNDED, PAID, CLOSED and a failed status call clear
     * shouldLoading, so the loop ends. Each outcome reaches the UI as a PayResultEvent. onDestroy
     * clears shouldLoading too, and the loop ends after its current pause.
     */
    private void getOrderStatus(String orderNo) {
        showLoadDialog(true);
        // Set on the UI thread before the worker starts. The worker reads and clears it, and
        // onDestroy clears it too, which is why it is an AtomicBoolean.
        shouldLoading.set(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The service is fetched once per worker, and each loop pass makes one blocking
                // call with it.
                CommonApiService restService = HttpUtils.getInstance().getService(CommonApiService.class);
                // EXTRA_FEATURE2 is set to "1" while polling. Only a PAID status with a successful
                // feature refresh sets it back to "".
                SharePreferenceUtils.put("EXTRA_FEATURE2", "1");
                while (shouldLoading.get()) {
                    DataResponse<OrderVO> data = restService.orderStatus(new OrderStatusDto(orderNo));
                    // orderVO is read before success() is checked and is used only in the success
                    // branch.
                    OrderVO orderVO = data.getData();
                    if (data.success()) {
                        // A status not listed here leaves shouldLoading set, so the loop asks
                        // again straight away.
                        switch (orderVO.getPayStatus()) {
                            case PENDING:
                                try {
                                    // An interrupted pause is only printed, and polling goes on.
                                    Thread.sleep(3000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                continue;
                            case REFUNDED:
                                shouldLoading.set(false);
                                EventBus.getDefault().post(new PayResultEvent().setSuccess(false).setResult("已退款"));
                                // continue goes back to the while test, which is now false, so the
                                // loop ends right after the event is posted.
                                continue;
                            case PAID:
                                shouldLoading.set(false);
                                // Once paid, the user's features are fetched again and written
                                // into the cached login data, so later reads of that cache see the
                                // new features.
                                DataResponse<List<UserFeatureVO>> data1 = restService.userFeatures(new BaseDto());
                                if (data1.success()) {
                                    SharePreferenceUtils.put("EXTRA_FEATURE2", "");
                                    LoginVO loginData = CacheUtils.getLoginData();
                                    loginData.setUserFeatures(data1.getData());
                                    CacheUtils.setLoginData(loginData);
                                    EventBus.getDefault().post(new PayResultEvent().setSuccess(true));
                                } else {
                                    EventBus.getDefault().post(new PayResultEvent().setSuccess(false).setResult("支付成功,获取信息出错,请重启软件"));
                                }
                                continue;
                            case CLOSED:
                                shouldLoading.set(false);
                                EventBus.getDefault().post(new PayResultEvent().setSuccess(false).setResult("交易已关闭"));
                                continue;
                        }
                    } else {
                        // A failed status call ends polling and passes the server's message to the
                        // UI.
                        shouldLoading.set(false);
                        EventBus.getDefault().post(new PayResultEvent().setSuccess(false).setResult(data.getMessage()));
                    }
                }
            }
        }).start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payResultEvent(PayResultEvent resultEvent) {
        hideLoadDialog();

        if (resultEvent != null) {
            if (resultEvent.isSuccess()) {
                showPaySuccessDialog();
            } else {
                Toast.makeText(PayActivity.this, "" + resultEvent.getResult(), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(PayActivity.this, "数据同步失败，请重新登录或联系客服", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must press OK. OK calls LoginNet.resetLoginDate,
     * returns RESULT_OK to the caller and finishes the activity.
     */
    private void showPaySuccessDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("支付成功")
                .setCancelable(false)
                .setPositiveButton("确定", (dialog1, which) -> {
                    LoginNet.resetLoginDate();
                    setResult(RESULT_OK);
                    dialog1.dismiss();
                    finish();
                })
                .show();
    }

    /**
     * Index of the selected product in data, 0 to 2. The product rows set it, and every new
     * product list resets it to 0.
     */
    private int mTagShopping;

    /**
     * WeChat is offered only when the wxappId config is non-empty. Alipay is offered unless
     * disableAlipay is true. When both are offered, WeChat is preselected to match the default
     * mPayType of 1. When neither is, both rows stay hidden and mPayType stays 1.
     */
    private void initCheckState() {
        boolean disableWx = TextUtils.isEmpty(CacheUtils.getLoginData().getConfig("wxappId", ""));
        boolean disableAlipay = CacheUtils.getLoginData().getConfigBoolean("disableAlipay", false);
        rlWechat.setVisibility(View.GONE);
        rlAliy.setVisibility(View.GONE);
        showAlipay = !disableAlipay;
        showWxPay = !disableWx;
        rlWechat.setVisibility(showWxPay ? View.VISIBLE : View.GONE);
        rlAliy.setVisibility(showAlipay ? View.VISIBLE : View.GONE);
        if (showWxPay && showAlipay) {
            imgCheckWx.setImageResource(R.mipmap.iconcheck_s);
            imgCheckZfb.setImageResource(R.mipmap.iconcheck_n);
            imgCheckWx.setVisibility(View.VISIBLE);
            imgCheckZfb.setVisibility(View.INVISIBLE);
            viewBinding.secondTextView.setTextColor(Color.parseColor("#ffffff"));
            viewBinding.firstTextView.setTextColor(Color.parseColor("#FFD27B"));
        } else if (showWxPay) {
            imgCheckWx.setImageResource(R.mipmap.iconcheck_s);
            imgCheckWx.setVisibility(View.VISIBLE);
            imgCheckZfb.setVisibility(View.INVISIBLE);
            viewBinding.secondTextView.setTextColor(Color.parseColor("#ffffff"));
            viewBinding.firstTextView.setTextColor(Color.parseColor("#FFD27B"));
        } else if (showAlipay) {
            // With only Alipay shown, switching to 2 makes net() request ALIPAY_APP instead of
            // WeChat.
            mPayType = 2;
            imgCheckZfb.setImageResource(R.mipmap.iconcheck_s);
            imgCheckZfb.setVisibility(View.VISIBLE);
            imgCheckWx.setVisibility(View.INVISIBLE);
            viewBinding.secondTextView.setTextColor(Color.parseColor("#FFD27B"));
            viewBinding.firstTextView.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    private void initWechatPay() {
        // Creates and registers the WeChat API with the configured wxappId. handleIntent passes it
        // the launching intent with this activity as the handler.
        api = WXAPIFactory.createWXAPI(this, CacheUtils.getLoginData().getConfig("wxappId", ""));
        api.handleIntent(getIntent(), this);
        api.registerApp(CacheUtils.getLoginData().getConfig("wxappId", ""));
    }

    private void net() {
        // Checks run in order: network, then agreement, then product. Failing the agreement check
        // opens the panel, whose button calls net() again.
        if (!NetworkUtils.isConnected()) {
            Toast.makeText(PayActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!mAgreed) {
            relRoots3.setVisibility(View.VISIBLE);
            return;
        }
        // Example: mPayType 1 gives WXPAY_APP; 2, or any other value, gives ALIPAY_APP.
        PayTypeEnum payTypeEnum = mPayType == 1 ? PayTypeEnum.WXPAY_APP : PayTypeEnum.ALIPAY_APP;
        // PayDao receives the activity and the WeChat API before the pay call; onDestroy clears
        // the activity again.
        PayDao.getInstance().setActivity(this).setApi(api);
        ProductVO product = null;
        if (data != null && data.size() > 0) {
            // Without a loaded list, product stays null and the user is asked to choose a product
            // instead.
            product = data.get(mTagShopping);
        }
        if (product != null) {
            PayInterface.pay(PayActivity.this, product, payTypeEnum, "", "");
        } else {
            Toast.makeText(PayActivity.this, "请选择商品", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The selected row gets the vipicons icon and #FFD27B text, and every other row gets vipiconn2
     * and white. For example, mTagShopping 1 highlights only the second row: mImg2, mTvNumber2,
     * mTvPrice2 and mTv2.
     */
    private void colorsSet() {
        mImg3.setImageResource(mTagShopping == 2 ? R.mipmap.vipicons : R.mipmap.vipiconn2);
        mImg2.setImageResource(mTagShopping == 1 ? R.mipmap.vipicons : R.mipmap.vipiconn2);
        mImg1.setImageResource(mTagShopping == 0 ? R.mipmap.vipicons : R.mipmap.vipiconn2);
        mTvNumber3.setTextColor(mTagShopping == 2 ? Color.parseColor("#FFD27B") : Color.parseColor("#ffffff"));
        mTvPrice3.setTextColor(mTagShopping == 2 ? Color.parseColor("#FFD27B") : Color.parseColor("#ffffff"));
        mTv3.setTextColor(mTagShopping == 2 ? Color.parseColor("#FFD27B") : Color.parseColor("#ffffff"));
        mTvNumber2.setTextColor(mTagShopping == 1 ? Color.parseColor("#FFD27B") : Color.parseColor("#ffffff"));
        mTvPrice2.setTextColor(mTagShopping == 1 ? Color.parseColor("#FFD27B") : Color.parseColor("#ffffff"));
        mTv2.setTextColor(mTagShopping == 1 ? Color.parseColor("#FFD27B") : Color.parseColor("#ffffff"));
        mTvNumber1.setTextColor(mTagShopping == 0 ? Color.parseColor("#FFD27B") : Color.parseColor("#ffffff"));
        mTvPrice1.setTextColor(mTagShopping == 0 ? Color.parseColor("#FFD27B") : Color.parseColor("#ffffff"));
        mTv1.setTextColor(mTagShopping == 0 ? Color.parseColor("#FFD27B") : Color.parseColor("#ffffff"));
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {

    }

}
