/*
 * Fills a grid of cards, one per ObservationsHeaderGrid, for learning areas. getView reuses a
 * recycled cell through the ViewHolder kept in its tag. It picks up to three icons by matching the
 * item's name against fixed area titles and hides the second and third icon based on the item's
 * image fields. Each of the three notification counts is shown only when non-zero, and the card is
 * coloured from a colour string resource. Because cells are recycled, every visual property is set
 * or reset on each call.
 */
package com.rennonor.SchoolDiary.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.pojo.ObservationsHeaderGrid;

import java.util.List;

public class LearningOutcomesGridAdapter extends BaseAdapter {
	
	private Context context;
	private List<ObservationsHeaderGrid> headerGridList;
	
	
	public LearningOutcomesGridAdapter(Context context, List<ObservationsHeaderGrid> headerGridList) {
		this.context = context;
		this.headerGridList = headerGridList;
	}
	
	@Override
    public int getCount() {
        
        return headerGridList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View grid;
        ViewHolder holder;
        // Sets AppCompat's process-wide flag that lets vector drawables load from resources, which
        // the vector icons set below rely on.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Only a fresh cell pays for inflating and the view lookups. A recycled cell brings its
        // holder back from the tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the layout parameters on the XML root are not applied.
            grid = inflater.inflate(R.layout_2.observation_grid_single, null);
            holder = new ViewHolder();
            holder.notiCount1 = (TextView) grid.findViewById(R.id.notiCount1);
            holder.notiCount2 = (TextView) grid.findViewById(R.id.notiCount2);
            holder.notiCount3 = (TextView) grid.findViewById(R.id.notiCount3);
            holder.image1 = (ImageView) grid.findViewById(R.id.image1);
            holder.image2 = (ImageView) grid.findViewById(R.id.image2);
            holder.image3 = (ImageView) grid.findViewById(R.id.image3);
            holder.card_view = (CardView) grid.findViewById(R.id.card_view);
            holder.text = (TextView) grid.findViewById(R.id.text);
            grid.setTag(holder);
        } else {
            grid = convertView;
            holder = (ViewHolder) grid.getTag();
            
        }
        // Cleared first because only three of the seven areas set a third icon. Without this, a
        // recycled cell would keep the third icon of the area it showed before.
        holder.image3.setImageDrawable(null);
        // Names must match these titles exactly. Any other name leaves image1 and image2 as the
        // recycled cell had them.
        if(headerGridList.get(position).getName().equals("Personal, Social and Emotional Development")){
        	holder.image1.setImageResource(R.drawable.vector_relation);
        	holder.image2.setImageResource(R.drawable.vector_feelings);
        	holder.image3.setImageResource(R.drawable.vector_confidence);
        }else if(headerGridList.get(position).getName().equals("Communication and Language")){
        	holder.image1.setImageResource(R.drawable.vector_listening);
        	holder.image2.setImageResource(R.drawable.vector_understanding);
        	holder.image3.setImageResource(R.drawable.vector_speaking);
        }
        else if(headerGridList.get(position).getName().equals("Physical Development")){
        	holder.image1.setImageResource(R.drawable.vector_moving_and_handling);
        	holder.image2.setImageResource(R.drawable.vector_health_care);
        }else if(headerGridList.get(position).getName().equals("Literacy")){
        	holder.image1.setImageResource(R.drawable.vector_reading);
        	holder.image2.setImageResource(R.drawable.vector_writing);
        }else if(headerGridList.get(position).getName().equals("Mathematics")){
        	holder.image1.setImageResource(R.drawable.vector_numbers);
        	holder.image2.setImageResource(R.drawable.vector_shape);
        }else if(headerGridList.get(position).getName().equals("Understanding the World")){
        	holder.image1.setImageResource(R.drawable.vector_people);
        	holder.image2.setImageResource(R.drawable.vector_world);
        	holder.image3.setImageResource(R.drawable.vector_technology);
        }
        else if(headerGridList.get(position).getName().equals("Expressive Arts and Design")){
        	holder.image1.setImageResource(R.drawable.vector_media_and_materials);
        	holder.image2.setImageResource(R.drawable.vector_being_imaginative);
        }
        
        // Reset to visible before the checks because a recycled cell may have had them hidden. An
        // item with image2 0 and image3 5 hides only image2; with both 0, both are hidden.
        holder.image2.setVisibility(View.VISIBLE);
        holder.image3.setVisibility(View.VISIBLE);
        if(headerGridList.get(position).getImage2() == 0 && headerGridList.get(position).getImage3() ==0){
        	holder.image2.setVisibility(View.GONE);
        	holder.image3.setVisibility(View.GONE); 
        }else if(headerGridList.get(position).getImage2()==0)
        	holder.image2.setVisibility(View.GONE);
        else if(headerGridList.get(position).getImage3() == 0)
        	holder.image3.setVisibility(View.GONE);
        
        // A count of 0 hides its badge, while a count of 3 shows "3". The text is only written
        // when the badge is shown.
        if(headerGridList.get(position).getNotiCount1() != 0){
        	holder.notiCount1.setText(headerGridList.get(position).getNotiCount1()+"");
        	holder.notiCount1.setVisibility(View.VISIBLE);
        }else{
        	holder.notiCount1.setVisibility(View.GONE);
        }
        if(headerGridList.get(position).getNotiCount2() != 0){
        	holder.notiCount2.setText(headerGridList.get(position).getNotiCount2()+"");
        	holder.notiCount2.setVisibility(View.VISIBLE);
        }else{
        	holder.notiCount2.setVisibility(View.GONE);
        }
        if(headerGridList.get(position).getNotiCount3() != 0){
        	holder.notiCount3.setText(headerGridList.get(position).getNotiCount3()+"");
        	holder.notiCount3.setVisibility(View.VISIBLE);
        }else{
        	holder.notiCount3.setVisibility(View.GONE);
        }
        // getColorCode is a string resource id. Its text must be a form Color.parseColor accepts,
        // such as #RRGGBB, or the call throws IllegalArgumentException.
        holder.card_view.setCardBackgroundColor(Color.parseColor(context.getResources().getString(headerGridList.get(position).getColorCode())));
        // The radius is given in pixels, so it does not scale with screen density.
        holder.card_view.setRadius(20);
        holder.text.setText(headerGridList.get(position).getName());
        return grid;
    }
    
    /**
     * Holds the cell's view lookups so a recycled cell skips findViewById. getView stores it in
     * the cell's tag.
     */
    static class ViewHolder{
    	TextView text,notiCount1,notiCount2,notiCount3;
    	LinearLayout layout;
    	ImageView image1,image2,image3;
    	CardView card_view;
    }

}
