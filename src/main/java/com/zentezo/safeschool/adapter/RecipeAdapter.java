/*
 * Shows one day's menu as six rows, pairing each fixed meal label in MEALS with the string at the
 * same index of the recipe's data array. The count is six whenever a recipe is set and zero when
 * it is null.
 */
package com.zentezo.safeschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentezo.safeschool.model.WeekDayRecipeItem;
import com.zentezo.safeschool.R;

/**
 * The six meals of one day, in the order of WeekDayRecipeItem.getDataArray().
 */
public class RecipeAdapter extends BaseAdapter {
	/**
	 * Index i here labels index i of getDataArray, so both orders must stay aligned.
	 */
	private static final String[] MEALS = { "早餐", "早点", "午餐", "午点", "晚餐", "晚点" };
	private LayoutInflater inflater;
	private WeekDayRecipeItem recipe;
	private RecipeListener listener;

	public RecipeAdapter(Context context, WeekDayRecipeItem recipe, RecipeListener listener) {
		this.inflater = LayoutInflater.from(context);
		this.recipe = recipe;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// The count is fixed at MEALS.length, so the data array must hold at least six entries.
		return recipe == null ? 0 : MEALS.length;
	}

	@Override
	public Object getItem(int position) {
		return recipe.getDataArray()[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.recipe_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.recipe_meal_tv)).setText(MEALS[position]);
		String content = recipe.getDataArray()[position];
		((TextView) convertView.findViewById(R.id.recipe_content_tv)).setText(content == null ? "" : content);
		return convertView;
	}

	public interface RecipeListener {
	}
}
