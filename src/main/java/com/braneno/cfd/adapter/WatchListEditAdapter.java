/*
 * Backs an editable watch list in which titles, ids and contract types sit in three parallel lists
 * indexed by row. Tick state lives in isSelected, keyed by id, so a tick follows its row wherever
 * the row moves. insert, remove, move and removeAll each change all the lists together and then
 * notify the view. setIds seeds a false tick for every id, so it must run before rows are drawn;
 * callers flip ticks through the map that getIsSelected returns.
 */
package com.braneno.cfd.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.braneno.cfd.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WatchListEditAdapter extends BaseAdapter{
	
	private Context context ;
	private List<String> datas = new ArrayList<String>();
	private List<String> cTypes = new ArrayList<String>();
	private List<Integer> ids = new ArrayList<Integer>();
	/**
	 * Keyed by id, not by position; getView unboxes the entry for each row, so every shown id
	 * needs one.
	 */
	private HashMap<Integer, Boolean> isSelected;
	
	public WatchListEditAdapter(Context context){
		this.context = context;
		isSelected = new HashMap<Integer, Boolean>();
	}
	
	public void setData(ArrayList<String> datas){
		this.datas = datas;
	}
	
	public void setCTypes(ArrayList<String> cTypes){
		this.cTypes = cTypes;
	}
	
	public void setIds(ArrayList<Integer> ids){
		this.ids = ids;
		initData();
	}
	
	public List<Integer> getIds(){
		return this.ids;
	}
	
	/**
	 * Adds a false entry for each id without clearing entries already in the map.
	 */
	private void initData() {
		for (int i = 0; i < ids.size(); i++) {
			getIsSelected().put(ids.get(i), false);
		}
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public String getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if(getCount() != 0){
			view = LayoutInflater.from(context).inflate(R.layout.layout_watchlist_item_checkable, null);
			TextView title = (TextView) view.findViewById(R.id.title);
			ImageView click_remove = (ImageView) view.findViewById(R.id.click_remove);
			CheckedTextView checked = (CheckedTextView) view.findViewById(R.id.checked);
			// The id is kept as the title's tag so the row's id can be read back from the view.
			title.setTag(ids.get(position));
			title.setText(datas.get(position));
			String cType = cTypes.get(position);
			// Types other than CFD and DMA leave the icon without a background.
			if("CFD" .equals(cType)){
				click_remove.setBackgroundResource(R.drawable.cfd_icon_light);
			}else if("DMA" .equals(cType)){
				click_remove.setBackgroundResource(R.drawable.dma_icon_light);
			}
			checked.setChecked(getIsSelected().get(ids.get(position)));
		}
		return view;
	}

	/**
	 * Adds a row, unticked, with its id and contract type.
	 */
	public void insert(String object, Integer id, String cType, int index) {
		datas.add(index, object);
		ids.add(index, id);
		cTypes.add(index, cType);
		getIsSelected().put(id, false);
		notifyDataSetChanged();
	}

	/**
	 * Removes the first row with this title, together with its id, contract type and tick.
	 */
	public void remove(String object) {
		int index = datas.indexOf(object);
		if (index >= 0) {
			datas.remove(index);
			// ids.remove(int) returns the removed id, which is also the key of the tick to drop.
			getIsSelected().remove(ids.remove(index));
			cTypes.remove(index);
		}
		notifyDataSetChanged();
	}

	/**
	 * Moves a row together with its id and contract type, as a drag drops it.
	 */
	public void move(int from, int to) {
		// The target index is applied after the removal: move(0, 2) on [a, b, c] gives [b, c] and
		// then [b, c, a].
		datas.add(to, datas.remove(from));
		ids.add(to, ids.remove(from));
		cTypes.add(to, cTypes.remove(from));
		notifyDataSetChanged();
	}

	public void removeAll() {
		List<Integer> keys = new ArrayList<Integer>();
		List<Integer> indexes = new ArrayList<Integer>();
		// Each index is taken from ids after the earlier ticked ids are already gone. Replaying
		// the removals in the same order keeps datas and cTypes aligned. E.g. with ids [10, 20,
		// 30] and 10 and 30 ticked, the indexes are 0 and then 1, and [a, b, c] becomes [b].
		for(Map.Entry<Integer, Boolean> e : isSelected.entrySet()){
			if(e.getValue()){
				indexes.add(ids.indexOf(e.getKey()));
				ids.remove(e.getKey());
				keys.add(e.getKey());
			}
		}
		for (int i = 0; i < keys.size(); i++) {
			isSelected.remove(keys.get(i));
		}
		for (int i = 0; i < indexes.size(); i++) {
			datas.remove(indexes.get(i).intValue());
			cTypes.remove(indexes.get(i).intValue());
		}
		Log.i("DEBUG", "Datas_Size" + datas.size());
		notifyDataSetChanged();
	}

	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		this.isSelected = isSelected;
	}

}
