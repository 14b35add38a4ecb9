/*
 * Shows the cart screen. Orders are read from the Orders database, listed through BusketAdapter
 * and summed into a line giving count and price, and a button for placing the order is added
 * below. calculateTotals parses the stored string fields of each order, and showTotals renders its
 * result. hasItems reads the database again on every call and shows a warning dialog when the cart
 * is empty, so a caller can gate moving on with its return value. The ActivityInterface methods do
 * nothing here.
 */
package com.beldario.appid1585.cart_module;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.database.Orders;
import com.beldario.appid1585.helper.ActivityInterface;
import com.beldario.appid1585.helper.ColorsManager;
import com.beldario.appid1585.helper.SubActivity;
import com.beldario.appid1585.menu.EasyButton;

import java.util.HashMap;

public class BusketActivity extends SubActivity implements ActivityInterface {

    final String logTag = "BusketActivity";
    ListView itemList;
    BusketAdapter adapter;

//  ActivityInterface

    @Override
    public void downloadJSON() {

    }

    @Override
    public void setActionBarTitle() {

    }

    // ------------------------------------------------------

    private HashMap<String, Integer> calculateTotals(SparseArray<HashMap<String, String>> orders) {
        // Sums price times amount into "total_price" and the amounts into "total_amount". Example:
        // price "1 500 руб." becomes 1500 after stripping non-digits, so with amount "2" it adds
        // 3000 to the price total and 2 to the count.
        HashMap<String, Integer> totals = new HashMap<>();
        int prices = 0;
        int amounts = 0;

        // orders.get(i) looks up by key, so the loop expects keys 0..size-1. A missing key yields
        // a null order, which ends in a NullPointerException at the amount lookup.
        for (int i = 0; i < orders.size(); i++) {
            HashMap<String, String> order = orders.get(i);
            int price = 0;
            try {
                price = Integer.valueOf(order.get("price").replaceAll("\\D+", ""));  // remove any non digit symbol
            } catch (Exception e) {
                // an unparsable price counts as 0
            }
            // Amount is outside the try, so every order must store a decimal integer string. A
            // price that is null or has no digits only zeroes that order's price, and its amount
            // still counts.
            int amount = Integer.valueOf(order.get("amount"));
            int total_current = price * amount;
            prices = prices + total_current;
            amounts = amounts + amount;
        }

        totals.put("total_price", prices);
        totals.put("total_amount", amounts);

        return totals;
    }

    public SparseArray<HashMap<String, String>> loadOrders() {

        // A new Orders helper is opened on mainDbFileName for each call, and each row comes back
        // keyed by the five selected column names.
        Orders ordersDB = new Orders(this, mainDbFileName);

        SparseArray<HashMap<String, String>> orders = ordersDB.select(new String[] {
                "product_name", "icon_url", "amount", "product_id", "price" });

        return orders;
    }

    public void showTotals(SparseArray<HashMap<String, String>> orders) {
        TextView totalView = (TextView) findViewById(R.id.busket_total);

        ColorsManager colorsManager = new ColorsManager(this);
        totalView.setTextColor(colorsManager.getTitleColor());

        StringBuilder totalStringBuilder = new StringBuilder();
        totalStringBuilder.append("Всего заказов - ");
        // calculateTotals runs once for each figure, and both calls see the same orders.
        totalStringBuilder.append(calculateTotals(orders).get("total_amount"));
        totalStringBuilder.append(" , на сумму - ");
        totalStringBuilder.append(calculateTotals(orders).get("total_price"));
        totalStringBuilder.append(" руб.");

        totalView.setText(totalStringBuilder.toString());
    }

    public void refreshAdapter() {
        adapter.refresh();
    }

    public boolean hasItems(){ // выводит сообщение, если корзина пуста, и возвращает false если пуста

        boolean hasItems = false;

        // Reads the database, not the list on screen, so the check reflects the cart as currently
        // stored.
        SparseArray<HashMap<String, String>> orders = loadOrders();

        if (orders.size() != 0) {
            hasItems =  true;

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String commonWarning = "Добавьте хотя бы один товар в Корзину!";
            builder.setMessage(commonWarning);

            builder.setPositiveButton("ОК", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // заглушка
                }
            });
            builder.show();

            hasItems =  false;
        }

        return hasItems;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and placed at index 0 of mDrawer before any findViewById call,
        // because the lookups below search for views from this layout.
        View busketView = inflater.inflate(R.layout.busket, null, false);
        mDrawer.addView(busketView, 0);

        itemList = (ListView) findViewById(R.id.busket_listview);

        SparseArray<HashMap<String, String>> orders = loadOrders();

        adapter = new BusketAdapter(this, orders);

        itemList.setAdapter(adapter);

        showTotals(orders);

        // ---- Button to place the order

        LinearLayout busketOrder = (LinearLayout) findViewById(R.id.busket_zakaz);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1);

        String buttonText = "Оформить";
        ColorsManager colorsManager = new ColorsManager(this);
        int textColorButton = colorsManager.getTitleColor();
        String action = "goToDeliveryType";
        EasyButton zakazButton = new EasyButton(this, buttonText, textColorButton, action, null);
        busketOrder.addView(zakazButton, lParams);

    }

    @Override
    public void onResume(){
        super.onResume();
        Log.d(logTag, "onResume");
    }
}
