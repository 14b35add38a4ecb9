/*
 * Collects the buyer's name, phone and email and submits the current cart as an order. On start it
 * reads the cart rows from the orders database and shows the item count and sum. Tapping send
 * checks that setPostParams has supplied the base parameters and that all three fields are filled,
 * then builds one parameter list and posts it in the background through MyTaskPost. The reply
 * comes back through onOrderSent, which on success clears the cart and refreshes the badge and
 * totals before showing the server's message.
 */
package com.beldario.appid1585.cart_module;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.database.Orders;
import com.beldario.appid1585.helper.ActivityInterface;
import com.beldario.appid1585.helper.ColorsManager;
import com.beldario.appid1585.helper.MyTaskPost;
import com.beldario.appid1585.helper.Settings;
import com.beldario.appid1585.helper.SubActivity;
import com.beldario.appid1585.map_module.MapActivity;
import com.beldario.appid1585.menu.CartBadgeView;
import com.beldario.appid1585.menu.LabelButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Order-details screen. It adds the name, phone and email to a copy of the static postParams and
 * posts the order together with every cart row, then shows the server's answer.
 */
public class CartUserDataActivity extends SubActivity implements ActivityInterface{
    final String tag = "CartUserDataActivity";
    SparseArray<HashMap<String, String>> items;
    /**
     * Static and shared by every instance; until setPostParams is called it is null, and the send
     * button then leads to MapActivity instead of posting.
     */
    static List<NameValuePair> postParams;

    public static void setPostParams(List<NameValuePair> postParams) {
        CartUserDataActivity.postParams = postParams;
    }


    /**
     * Sums price times amount, and the plain amounts, over all rows. For rows priced "1 250 руб."
     * with amount 2 and "300" with amount 1, total_price is 2500 + 300 = 2800 and total_amount is
     * 3. An amount that is not a whole number makes Integer.valueOf throw NumberFormatException.
     */
    private HashMap<String, Integer> computeTotals(SparseArray<HashMap<String, String>> items) {
        HashMap<String, Integer> totals = new HashMap<String, Integer>();
        int total_price = 0;
        int total_amount = 0;

        int i = 0;

        // Reads items.get(i), a lookup by key, so rows are counted only when keys run from 0 to
        // size-1; an empty cart yields 0 and 0.
        while (i < items.size()) {
            HashMap<String, String> item = items.get(i);
            // Every non-digit is dropped before parsing, so "1 250 руб." becomes 1250. A price
            // with no digits counts as 0, as on the cart screen.
            String item_price_digits = item.get("price").replaceAll("\\D+", "");
            int item_price = item_price_digits.equals("") ? 0 : Integer.valueOf(item_price_digits);
            int item_amount = Integer.valueOf(item.get("amount"));
            total_price += item_price * item_amount;
            total_amount += item_amount;
            i++;
        }

        totals.put("total_price", total_price);
        totals.put("total_amount", total_amount);

        return totals;
    }

    /**
     * Reads the same five columns the cart list uses from the database file named by
     * mainDbFileName; each row comes back as one map keyed by column name.
     */
    public SparseArray<HashMap<String, String>> loadItems() {
        Orders db = new Orders(this, this.mainDbFileName);
        String[] fields = {"product_name", "icon_url", "amount", "product_id", "price"};
        SparseArray<HashMap<String, String>> orders = db.select(fields);
        return orders;
    }




    /**
     * Shows whatever rows are passed, so it is called again after the cart is cleared to show
     * zeros.
     */
    public void showTotals(SparseArray<HashMap<String, String>> items) {
        TextView total_view = (TextView) findViewById(R.id.busket_userdata_total);
        total_view.setTextColor(new ColorsManager(this).getTitleColor());
        total_view.setText("Всего заказов - " + computeTotals(items).get("total_amount") + " , на сумму - " + computeTotals(items).get("total_price") + " руб., без учета стоимости доставки");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.cart_user_data, null, false);
        // The form is inserted as the first child of the inherited mDrawer container.
        mDrawer.addView(layout, 0);

        // Rows are read once here and kept; the order posts this snapshot, not a fresh read at
        // send time.
        this.items = loadItems();
        showTotals(items);

        LinearLayout button = (LinearLayout) findViewById(R.id.busket_userdata_button);
        LinearLayout.LayoutParams lbtnparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 1f);
        ColorsManager colorsManager = new ColorsManager(this);
        LabelButton sendButton = new LabelButton(this, "Отправить", colorsManager.getTitleColor(), 16);
        button.addView(sendButton, lbtnparam);

        final EditText name = (EditText) findViewById(R.id.busket_userdata_name);

        final EditText telephone = (EditText) findViewById(R.id.busket_userdata_telephone);

        final EditText email = (EditText) findViewById(R.id.busket_userdata_email);


        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               // Without base parameters no order can be built; confirming the warning opens
               // MapActivity.
               if (CartUserDataActivity.postParams == null) {
                    AlertDialog.Builder warningDialog = new AlertDialog.Builder(CartUserDataActivity.this);
                    warningDialog.setMessage(getResources().getString(R.string.info_error));
                    warningDialog.setPositiveButton("ОК", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            CartUserDataActivity.this.startActivity(new Intent(CartUserDataActivity.this, MapActivity.class));
                        }
                    });
                    warningDialog.show();
                } else {
                   String n = name.getText().toString();
                   String t = telephone.getText().toString();
                   String e = email.getText().toString();
                   // Fields are only checked for being empty, so a single space passes; confirming
                   // this note just closes the dialog.
                   if (n.equals("") || t.equals("") || e.equals("")) {
                       AlertDialog.Builder warningDialog = new AlertDialog.Builder(CartUserDataActivity.this);
                       warningDialog.setMessage(getResources().getString(R.string.cart_delivery_type_note));
                       warningDialog.setPositiveButton("ОК", new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int which) {

                           }
                       });
                       warningDialog.show();
                   } else {
                    //отправляем заказ
                       // A copy per tap, so a second tap does not send every pair twice.
                       List<NameValuePair> params = new ArrayList<NameValuePair>(postParams);
                       params.add(new BasicNameValuePair("name", n));
                       params.add(new BasicNameValuePair("telephone", t));
                       params.add(new BasicNameValuePair("email", e));
                       params.add(new BasicNameValuePair("app_id", new Settings().getAppId(CartUserDataActivity.this)));
                       params.add(new BasicNameValuePair("action", "send_offer"));

                       for (int i = 0; i < items.size(); i++) {
                           HashMap<String, String> item = items.get(i);
                           // Each cart row becomes its own pair, named by the product id with the
                           // amount as value, placed after the fixed fields.
                           params.add(new BasicNameValuePair(item.get("product_id"), item.get("amount")));
                           Log.d(tag, "product_id= " + item.get("product_id"));
                           Log.d(tag, "amount= " + item.get("amount"));
                       }


                                               // The post runs in the background; its result
                                               // reaches onOrderSent instead of returning here.
                                               MyTaskPost myTaskPost = new MyTaskPost(CartUserDataActivity.this, "cart", params, null);
                        Log.d(tag, "Отправка заказа");
                        String url = "https://orders.example/map/api/saveDataFromApp";

                        myTaskPost.execute(url);

                   }

               }

            }
        });


    }

    /**
     * MyTaskPost "cart" hands over the server's answer (both empty when no reply came). It is
     * shown, and a success empties the cart.
     */
    public void onOrderSent(String status, String message) {
        // status must not be null; an empty status, as when no reply came, is treated as failure.
        if (status.equals("success")) {
            new Orders(this, mainDbFileName).delete();
            CartBadgeView.reloadButtonValue(this);
            // Re-reading after the delete shows the emptied cart, so a repeat tap posts no product
            // rows.
            items = loadItems();
            showTotals(items);
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // When no message came, a generic network error text is shown instead of an empty dialog.
        dialog.setMessage(message.equals("") ? getString(R.string.network_error) : message);
        dialog.setPositiveButton("ОК", null);
        dialog.show();
    }

    @Override
    public void downloadJSON() {

    }

    @Override
    public void setActionBarTitle() {

    }




    @Override
    public void onResume() {
        super.onResume();
        Log.d(tag, "onResume");
    }



}
