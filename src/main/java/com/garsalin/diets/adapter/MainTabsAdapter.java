/*
 * Supplies four fixed tab pages and their titles. Positions 0 to 3 map, in order, to the diet
 * info, diet plans, chart and profile layouts and to the my_diet, diet_plans, graph and profile
 * strings. Each position is its own view type, so a recycled view passed back for a position
 * already has that position's layout and is returned unchanged.
 */
package com.garsalin.diets.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garsalin.diets.view.R;

import java.util.ArrayList;
import java.util.List;

public class MainTabsAdapter extends BaseAdapter {
	
    /**
     * Sets both the page count and the view type count. Raising it needs a matching switch case
     * and title, or getView returns null and getTitle throws.
     */
    private static final int VIEW_MAX_COUNT = 4;
    
    private LayoutInflater mInflater;
	private List<String> names = null;
	
    public MainTabsAdapter(Context context){
        mInflater = (LayoutInflater)context.getSystemService(
        	Context.LAYOUT_INFLATER_SERVICE);        
        
        names = new ArrayList<String>();
        names.add(context.getString(R.string.my_diet));
        names.add(context.getString(R.string.diet_plans));
        names.add(context.getString(R.string.graph));
        names.add(context.getString(R.string.profile));
    }
    
    @Override
    public int getItemViewType(int position) {
    	// given position return the layout you want 
    	return position;
    }
    
    @Override
    public int getViewTypeCount() {
    	return VIEW_MAX_COUNT;
    }
 
    @Override
    public int getCount() {
    	return VIEW_MAX_COUNT;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
  
    	View ret = null;
    	int viewType = getItemViewType(position);

    	if (convertView == null) {    	
    		switch(viewType)
    		{
    			case 0:
    				// Inflated without a parent, so the root layout params in the XML are ignored.
    				ret = mInflater.inflate(R.layout.diet_info, null);
    				break;
    				
    			case 1:
    				ret = mInflater.inflate(R.layout.diet_plans, null);
    				break;
    				
    			case 2:
    				ret = mInflater.inflate(R.layout.chart_manager, null);
    				break;
    			
    			case 3:
    				ret = mInflater.inflate(R.layout.profile, null);
    				break;
    		}
    	} else {
    		ret = convertView;
    	}
    	return ret;
    }
    
    public String getTitle(int position){
        return names.get(position);
    }

}
