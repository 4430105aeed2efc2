/*
 * Runs a donation screen on Google Play Billing. onCreate builds the list UI and calls
 * initBilling, whose connection callback queries the five in-app products. The product response
 * fills mProductList with CProductItem wrappers shown by CProductListAdapter. Tapping a row stores
 * mSelectedIndex, and the button or a long press launches the billing flow. onPurchasesUpdated
 * records the purchase token on the matching item and consumes the purchase. A successful consume
 * bumps that item's stored counter in SharedPreferences, shows thanks and sets RESULT_OK.
 */
package com.landeza.stlinkp8;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class DonationActivity extends Activity {

    private static String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    // Fields
    public static final String KEY_PREF_DONATE = "Donate."; // конечно же, еще добавим идентификатор(SKU) пожертвования

    static final String SKU_DONATE_01 = "donat01";
    static final String SKU_DONATE_02 = "donat02";
    static final String SKU_DONATE_05 = "donat05";
    static final String SKU_DONATE_10 = "donat10";
    static final String SKU_DONATE_20 = "donat20";

    /**
     * The product ids sent in querySkuDetails; the list rows follow the order of the response
     * list, not this array.
     */
    public static final String[] SKU = {
            SKU_DONATE_01, SKU_DONATE_02, SKU_DONATE_05, SKU_DONATE_10, SKU_DONATE_20
    };

    private TextView mTvLog;
    private TextView mTvMessage;
    private Button mBtPurchase;
    private Button mBtCancel;
    private ListView mLvProducts;

    private CProductListAdapter mProductListAdapter;
    private ArrayList<CProductItem> mProductList;

    /**
     * Row index into mProductList; -1 means nothing chosen, so makePurchase does nothing and no
     * row gets the highlighted star.
     */
    private int mSelectedIndex = -1; // выбранный продукт

    private BillingClient mBillingClient;

    private void logStr(String S)
    {
    }

    private void clearLog() {
        mTvLog.setText("");
    }

    /**
     * Also relabels the cancel button to "close", since after a donation the only thing left is to
     * leave.
     */
    private void showGratitudeMessage() // благодарность за пожертвование
    {
        mTvMessage.setText(R.string.msg_gratitude_for_donation);
        mTvMessage.setTextColor(getResources().getColor(android.R.color.holo_green_light));
        mTvMessage.setVisibility(View.VISIBLE);
        mBtCancel.setText(R.string.cap_button_close);
    }
    // показать сообщение об ошибке соединения
    private void showConnectionErrorMessage()
    {
        mTvMessage.setTextColor(getResources().getColor(android.R.color.holo_red_light));
        mTvMessage.setVisibility(View.VISIBLE);
    }

    // Показать сообщение пользователю
    private void showMessage(String message)
    {
        mTvMessage.setText(message);
        mTvMessage.setTextColor(Color.WHITE);
        mTvMessage.setVisibility(View.VISIBLE);
    }

    // Очистить сообщение
    private void clearMessage()
    {
        mTvMessage.setText("");
        mTvMessage.setVisibility(View.GONE);
    }

    // Обработчик нажатия в кнопку "Дать чаевых"
    private void makePurchase() {
        // The old message is cleared before the selection check, so pressing with no selection
        // still removes it.
        clearMessage();
        if (mSelectedIndex < 0) return;

        Log.d("StLinkP8", "makePurchase. Try buy " + mProductList.get(mSelectedIndex).getTitle());
        BillingFlowParams.Builder paramsBuilder = BillingFlowParams.newBuilder();
        paramsBuilder.setSkuDetails(mProductList.get(mSelectedIndex).getSkuDetails());
        BillingFlowParams params = paramsBuilder.build();
        // The returned code is only logged; the purchase outcome arrives later in
        // mPurchasesUpdatedListener.
        BillingResult res = mBillingClient.launchBillingFlow(this,
                params);
        Log.d("StLinkP8", "makePurchase. resCode = " + Integer.toString(res.getResponseCode()));
    }

    /**
     * Receives every purchase result from the billing client, because initBilling registers it as
     * the client's listener.
     */
    private PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            Log.d("StLinkP8", "onPurchasesUpdated: Code " + Integer.toString(billingResult.getResponseCode()));

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        // Purchases in any other state, such as pending, are skipped here and
                        // neither consumed nor acknowledged.
                        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
                            continue;

                        // With isNeedConsume set true, each purchased item goes to consumeAsync,
                        // which lets the same donation be bought again; the acknowledge branch
                        // runs only if these flags are changed.
                        boolean isNeedConsume = true;
                        boolean isNeedAcknowledge = false;
                        // A SKU not in the list gives null; the purchase is still consumed, but
                        // the consume callback then finds no item to count.
                        CProductItem product = getDonateItemBySku(purchase.getSku());
                        if (product != null) {
                            Log.d("StLinkP8", "onPurchasesUpdated: product " + product.getTitle());
                            // Stores the token so onConsumeResponse can map the consumed token
                            // back to this item.
                            product.setPurchaseToken(purchase.getPurchaseToken());
                        }

                        if (isNeedConsume) {
                            ConsumeParams.Builder consumeParamsBuilder = ConsumeParams.newBuilder();
                            consumeParamsBuilder.setPurchaseToken(purchase.getPurchaseToken());
                            ConsumeParams consumeParams = consumeParamsBuilder.build();
                            mBillingClient.consumeAsync(consumeParams, mConsumeResponseListener);
                        } else if (isNeedAcknowledge) {
                            AcknowledgePurchaseParams.Builder acknowledgePurchaseParamsBuilder = AcknowledgePurchaseParams.newBuilder();
                            acknowledgePurchaseParamsBuilder.setPurchaseToken(purchase.getPurchaseToken());
                            AcknowledgePurchaseParams acknowledgePurchaseParams = acknowledgePurchaseParamsBuilder.build();
                            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, mAcknowledgePurchaseResponseListener);
                        }


                    }
                }
            } else {
                // Any non-OK code, including the user backing out of the flow, ends up in this
                // toast with the raw code.
                String message = "Purchase failed. Code = " + Integer.toString(billingResult.getResponseCode());
                Toast.makeText(DonationActivity.this, message, Toast.LENGTH_SHORT).show();
            }

        }};

    /**
     * Only a successful setup goes on to query products; on failure or disconnect the code only
     * logs, so the waiting message set in initBilling stays.
     */
    private BillingClientStateListener mBillingClientStateListener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d("StLinkP8", "onBillingSetupFinished: Code " + Integer.toString(billingResult.getResponseCode()));
                if (billingResult.getResponseCode() !=  BillingClient.BillingResponseCode.OK) {
                } else {
                    Log.d("StLinkP8", "success");
                    querySkuDetails();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d("StLinkP8", "onBillingServiceDisconnected");
            }
        };

    private SkuDetailsResponseListener mSkuDetailsResponseListener = new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult,
                                             List<SkuDetails> skuDetailsList) {
                // An empty or null list leaves "No available products" on screen; otherwise the
                // waiting message is removed.
                if (skuDetailsList != null && skuDetailsList.size() > 0)
                    clearMessage();
                else
                    showMessage("No available products");

                if (skuDetailsList != null) {
                    for (SkuDetails details : skuDetailsList) {
                        mProductList.add(new CProductItem(details));
                    }
                }
                // The adapter wraps mProductList itself, so notifying it is enough to show the
                // appended items.
                mProductListAdapter.notifyDataSetChanged();
            }
        };

    /**
     * On OK, finds the item by the consumed token and increments its persisted counter. The thanks
     * and RESULT_OK follow even when no item matches.
     */
    private ConsumeResponseListener mConsumeResponseListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String outToken) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                CProductItem productItem = getDonateItemByPurchaseToken(outToken);
                if (productItem != null) {
                    productItem.confirmPurchase();
                    mProductListAdapter.notifyDataSetChanged();
                }
                // Спасибо за пожертвование!
                showGratitudeMessage();
                setResult(RESULT_OK);
            }
            }
        };

    /**
     * Used only on the acknowledge path of onPurchasesUpdated.
     */
    private AcknowledgePurchaseResponseListener mAcknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                showGratitudeMessage();
            }
        }
    };

    // Вызывается при создании окна
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The list and adapter are created before setAdapter and before initBilling, because the
        // billing callbacks write into mProductList and refresh the adapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donation);

        // init data structures
        mTvLog = findViewById(R.id.tvLog);
        clearLog();
        mTvMessage = findViewById(R.id.tvMessage);
        mTvMessage.setText("");
        mProductList = new ArrayList<CProductItem>();
        mProductListAdapter = new CProductListAdapter((mProductList));

        // setup controls
        mBtPurchase = findViewById(R.id.btMakePurchase);
        // Stays disabled until a row tap sets mSelectedIndex, so the button cannot run
        // makePurchase with no selection.
        mBtPurchase.setEnabled(false);
        mBtPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makePurchase();
            }
        });
        mBtCancel = findViewById(R.id.btCancel);
        mBtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLvProducts = findViewById(R.id.lvDonate);
        mLvProducts.setAdapter(mProductListAdapter);
        mLvProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelectedIndex = position;
                mBtPurchase.setEnabled(true);
                // Redraw so getView moves the star and blue title to the newly chosen row.
                mProductListAdapter.notifyDataSetChanged();
            }
        });

        mLvProducts.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press buys directly, skipping the button; it also sets the selection
                // first, so makePurchase sees a valid index.
                mSelectedIndex = position;
                makePurchase();
                return false;
            }
        });

        initBilling();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // Получить описание пожертвования по SKU
    private CProductItem getDonateItemBySku(String aSku) {
        CProductItem res = null;
        for (int i = 0; i < mProductList.size(); i++)
        {
            res = mProductList.get(i);
            if (res.getSku().equals(aSku))
            {
                return res;
            }

        }
        return null;
    }

    // Получить описание продукта по коду покупки
    private CProductItem getDonateItemByPurchaseToken(String token) {
        CProductItem res = null;
        for (int i = 0; i < mProductList.size(); i++)
        {
            res = mProductList.get(i);
            if (res.getPurchaseToken().equals(token))
            {
                return res;
            }
        }
        return null;
    }

    // ----------------------------------------------------
    private void initBilling() {
        BillingClient.Builder builder = BillingClient.newBuilder(this);
        {builder.enablePendingPurchases();}
        builder.setListener(mPurchasesUpdatedListener);
        mBillingClient = builder.build();

        mBillingClient.startConnection(mBillingClientStateListener);

        showMessage("Waiting info from GooglePlay");
    }

    private void querySkuDetails() {
        // Copies the SKU array into a list for the request; the type INAPP marks them as one-time
        // products rather than subscriptions.
        List<String> skuList = new ArrayList<> ();
        for (String SKU_i : SKU) {
            skuList.add(SKU_i);
        }
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        SkuDetailsParams skuDetailsParams = params.build();

        mBillingClient.querySkuDetailsAsync(skuDetailsParams, mSkuDetailsResponseListener);
    }


    // Класс для хранения информации о пожертвовании
    public class CProductItem {
        private SkuDetails mSkuDetails;
        private String mTitle;
        private String mSku;
        private String mPrice;
        private String mDescription;
        private int mPurchaseCount;
        private String mPurchaseToken;

        public CProductItem(SkuDetails aSkuDetails) {
            mSkuDetails = aSkuDetails;
            mSku = mSkuDetails.getSku();
            // Removes a space and parenthesised part from the store title, for example "Coffee (My
            // App)" becomes "Coffee".
            mTitle = mSkuDetails.getTitle().replaceAll(" \\(.*\\)","");
            mPrice = mSkuDetails.getPrice();
            mDescription = mSkuDetails.getDescription();
            // No token until onPurchasesUpdated sets one for this SKU.
            mPurchaseToken = "";
            load();
        }

        public String getTitle() {return mTitle;}
        public String getSku() {return mSku;}
        public String getPrice() {return mPrice;}
        public String getDescription() {return mDescription;}
        public SkuDetails getSkuDetails() {return mSkuDetails;}
        public int getPurchaseCount() {return mPurchaseCount;}
        public void setPurchaseToken(String aToken) {mPurchaseToken = aToken;}
        public String getPurchaseToken() {return mPurchaseToken;}

        private void load() // загружаем инфу по продукту из настроек
        {
            // Reads the default SharedPreferences through CGeneral.context, so that context must
            // be set before any item is built.
            Context context = CGeneral.context;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // A SKU never bought has no key and reads as 0.
            mPurchaseCount = prefs.getInt(KEY_PREF_DONATE + mSku, 0);
        }

        private void save() // сохраняем инфу по продукту в настройках
        {
            Context context = CGeneral.context;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(KEY_PREF_DONATE + mSku, mPurchaseCount);
            // commit writes synchronously, so the new count is stored before the list redraws.
            editor.commit();
        }

        /**
         * Called only from the consume callback, after the store has consumed the purchase.
         */
        public void confirmPurchase() // подтвержить покупку
        {
            mPurchaseCount++;
            save();
        }


    }


    // Класс для реализации специального адаптера для списка продуктов
    public class CProductListAdapter extends ArrayAdapter<CProductItem> {
        public CProductListAdapter (ArrayList<CProductItem> aList) {
            // Resource id 0 is passed because getView inflates its own row layout and never uses
            // the base adapter's one.
            super (DonationActivity.this, 0, aList);
        }

        @Override
        public View getView( int aFirstVisibleItem, View aView, ViewGroup aParent) {
            if (aView == null) {
                aView = getLayoutInflater().inflate(R.layout.purchase_item, null);
            }
            CProductItem itemInfo = getItem(aFirstVisibleItem);
            TextView tvTitle = aView.findViewById(R.id.tvTitle);
            tvTitle.setText(itemInfo.getTitle());
            TextView tvCount = aView.findViewById(R.id.tvCount);
            int cnt = itemInfo.getPurchaseCount();
            String countStr = "";
            // Draws the purchase count as bars, for example a count of 3 shows "|||".
            for (int i = 0; i < cnt; i++) countStr = countStr + "|";
            tvCount.setText(countStr);
            TextView tvPrice = aView.findViewById(R.id.tvPrice);
            tvPrice.setText(itemInfo.getPrice());
            ImageView ivSelection = aView.findViewById(R.id.ivSelection);
            // Matching the row position against mSelectedIndex is what marks the chosen product.
            if (aFirstVisibleItem == mSelectedIndex) {
                ivSelection.setImageResource(android.R.drawable.btn_star_big_on);
                tvTitle.setTextColor(getResources().getColor(android.R.color.holo_blue_light));
            }
            else {
                ivSelection.setImageResource(android.R.drawable.btn_star_big_off);
                tvTitle.setTextColor(getResources().getColor(android.R.color.white));
            }

            return aView;
        }
    }

}
