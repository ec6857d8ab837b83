/*
 * Holds one item entry parsed from JSON: the Item constructor reads quantity, item_id and the
 * nested "info" object, which Info parses in turn. Keys are read in order, and the first missing
 * or mistyped key throws a JSONException that is printed, leaving that field and later ones at
 * their defaults; with no "info", info stays null.
 */
package net.ty.android.pf.greeapp57501;

import org.json.JSONException;
import org.json.JSONObject;

public class Item {
	/**
	 * A non-static inner class, so each Info needs an enclosing Item instance.
	 */
	public class Info {
		public Info(JSONObject json) {
			try {
				is_presentable = json.getBoolean("is_presentable");
				id = json.getInt("id");
				is_tradable = json.getBoolean("is_tradable");
				created_at = json.getString("created_at");
				description = json.getString("description");
				name = json.getString("name");
				sequence = json.getInt("sequence");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		public boolean is_presentable = false;
		public int     id = 0;
		public boolean is_tradable = false;
		public String  created_at = "";
		public String  description = "";
		public String  name = "";
		public int     sequence = 0;
	}
	
	protected Item() {
		
	}
	
	public Item(JSONObject json) {
		try {
			quantity = json.getInt("quantity");
			item_id = json.getInt("item_id");
			JSONObject json_info = json.getJSONObject("info");
			info = new Info(json_info);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
	}
	
	public int quantity = 0;
	public int item_id = 0;
	public Info info = null;
}
