/*
 * An Android fragment that shows the signed-in user's invoices and lets them act on each one. It
 * loads the list on creation and reloads it when the filter button cycles through filters 1 to 3.
 * It also reloads after a payment action and after the payment web view closes. A search box posts
 * text to a separate endpoint and swaps in those results. Every request reads the session token
 * from Hawk, and each JSON reply that gets as far as the token write stores the returned token
 * back, so calls depend on the token of the previous reply. Tapping an invoice either opens the
 * pay dialog (status "1") or posts the action directly. The pay dialog sends the chosen method to
 * invoicesProcedure, or to payByPaypal for PayPal, and either path can end in the web view dialog.
 */
package com.dalvelin.bills.fragments.money;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalvelin.bills.R;
import com.dalvelin.bills.adapters.InvoicesRecyclerAdapter;
import com.dalvelin.bills.api.APIConstants;
import com.dalvelin.bills.api.AppRepeatedRequest;
import com.dalvelin.bills.models.Invoices;
import com.dalvelin.bills.tools.transformers.GsonTransformer;
import com.dalvelin.bills.tools.utils.DialogUtils;
import com.dalvelin.bills.tools.utils.MyLog;
import com.dalvelin.bills.tools.utils.SettingsUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.orhanobut.hawk.Hawk;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvoicesFragment extends Fragment {
    /**
     * List whose adapter is rebuilt by every successful load or search.
     */
    private RecyclerView rv_financial_requests;
    /**
     * Current filter code, always 1, 2 or 3. The filter button, the search box and every reload
     * after a payment or a web view dismissal all read it.
     */
    private int filterValue = 1;
    /**
     * Pay dialog most recently opened by showPayInvoicesDialog. The web view's dismiss listener
     * closes it, so finishing a payment page also closes the dialog that started it.
     */
    private Dialog popupPayView;
    private int account_id = 0;
    /**
     * Read by the pay button and by invoicesProcedure. showPayInvoicesDialog does not reset it, so
     * a reopened pay dialog keeps the previous choice while no icon is highlighted.
     */
    private String payment_method = "bop"; // bop, palpay or paypal
    /**
     * Shared by getInvoices and searchAPI, so one cancelAllRequests call drops any pending list or
     * search request. invoicesProcedure and payByPaypal create their own clients, which a filter
     * change does not cancel.
     */
    private AsyncHttpClient asyncHttpClient;
    
    /**
     * Builds the screen, starts the first load with filter 1 to match filterValue's initial value,
     * and wires the filter button and the search box.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_invoices, container, false);
        Button btn_filter = view.findViewById(R.id.btn_filter);
        
        // Maps each filter code to its button label. The keys must cover the whole range
        // filterValue cycles through, or the label lookup gives null.
        HashMap<Integer, String> filterHashMap = new HashMap<>();
        filterHashMap.put(1, getResources().getString(R.string.incoming));
        filterHashMap.put(2, getResources().getString(R.string.outgoing));
        filterHashMap.put(3, getResources().getString(R.string.temporary_outgoing));
        
        
        
        rv_financial_requests = view.findViewById(R.id.rv_financial_requests);
        // Must be created before getInvoices runs on the next line, because getInvoices configures
        // and posts through this client.
        asyncHttpClient = new AsyncHttpClient();
        getInvoices(1);
        
        Animation button_click_animation = AnimationUtils.loadAnimation(getContext(), R.anim.button_click_animation);
        
        btn_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_filter.startAnimation(button_click_animation);
                // Example: from 3, the increment gives 4, the check resets it to 1, and the button
                // shows the "incoming" label.
                filterValue++;
                // Cycle back to the first filter after the last one
                if (filterValue > 3) {
                    filterValue = 1;
                }
                btn_filter.setText(filterHashMap.get(filterValue));
                // Dropping pending requests first keeps an older reply for the previous filter
                // from replacing the list after the new one arrives.
                asyncHttpClient.cancelAllRequests(true);
                getInvoices(filterValue);
            }
        });
        
        EditText et_search = view.findViewById(R.id.et_search);
        // Only the keyboard's search action triggers a query, and it returns true to consume it.
        // Other actions fall through. An empty box is still sent as empty text.
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchAPI(et_search.getText().toString(), filterValue);
                    return true;
                }
                return false;
            }
        });
        
        return view;
    }
    
    /**
     * Shows a progress dialog, then posts the token and filter. On status true, it turns each
     * element of "data" into an Invoices object via Gson and installs a fresh adapter.
     * requireNonNull throws if the fragment has no context, for example after it is detached.
     */
    private void getInvoices(int filter) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Objects.requireNonNull(getContext()), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), sweetAlertDialog);
        
        String url = APIConstants.invoices;
        
        RequestParams requestParams = new RequestParams();
        // Header setup runs before the token and filter are added, on the same client and params
        // objects.
        AppRepeatedRequest.setUpRequestHeader(getContext(), asyncHttpClient, requestParams);
        
        // Hawk must already hold a token here, since toString is called on whatever Hawk.get
        // returns.
        requestParams.put("token", Hawk.get("token").toString());
        requestParams.put("filter", filter);
        
        MyLog.debug("invoices", requestParams.toString());
        
        asyncHttpClient.post(url, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                sweetAlertDialog.dismiss();
                MyLog.debug("invoices", response.toString());
                // Any JSONException below is shown as an error: the loading dialog is already gone
                // and the list stays as it was.
                try {
                    // msg is read before anything else. A reply without it raises JSONException
                    // before the token is saved or the list changes.
                    String msg = response.getString("msg");
                    // The stored token is replaced before status is checked, so a reply with
                    // status false still rotates it. A reply missing "token" ends in the error
                    // dialog.
                    Hawk.put("token", response.get("token"));
                    if (response.getBoolean("status")) {
                        JSONArray jsonArray = response.getJSONArray("data");
                        ArrayList<Invoices> invoicesArrayList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Invoices invoices = GsonTransformer.transform(jsonArray.getJSONObject(i).toString(), Invoices.class);
                            invoicesArrayList.add(invoices);
                        }
                        
                        // The adapter receives the UI filter (1 to 3). Its click callback sends
                        // status "1" to the pay dialog and any other status straight to
                        // invoicesProcedure with no dialog to close.
                        InvoicesRecyclerAdapter invoicesRecyclerAdapter = new InvoicesRecyclerAdapter(getContext(), invoicesArrayList, filter, new InvoicesRecyclerAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(Invoices invoices, String status) {
                                if (status.equals("1")){
                                    showPayInvoicesDialog(invoices);
                                }else {
                                    invoicesProcedure(null,invoices.getId(), status);
                                }
                            }
                        });
                        // The layout manager is set again on every load because the adapter and
                        // manager are replaced together.
                        rv_financial_requests.setLayoutManager(new LinearLayoutManager(getContext()));
                        rv_financial_requests.setAdapter(invoicesRecyclerAdapter);
                        rv_financial_requests.setNestedScrollingEnabled(false);
                    } else {
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, msg);
                    }
                } catch (JSONException e) {
                    DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, e.getMessage());
                }
            }
            
            // JsonHttpResponseHandler reports a failure through this overload when the error body
            // is plain text, and through the next one when it parses as JSON. Both close the
            // progress dialog and show the connection error.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                MyLog.debug("invoices", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug("invoices", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);
            }
        });
        
        
    }
    
    /**
     * Works like getInvoices but posts to the search endpoint with a "text" field and a translated
     * filter code.
     */
    private void searchAPI(String txt, int filter) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Objects.requireNonNull(getContext()), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), sweetAlertDialog);
        
        String url = APIConstants.searchAPI;
        
        RequestParams requestParams = new RequestParams();
        AppRepeatedRequest.setUpRequestHeader(getContext(), asyncHttpClient, requestParams);
        
        requestParams.put("token", Hawk.get("token").toString());
        // The search endpoint uses its own filter codes
        if (filter == 2){
            requestParams.put("filter", 4);
        } else if (filter == 3){
            requestParams.put("filter", 7);
        } else {
            requestParams.put("filter", 3);
        }
        
        requestParams.put("text", txt);
        
        MyLog.debug("searchAPI", requestParams.toString());
        
        asyncHttpClient.post(url, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                sweetAlertDialog.dismiss();
                MyLog.debug("searchAPI", response.toString());
                try {
                    String msg = response.getString("msg");
                    Hawk.put("token", response.get("token"));
                    if (response.getBoolean("status")) {
                        JSONArray jsonArray = response.getJSONArray("data");
                        ArrayList<Invoices> invoicesArrayList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Invoices invoices = GsonTransformer.transform(jsonArray.getJSONObject(i).toString(), Invoices.class);
                            invoicesArrayList.add(invoices);
                        }
                        
                        // The adapter still gets the UI filter, not the translated code. Every
                        // click goes straight to invoicesProcedure, even status "1", so paying
                        // from search results skips the pay dialog and uses whatever
                        // payment_method currently holds.
                        InvoicesRecyclerAdapter invoicesRecyclerAdapter = new InvoicesRecyclerAdapter(getContext(), invoicesArrayList, filter, new InvoicesRecyclerAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(Invoices invoices, String status) {
                                invoicesProcedure(null,invoices.getId(), status);
                            }
                        });
                        rv_financial_requests.setLayoutManager(new LinearLayoutManager(getContext()));
                        rv_financial_requests.setAdapter(invoicesRecyclerAdapter);
                        rv_financial_requests.setNestedScrollingEnabled(false);
                    } else {
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, msg);
                    }
                } catch (JSONException e) {
                    DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, e.getMessage());
                }
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                MyLog.debug("searchAPI", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug("searchAPI", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);
            }
        });
        
        
    }
    
    /**
     * Posts an action on one bill. Status "1" also carries the payment method. On success the list
     * reloads, and the result is either the returned payment page or a message. popupView may be
     * null when the call comes from a list click.
     */
    private void invoicesProcedure(Dialog popupView ,String bill_id , String status) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Objects.requireNonNull(getContext()), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), sweetAlertDialog);
        
        String url = APIConstants.invoicesProcedure;
        
        // A separate client with a 30-second timeout, so cancelling the shared list client on a
        // filter change leaves this action running.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(30000);
        
        RequestParams requestParams = new RequestParams();
        AppRepeatedRequest.setUpRequestHeader(getContext(), asyncHttpClient, requestParams);
        
        requestParams.put("token", Hawk.get("token").toString());
        requestParams.put("bill_id", bill_id);
        requestParams.put("status", status);
        if (status.equals("1")) {
            requestParams.put("paymentmethod",payment_method);
        }
        
        MyLog.debug("invoicesProcedure", requestParams.toString());
        
        asyncHttpClient.post(url, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                sweetAlertDialog.dismiss();
                MyLog.debug("invoicesProcedure", response.toString());
                try {
                    String msg = response.getString("msg");
                    Hawk.put("token", response.get("token"));
                    if (response.getBoolean("status")) {
                        // The reload starts before the payment page opens. Dismissing the web view
                        // triggers a second reload.
                        getInvoices(filterValue);
                        // Example: status "1" with "bop" or "paypal" opens data.payURL in the web
                        // view, and status "1" with "palpay" shows the success message. Any other
                        // status shows it too, except "3", which shows nothing.
                        if (status.equals("1") && !payment_method.equals("palpay")) {
                            // A reply without data.payURL throws here after the reload has
                            // started. The catch shows the error, and popupView stays open.
                            String payURL = response.getJSONObject("data").getString("payURL");
                            showWebViewDialog(getContext(), payURL, 0, "");
                        }else {
                            if (!status.equals("3")){
                                DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE, msg);
                            }
                        }
                        // The pay dialog closes only on success. On a false status or a parse
                        // error it stays open, so the user can retry.
                        if (popupView != null){
                            popupView.dismiss();
                        }
                    } else {
                        DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, msg);
                    }
                } catch (JSONException e) {
                    DialogUtils.ShowSweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE, e.getMessage());
                }
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                MyLog.debug("invoicesProcedure", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug("invoicesProcedure", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);
            }
        });
    }
    
    /**
     * Opens a full-screen dialog with a WebView. Mode 0 loads the given url after clearing cache
     * and history, and any other mode renders the given HTML string. Closing it always reloads the
     * invoice list.
     */
    private void showWebViewDialog(Context context, String url, int mode, String html) {
        Dialog popupView = new Dialog(Objects.requireNonNull(context));
        popupView.setContentView(R.layout.dialog_webview);
        Objects.requireNonNull(popupView.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupView.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupView.show();
        
        // The "web_view" flag stays set in Hawk while this dialog is open. The dismiss listener
        // deletes it.
        Hawk.put("web_view",true);
        
        popupView.findViewById(R.id.imv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismiss listener below does the cleanup and reload.
                popupView.dismiss();
            }
        });
        ProgressBar progressBar = popupView.findViewById(R.id.progress);
        WebView webView = popupView.findViewById(R.id.webview);
        
        if (mode == 0) {
            // Clear cache once
            webView.clearCache(true);
            webView.clearHistory();
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The link is loaded in the same WebView instead of leaving the dialog.
                    view.loadUrl(url);
                    return false;
                }
                
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Introduce a delay to ensure the progress bar is visible for the desired duration
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                        }
                    }, 5000); // 5000 milliseconds (5 seconds) delay
                }
            });
            webView.loadUrl(url);
        } else {
            // The HTML branch does not clear the cache and does not let JavaScript open windows,
            // unlike the URL branch.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return false;
                }
                
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Introduce a delay to ensure the progress bar is visible for the desired duration
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                        }
                    }, 5000); // 5000 milliseconds (5 seconds) delay
                }
            });
            // This is the HTML returned by payByPaypal, rendered directly with no base URL.
            webView.loadData(html, "text/html", "UTF-8");
        }
        // In either mode every dismissal, by the close button, back or an outside tap, runs the
        // same cleanup and reload.
        popupView.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Hawk.delete("web_view");
                popupView.dismiss();
                // Also closes the pay dialog, which a pay from the search list never opened.
                if (popupPayView != null) {
                    popupPayView.dismiss();
                }
                // Reloading with the current filter shows the invoice's new state after the
                // payment page closes.
                getInvoices(filterValue);
            }
        });
        
        
        
    }
    
    /**
     * Builds a new pay dialog each time and stores it in popupPayView. It shows the invoice's
     * product, amount with currency, id and date, and lets the user pick bop, palpay or paypal
     * before paying.
     */
    private void showPayInvoicesDialog(Invoices invoices) {
        popupPayView = new Dialog(Objects.requireNonNull(getContext()));
        popupPayView.setContentView(R.layout.dialog_product_pay);
        Objects.requireNonNull(popupPayView.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupPayView.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupPayView.show();
        
        TextView productName = popupPayView.findViewById(R.id.tv_product_name);
        TextView productPrice = popupPayView.findViewById(R.id.tv_product_price);
        TextView productDate = popupPayView.findViewById(R.id.tv_product_date);
        Button button = popupPayView.findViewById(R.id.btn_pay);
        ImageView imv_visa = popupPayView.findViewById(R.id.imv_visa);
        ImageView imv_palpay = popupPayView.findViewById(R.id.imv_palpay);
        ImageView imv_paypal = popupPayView.findViewById(R.id.imv_paypal);
        
        // Reset on every open. Nothing else shown here reads account_id.
        account_id = 0;
        
        productName.setText(invoices.getProduct());
        // The amount text is the total and the currency joined by one space.
        productPrice.setText(invoices.getTotal() + " " + invoices.getCarrncy());
        productDate.setText("ID: " + invoices.getId() + " " + "Date: " + invoices.getDate());
        
        // Each method icon sets payment_method and highlights itself through setClickedBackground.
        // The argument order puts the clicked icon first.
        imv_visa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payment_method = "bop";
                setClickedBackground(imv_visa, imv_palpay, imv_paypal);
            }
        });
        imv_palpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payment_method = "palpay";
                setClickedBackground(imv_palpay, imv_visa, imv_paypal);
            }
        });
        imv_paypal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payment_method = "paypal";
                setClickedBackground(imv_paypal, imv_visa, imv_palpay);
            }
        });
        
        popupPayView.findViewById(R.id.imv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupPayView.dismiss();
            }
        });
        
        popupPayView.findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupPayView.dismiss();
            }
        });
        // PayPal goes to payByPaypal, which renders returned HTML. bop and palpay go through
        // invoicesProcedure with status "1", which closes this dialog on success.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payment_method.equals("paypal")) {
                    payByPaypal(popupPayView, invoices.getId(), "1");
                } else {
                    invoicesProcedure(popupPayView, invoices.getId(), "1");
                }
            }
        });
        
        
    }
    /**
     * Posts only the token and bill_id. The status argument is not sent. The reply is read as
     * text, not JSON, so no new token is saved from it. The pay dialog stays open until the web
     * view's dismiss listener closes popupPayView.
     */
    private void payByPaypal(Dialog popupView ,String bill_id , String status) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Objects.requireNonNull(getContext()), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(getContext(), sweetAlertDialog);
        
        String url = APIConstants.payByPaypal;
        
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(30000);
        
        RequestParams requestParams = new RequestParams();
        AppRepeatedRequest.setUpRequestHeader(getContext(), asyncHttpClient, requestParams);
        
        requestParams.put("token", Hawk.get("token").toString());
        requestParams.put("bill_id", bill_id);
        
        MyLog.debug("payByPaypal", requestParams.toString());
        
        // TextHttpResponseHandler is used because the reply is an HTML page, not JSON.
        asyncHttpClient.post(url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLog.debug("payByPaypal", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                SettingsUtils.showInternetError(getContext(), throwable);
            }
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                sweetAlertDialog.dismiss();
                // Any successful response body is rendered as HTML in mode 1, whatever it
                // contains, with an empty url.
                showWebViewDialog(getContext(), "", 1, responseString);
            }
        });
        
    }
    /**
     * Gives the first image the gold border and the other two the gray one. This way exactly one
     * payment icon looks selected.
     */
    private void setClickedBackground(ImageView img1, ImageView img2, ImageView img3) {
        img1.setBackground(getResources().getDrawable(R.drawable.stork_round_rect_gold_heavy));
        img2.setBackground(getResources().getDrawable(R.drawable.stork_round_rect_gray));
        img3.setBackground(getResources().getDrawable(R.drawable.stork_round_rect_gray));
    }
}
