/*
 * Checkout screen that shows the cart total, loads delivery types into a spinner, collects a
 * postal address and forwards all of it to CartUserDataActivity. onCreate requests the delivery
 * types, reads orders from the Orders database and builds the Next button. showDeliveryTypes fills
 * deliveryTypes and the spinner, and onItemSelected shows the chosen type's description. When Next
 * is tapped with all five address fields filled, the selected type and the address are stored with
 * CartUserDataActivity.setPostParams before that activity starts.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.database.Orders;
import com.beldario.appid1585.helper.ActivityInterface;
import com.beldario.appid1585.helper.ColorsManager;
import com.beldario.appid1585.helper.MyTaskGet;
import com.beldario.appid1585.helper.Settings;
import com.beldario.appid1585.helper.SubActivity;
import com.beldario.appid1585.menu.LabelButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class CartDeliveryTypeActivity extends SubActivity implements AdapterView.OnItemSelectedListener,
        ActivityInterface {

    final String logTag = "CartDeliveryActivity";

    private SparseArray<HashMap<String, String>> orders;
    Spinner deliverySpinner;
    /**
     * Parsed "delivery_types" array. It is null until showDeliveryTypes runs with a non-null
     * result, and onItemSelected and the Next button read it by spinner position.
     */
    JSONArray deliveryTypes;
    private TextView deliveryInfo;

    EditText indexInput;
    EditText cityInput;
    EditText streetInput;
    EditText houseInput;
    EditText flatInput;

    //  BEGIN ActivityInterface

    @Override
    public void downloadJSON() {
        Settings settings = new Settings();
        String deliveryTypeUrl = settings.getDeliveryTypeUrl(this);
        MyTaskGet httpTask = new MyTaskGet(this, "CartDeliveryTypeActivity");
        // With no delivery-type URL configured, nothing is fetched here, and the order can still
        // move on without a delivery_type parameter.
        if (deliveryTypeUrl != null) {
            httpTask.execute(deliveryTypeUrl);
        }
    }

    @Override
    public void setActionBarTitle() {

    }

    // END ActivityInterface

    private HashMap<String, Integer> calculateTotals(SparseArray<HashMap<String, String>> orders) {
        HashMap<String, Integer> totals = new HashMap<>();
        int prices = 0;
        int amounts = 0;

        // Unlike the cart screen, an order whose price is null or empty is skipped whole, so its
        // amount is left out of the count too. A non-empty price must contain a digit, because
        // "руб." strips to "" and Integer.valueOf throws. Example: prices "250" x 2 and "" x 5
        // give total_price 500 and total_amount 2.
        for (int i = 0; i < orders.size(); i++) {
            HashMap<String, String> order = orders.get(i);
            String priceStr = order.get("price");
            if (null != priceStr && !priceStr.equals("")) {
                int price = Integer.valueOf(priceStr.replaceAll("\\D+", ""));  // remove any non digit symbol
                int amount = Integer.valueOf(order.get("amount"));
                int total_current = price * amount;
                prices = prices + total_current;
                amounts = amounts + amount;
            }
        }

        totals.put("total_price", prices);
        totals.put("total_amount", amounts);

        return totals;
    }

    public SparseArray<HashMap<String, String>> loadOrders() {

        // Same query as the cart screen: five columns per order, read fresh from mainDbFileName.
        Orders ordersDB = new Orders(this, mainDbFileName);

        SparseArray<HashMap<String, String>> orders = ordersDB.select(new String[] {
                "product_name", "icon_url", "amount", "product_id", "price" });

        return orders;
    }

    public void showTotals(SparseArray<HashMap<String, String>> orders) {
        TextView totalView = (TextView) findViewById(R.id.cart_delivery_type_total);

        ColorsManager colorsManager = new ColorsManager(this);
        totalView.setTextColor(colorsManager.getTitleColor());

        StringBuilder totalStringBuilder = new StringBuilder();
        totalStringBuilder.append("Всего заказов - ");
        // Totals are computed twice, once per figure, from the same orders.
        totalStringBuilder.append(calculateTotals(orders).get("total_amount"));
        totalStringBuilder.append(" , на сумму - ");
        totalStringBuilder.append(calculateTotals(orders).get("total_price"));
        totalStringBuilder.append(" руб., без учета стоимости доставки");

        totalView.setText(totalStringBuilder.toString());
    }

    public void showDeliveryTypes(Object result) {
        // Expects a JSONObject whose "delivery_types" array holds objects with "name". A null
        // result leaves the spinner with no entries, and an entry without "name" makes toString
        // throw NullPointerException.
        JSONObject postResult = (JSONObject) result;
        deliverySpinner = (Spinner) findViewById(R.id.cart_delivery_type_spinner);
        ArrayList<String> deliveryTypeNames = new ArrayList<>();
        if (postResult != null) {
            // Replaced on every call, so later reads in onItemSelected and on Next use the latest
            // list.
            deliveryTypes = (JSONArray) postResult.get("delivery_types");
            for (JSONObject deliveryTypeMap : (Iterable<JSONObject>) deliveryTypes) {
                if (deliveryTypeMap != null) {
                    deliveryTypeNames.add(deliveryTypeMap.get("name").toString());
                }
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, deliveryTypeNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        deliverySpinner.setAdapter(adapter);

        deliverySpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // interface AdapterView.OnItemSelectedListener
        if (deliveryTypes != null) {
            // The spinner position indexes deliveryTypes directly, so spinner entries and array
            // entries must line up one to one. A type with no "description" leaves the previous
            // text in place.
            Object descriptionObj = ((JSONObject) deliveryTypes.get(position)).get("description");
            if (descriptionObj != null) {
                String description = descriptionObj.toString();
                deliveryInfo.setText(description);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // interface AdapterView.OnItemSelectedListener
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View cartDeliveryTypeView = inflater.inflate(R.layout.cart_delivery_type, null, false);
        // Added to mDrawer before the findViewById calls below, which look up views from this
        // layout.
        mDrawer.addView(cartDeliveryTypeView, 0);

        // -----

        downloadJSON();

        orders = loadOrders();

        showTotals(orders);

        indexInput = (EditText) findViewById(R.id.cart_delivery_type_index);
        cityInput = (EditText) findViewById(R.id.cart_delivery_type_city);
        streetInput = (EditText) findViewById(R.id.cart_delivery_type_street);
        houseInput = (EditText) findViewById(R.id.cart_delivery_type_house);
        flatInput = (EditText) findViewById(R.id.cart_delivery_type_flat);

        // ---- Далее Button

        final LinearLayout nextButtonLayout = (LinearLayout) findViewById(R.id.cart_delivery_type_button);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1);

        String buttonText = "Далее";
        ColorsManager colorsManager = new ColorsManager(this);
        int textColor = colorsManager.getTitleColor();
        // The tap is handled by the listener set on nextButtonLayout below, not on the label.
        LabelButton nextButton = new LabelButton(this, buttonText, textColor, 16);
        nextButtonLayout.addView(nextButton, lParams);

        nextButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Values are read at tap time, so the latest edits are used.
                String index = indexInput.getText().toString();
                String city = cityInput.getText().toString();
                String street = streetInput.getText().toString();
                String house = houseInput.getText().toString();
                String flat = flatInput.getText().toString();

                boolean check = true;

                // Only exact empty strings fail, so a field holding just spaces counts as filled.
                // With any field empty, a dialog shows R.string.cart_delivery_type_note and the
                // screen stays where it is.
                if (
                    index.equals("") ||
                    city.equals("") ||
                    street.equals("") ||
                    house.equals("") ||
                    flat.equals("")
                ) {
                    check = false;
                }

                if (!check) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CartDeliveryTypeActivity.this);
                    String commonWarning = getResources().getString(R.string.cart_delivery_type_note);
                    builder.setMessage(commonWarning);

                    builder.setPositiveButton("ОК", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // заглушка
                        }
                    });
                    builder.show();
                } else {

                    // Params are built in a fixed order: delivery_type first when present, then
                    // index, city, street, house and flat.
                    List<NameValuePair> params = new ArrayList<>();

                    // getting selected item
                    Object deliveryTypeObj = null;
                    // delivery_type is sent only when at least one type has loaded and the selected
                    // entry has a "type". Otherwise it is left out of the params.
                    if (deliveryTypes != null && !deliveryTypes.isEmpty()) {
                        // The spinner position maps straight to the deliveryTypes index, as in
                        // onItemSelected.
                        int selectedItemPos = deliverySpinner.getSelectedItemPosition();
                        deliveryTypeObj = ((JSONObject) deliveryTypes.get(selectedItemPos)).get("type");
                        // A selected entry without "type" sends no delivery_type at all rather
                        // than an empty one.
                        if (deliveryTypeObj != null) {
                            String deliveryType = deliveryTypeObj.toString();
                            params.add(new BasicNameValuePair("delivery_type", deliveryType));

                            Log.d(logTag, "spinner= " + deliveryType);
                        }
                    }

                    // inputs
                    params.add(new BasicNameValuePair("index", index));
                    params.add(new BasicNameValuePair("city", city));
                    params.add(new BasicNameValuePair("street", street));
                    params.add(new BasicNameValuePair("house", house));
                    params.add(new BasicNameValuePair("flat", flat));

                    // set params for next activity
                    CartUserDataActivity.setPostParams(params);

                    // The params go through a static setter before startActivity, so they are in
                    // place when CartUserDataActivity starts; nothing is put in the Intent.
                    Intent intent = new Intent(CartDeliveryTypeActivity.this, CartUserDataActivity.class);
                    startActivity(intent);
                }

            }
        });

        // Looked up after the listener setup, and onItemSelected writes the chosen type's
        // description into it.
        deliveryInfo = (TextView) findViewById(R.id.cart_delivery_type_delivery_info);
    }

    @Override
    public void onResume() {

        super.onResume();

        Log.d(logTag, "onResume");

    }
}
