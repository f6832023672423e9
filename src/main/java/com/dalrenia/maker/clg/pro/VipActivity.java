/*
 * Search results for the current sheet. DalreniaActivity stores the search text under "search" in
 * the "file" store before it opens this screen; this screen loads the "id" sheet's JSON array as
 * DalreniaActivity does and shows the answers that the ArrayAdapter filter keeps for that text.
 */
package com.dalrenia.maker.clg.pro;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class VipActivity extends AppCompatActivity {

	private ListView listview1;

	private SharedPreferences file;

	private ArrayList<String> list2 = new ArrayList<>();

	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.vip);
		listview1 = findViewById(R.id.listview1);
		file = getSharedPreferences("file", Activity.MODE_PRIVATE);
		if (!file.getString(file.getString("id", ""), "").equals("")) {
			list2 = new Gson().fromJson(file.getString(file.getString("id", ""), ""), new TypeToken<ArrayList<String>>(){}.getType());
		}
		listview1.setAdapter(new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, list2));
		((ArrayAdapter) listview1.getAdapter()).getFilter().filter(file.getString("search", ""));
	}
}
