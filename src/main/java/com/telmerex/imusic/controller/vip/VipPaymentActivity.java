/*
 * Lets the user pick a VIP product and a payment method, then starts a payment for that pair.
 * onCreate binds the views, wires the pay button, shows the user header and requests the product
 * and payment lists. When the response arrives, one checkbox row is inflated per valid entry and
 * the first row of each list is pre-checked. productCheckBoxes and payCheckBoxes are the shared
 * state: each row adds its checkbox there, listeners keep at most one box checked per list, and
 * the pay button reads the checked boxes' tags to find the chosen product and pay type.
 */
package com.telmerex.imusic.controller.vip;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.imusic.controller.base.ProgressBaseActivity;
import com.telmerex.imusic.service.UserInfoManager;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetOtherPays;
import com.telmerex.net.imusic.element.OtherPaysPay;
import com.telmerex.net.imusic.element.OtherPaysProduct;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.pay.Alipay;
import com.telmerex.pay.WXPay;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.List;

public class VipPaymentActivity extends ProgressBaseActivity implements View.OnClickListener {
    private SimpleDraweeView userPhoto;
    private TextView nameText;
    private TextView moneyText;
    private Button payButton;

    private LinearLayout productsContainer;
    private LinearLayout paysContainer;
    private LinearLayout ensureLayout;

    /**
     * 选择的产品
     */
    private List<CheckBox> productCheckBoxes = new ArrayList<CheckBox>();
    /**
     * 付款方式
     */
    private List<CheckBox> payCheckBoxes = new ArrayList<CheckBox>();


    /**
     * The new-task flag lets this screen be started from a context that is not an activity.
     */
    public static void startVipPaymentAcitivity(Context context, String from) {
        Intent intent = new Intent(context, VipPaymentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("开通爱听新疆 VIP");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_payment);
        // initViews must come first, because initScreenSize sets the listener on payButton and
        // showUserInfo writes to the header views, and both are found there.
        initViews();
        initScreenSize();
        showUserInfo();
        loadPayments();
    }

    private void initViews() {
        userPhoto = (SimpleDraweeView) findViewById(R.id.vip_user_photo);
        nameText = (TextView) findViewById(R.id.vip_username);
        moneyText = (TextView) findViewById(R.id.vip_payment_money_tv);
        payButton = (Button) findViewById(R.id.vip_payment_ensure_pay_btn);
        productsContainer = (LinearLayout) findViewById(R.id.vip_payment_products_container_layout);
        paysContainer = (LinearLayout) findViewById(R.id.vip_payment_pays_container_layout);
        ensureLayout = (LinearLayout) findViewById(R.id.vip_payment_ensure_layout);
    }

    private void initScreenSize() {
        // If the layout has no pay button view, the resulting null pointer is caught and logged,
        // and the screen has no pay action.
        try {
            payButton.setOnClickListener(this);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void showUserInfo() {
        UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
        if (userInfo != null) {
            if (!TextUtils.isEmpty(userInfo.headImage)) {
                userPhoto.setImageURI(Uri.parse(userInfo.headImage));
            }
            // The nickname is used only for an account with an id above 0. Otherwise any non-null
            // mobile is formatted, and the anonymous label appears only when both are missing. A
            // null UserInfo leaves the header untouched.
            if (userInfo.nickName != null && userInfo.loginAccountId > 0) {
                nameText.setText(userInfo.nickName);
            } else if (userInfo.mobile != null) {
                nameText.setText(AppUtils.getFormatPhone(userInfo.mobile));
            } else {
                nameText.setText("匿名");
            }
        }
    }

    private void loadPayments() {
        CmdGetOtherPays cmd = new CmdGetOtherPays();
        // The progress dialog opened here is closed in both callbacks below, on success and on
        // error.
        showPregress("数据加载中,请稍等...", true);
        NetworkManager.getInstance().connector(this, cmd, new QuietHandler(this) {

            @Override
            protected void networkEnd(Object returnObject) {
                VipPaymentActivity.this.closePregress();
                // Only a CmdGetOtherPays result is handled. A response without a result body
                // returns after the dialog is already closed and leaves both lists empty, so the
                // pay button later reports missing product info.
                if (returnObject instanceof CmdGetOtherPays) {
                    CmdGetOtherPays response = (CmdGetOtherPays) returnObject;
                    if (response == null || response.response == null || response.response.result == null) return;
                    addProductViews(response.response.result.products);
                    addPayViews(response.response.result.pays);

                    // 选中第一个产品
                    if (productCheckBoxes.size() > 0) {
                        // Checking the first product fires its listener, which unchecks the rest
                        // and writes that product's price into the amount text.
                        productCheckBoxes.get(0).setChecked(true);
                    }
                    // 选中第一个支付方式
                    if (payCheckBoxes.size() > 0) {
                        payCheckBoxes.get(0).setChecked(true);
                    }

                    // 支付金额
                    if (payCheckBoxes.size() > 0 && productCheckBoxes.size() > 0) {
                        // The confirm area and the amount text are made visible only when both
                        // lists end up with at least one row.
                        ensureLayout.setVisibility(View.VISIBLE);
                        moneyText.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            protected void networkError(Object returnObject, String stateDescription, String throwMessage) {
                super.networkError(returnObject, stateDescription, throwMessage);
                VipPaymentActivity.this.closePregress();
                AppUtils.showToast(context, throwMessage);
            }
        });
    }


    private void addProductViews(List<OtherPaysProduct> products) {
        if (products == null || productsContainer == null) return;
        // Clearing the list and the container together keeps list order equal to on-screen order
        // and avoids duplicates if the lists are loaded again. Entries without a productId are
        // skipped. createProductView adds each checkbox to productCheckBoxes as a side effect, and
        // a one-pixel divider in the skin's line color follows each row here.
        productCheckBoxes.clear();
        productsContainer.removeAllViews();
        int count = products.size();
        for (int i = 0; i < count; i++) {
            if (TextUtils.isEmpty(products.get(i).productId)) continue;
            View view = createProductView(products.get(i));
            if (view != null) {
                View lineView = new View(this);
                lineView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                lineView.setBackgroundColor(SkinManager.getInstance().getColor(R.color.home_line_color));
                productsContainer.addView(view);
                productsContainer.addView(lineView);
            }
        }
    }

    private void addPayViews(List<OtherPaysPay> pays) {
        if (pays == null || paysContainer == null) return;
        // Works the same way as the product list: entries lacking a name or a type are dropped,
        // each row registers its checkbox in payCheckBoxes, and a divider follows each row.
        payCheckBoxes.clear();
        paysContainer.removeAllViews();
        int count = pays.size();
        for (int i = 0; i < count; i++) {
            if (TextUtils.isEmpty(pays.get(i).payName) || TextUtils.isEmpty(pays.get(i).payType)) continue;
            View view = createPayView(pays.get(i));
            if (view != null) {
                View lineView = new View(this);
                lineView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                lineView.setBackgroundColor(SkinManager.getInstance().getColor(R.color.home_line_color));
                paysContainer.addView(view);
                paysContainer.addView(lineView);
            }
        }
    }

    private void showPayAmount(int price) {
        // The price is divided by 100 with integer division, so 1990 becomes "19" and the
        // remainder is dropped.
        String discount = String.valueOf(price / 100);
        String msg = "应付金额" + discount + "元，请选择付款方式";
        if (discount != null) {
            try {
                SpannableStringBuilder builder = new SpannableStringBuilder(msg);
                ForegroundColorSpan whiteSpan = new ForegroundColorSpan(SkinManager.getInstance().getColor(R.color.v6_deep_color));
                // The whole message takes the skin's deep color, then the amount is recolored
                // orange. The amount starts at index 4 because the fixed prefix before it is four
                // characters long, so a price of 3000 gives "30" spanning indexes 4 to 6.
                builder.setSpan(whiteSpan, 0, msg.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ForegroundColorSpan blueSpan = new ForegroundColorSpan(this.getResources().getColor(R.color.vip_orange_color));
                builder.setSpan(blueSpan, 4, 4 + discount.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                moneyText.setText(builder);
            } catch (Exception e) {
                e.printStackTrace();
                moneyText.setText(msg);
            }
        }
    }


    private View createProductView(OtherPaysProduct product) {
        if (product == null || TextUtils.isEmpty(product.productId)) return null;
        View view = LayoutInflater.from(this).inflate(R.layout.vip_payment_product_item, null);

        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.vip_payment_product_item_checkbox);
        TextView nameTv = (TextView) view.findViewById(R.id.vip_payment_product_item_name_tv);
        TextView priceTv = (TextView) view.findViewById(R.id.vip_payment_product_item_price_tv);
        TextView discountTv = (TextView) view.findViewById(R.id.vip_payment_product_item_discount_tv);
        productCheckBoxes.add(checkBox);
        // The tag carries the product, so the listener and the pay button can recover it from the
        // checkbox alone.
        checkBox.setTag(product);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cb, boolean checked) {
                // Checking one box unchecks every other product box. Those boxes only notify if
                // they were checked, and then they call showPayAmount(0). The new price is written
                // after the loop, so it is the text that remains.
                if (checked) {
                    int count = productCheckBoxes.size();
                    for (int i = 0; i < count; i++) {
                        if (productCheckBoxes.get(i) != cb) {
                            productCheckBoxes.get(i).setChecked(false);
                        }
                    }
                    if (cb.getTag() instanceof OtherPaysProduct) {
                        OtherPaysProduct product = (OtherPaysProduct) cb.getTag();
                        showPayAmount(product.price);
                    }
                } else {
                    // Unchecking the selected product, for example by tapping its row again,
                    // leaves no product chosen and shows an amount of 0.
                    showPayAmount(0);
                }
            }
        });

        // Tapping anywhere on the row toggles the checkbox, which runs the listener above.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                } else {
                    checkBox.setChecked(true);
                }
            }
        });
        nameTv.setText(product.productName);
        // Price and savings are shown in whole units, using the same integer division by 100. A
        // discount of 0 or less hides the label with INVISIBLE, so the row keeps its layout space.
        priceTv.setText("￥" + product.price / 100);
        if (product.discount <= 0) {
            discountTv.setVisibility(View.INVISIBLE);
        } else {
            discountTv.setText("(省" + product.discount / 100 + "元)");
        }
        return view;
    }


    private View createPayView(OtherPaysPay pay) {
        if (pay == null || TextUtils.isEmpty(pay.payName) || TextUtils.isEmpty(pay.payType)) return null;
        View view = LayoutInflater.from(this).inflate(R.layout.vip_payment_pay_item, null);

        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.vip_payment_pay_item_checkbox);
        payCheckBoxes.add(checkBox);
        TextView nameTv = (TextView) view.findViewById(R.id.vip_payment_pay_item_payname_tv);
        ImageView imageView = (ImageView) view.findViewById(R.id.vip_payment_pay_item_icon_iv);
        checkBox.setTag(pay);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cb, boolean checked) {
                // Payment boxes follow the same one-checked rule, but unchecking changes nothing
                // else, so tapping a checked row can leave no method selected.
                if (checked) {
                    int count = payCheckBoxes.size();
                    for (int i = 0; i < count; i++) {
                        if (payCheckBoxes.get(i) != cb) {
                            payCheckBoxes.get(i).setChecked(false);
                        }
                    }
                }
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                } else {
                    checkBox.setChecked(true);
                }
            }
        });

        nameTv.setText(pay.payName);
        // Only the types "weixinpay" and "alipay" get an icon set here; any other type gets none
        // from this code.
        if ("weixinpay".equals(pay.payType)) {
            imageView.setImageResource(R.drawable.vip_payment_wechat);
        } else if ("alipay".equals(pay.payType)) {
            imageView.setImageResource(R.drawable.vip_payment_alipay);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vip_payment_ensure_pay_btn:
                // If either list is empty, the load failed or returned nothing usable, so no
                // payment is tried.
                if (payCheckBoxes.size() == 0 || productCheckBoxes.size() == 0) {
                    AppUtils.showToast(getContext(), "未获取到产品信息");
                    return;
                }
                /**
                 * 选中了的产品定义为支付产品
                 */
                OtherPaysProduct selectedProduct = null;
                int count = productCheckBoxes.size();
                for (int i = 0; i < count; i++) {
                    // Each iteration keeps the tag of a checked box, so if more than one were
                    // checked the last one would win; the listeners normally leave only one
                    // checked.
                    selectedProduct = productCheckBoxes.get(i).isChecked() ? (OtherPaysProduct) productCheckBoxes.get(i).getTag() : selectedProduct;
                }
                if (selectedProduct == null) {
                    AppUtils.showToast(getContext(), "请选择要订购的产品");
                    return;
                }
                OtherPaysPay selectedPay = null;
                count = payCheckBoxes.size();
                for (int i = 0; i < count; i++) {
                    selectedPay = payCheckBoxes.get(i).isChecked() ? (OtherPaysPay) payCheckBoxes.get(i).getTag() : selectedPay;
                }
                if (selectedPay == null) {
                    AppUtils.showToast(getContext(), "请选择支付方式");
                    return;
                }

                // Rows were only built for entries with a non-empty productId and payType, so this
                // check returns silently without a message.
                if (TextUtils.isEmpty(selectedProduct.productId) || TextUtils.isEmpty(selectedPay.payType)) {
                    return;
                }
                // The payment dispatch compares payType with "alipay" and "wxpay"; any other value
                // shows an error toast instead of paying.
                if (selectedPay.payType.equals("alipay")) {
                    new Alipay(this, null, null, selectedProduct.productId).pay();
                } else if (selectedPay.payType.equals("wxpay")) {
                    // The WeChat path first checks that the com.tencent.mm package is installed,
                    // and stops with a toast if it is not.
                    if (!AppUtils.isPackageExists(this, "com.tencent.mm")) {
                        AppUtils.showToast(getContext(), "请先安装微信客户端");
                        return;
                    }
                    new WXPay(this, null, null, selectedProduct.productId).pay();
                } else {
                    AppUtils.showToast(getContext(), "获取产品信息出错");
                }
                break;
        }
    }
}
