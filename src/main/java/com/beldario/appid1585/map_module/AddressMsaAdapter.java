package com.beldario.appid1585.map_module;

import android.content.Context;

import java.util.HashMap;

/**
 * AddressListAdapter for rows that carry a full address ("msa_address"), which titles the row; the
 * name is used only when the address is empty.
 */
public class AddressMsaAdapter extends AddressListAdapter {

	public AddressMsaAdapter(Context context, DistanceResult[] rows) {
		super(context, rows);
	}

	@Override
	String getTitle(HashMap<String, String> row) {
		String address = row.get("msa_address");
		return (address == null || address.equals("")) ? row.get("name") : address;
	}
}
