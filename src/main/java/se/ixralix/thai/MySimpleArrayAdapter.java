/*
 * Binds category names to list rows, each showing the name from values and an icon chosen by row
 * position. Rows are inflated once, and their child views are cached in a ViewHolder stored as the
 * row's tag, so recycled rows skip the lookups. setImages picks the icon and decides whether the
 * extra info badge shows.
 */
package se.ixralix.thai;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class MySimpleArrayAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final String[] values;

	public MySimpleArrayAdapter(Context context, String[] values) {
		// getView inflates its own layout, so the layout id passed here is not the one rows are
		// built from.
		super(context, R.layout.fragment_categories_contentlayout, values);
		this.values = values;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// A null convertView means no recycled row is available, so a row is inflated and its
		// holder attached as its tag.
		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.layout_categories_content, parent,false);

			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.label);
			holder.imageView= (ImageView) convertView.findViewById(R.id.icon);
			holder.infoView = (ImageView) convertView.findViewById(R.id.image_icon);

			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		holder.textView.setText(values[position]);
		// Decide with case what kind of icon
		setImages(position, holder);
		return convertView;

	}

	// Holds the row's child views.
	private static class ViewHolder{
		ImageView imageView;
		TextView textView;
		ImageView infoView;
	}

	/**
	 * Positions 0 to 15 set an icon and hide the info badge, while 16 to 18 also show the badge.
	 * Every case sets the badge's visibility because a recycled row may come from 16 to 18 with
	 * the badge showing. Example: position 3 shows the dating icon with no badge.
	 */
	private void setImages(int position, ViewHolder holder){
		switch(position){
		// Setup cases for each frame.
		case 0:
			holder.imageView.setImageResource(R.drawable.sawadee);
			holder.infoView.setVisibility(View.GONE);
			break;

		case 1:
			holder.imageView.setImageResource(R.drawable.counting);
			holder.infoView.setVisibility(View.GONE);
			break;
		case 2:
			holder.imageView.setImageResource(R.drawable.travelling);
			holder.infoView.setVisibility(View.GONE);
			break;
		case 3:
			holder.imageView.setImageResource(R.drawable.dating);
			holder.infoView.setVisibility(View.GONE);
			break;
		case 4:
			holder.imageView.setImageResource(R.drawable.restaurant);
			holder.infoView.setVisibility(View.GONE);
			break;
		case 5:
			holder.imageView.setImageResource(R.drawable.time);
			holder.infoView.setVisibility(View.GONE);
			break;
		case 6:
			holder.imageView.setImageResource(R.drawable.time2);
			holder.infoView.setVisibility(View.GONE);
			break;
		case 7:
			holder.imageView.setImageResource(R.drawable.colours);
			holder.infoView.setVisibility(View.GONE);
			break;
		case 8:
			holder.imageView.setImageResource(R.drawable.weather);
			holder.infoView.setVisibility(View.GONE);
			break;
		case 9:
			holder.imageView.setImageResource(R.drawable.directions);
			holder.infoView.setVisibility(View.GONE);
			break;
		case 10:
			holder.imageView.setImageResource(R.drawable.emergency);
			holder.infoView.setVisibility(View.GONE);
			break;
		case 11:
			holder.imageView.setImageResource(R.drawable.zoo);
			holder.infoView.setVisibility(View.GONE);
			break;
		case 12:
			holder.imageView.setImageResource(R.drawable.shopping);
			holder.infoView.setVisibility(View.GONE);
			break;
		case 13:
			holder.imageView.setImageResource(R.drawable.bank);
			holder.infoView.setVisibility(View.GONE);
			break;
		case 14:
			holder.imageView.setImageResource(R.drawable.hotel);
			holder.infoView.setVisibility(View.GONE);
			break;
		case 15:
			holder.imageView.setImageResource(R.drawable.countries);
			holder.infoView.setVisibility(View.GONE);
			break;
		case 16:
			holder.imageView.setImageResource(R.drawable.cities);
			holder.infoView.setVisibility(View.VISIBLE);
			holder.infoView.setImageResource(R.drawable.image_icon);
			break;
		case 17:
			holder.imageView.setImageResource(R.drawable.features);
			holder.infoView.setVisibility(View.VISIBLE);
			holder.infoView.setImageResource(R.drawable.image_icon);
			break;
		case 18:
			holder.imageView.setImageResource(R.drawable.thaidishes);
			holder.infoView.setVisibility(View.VISIBLE);
			holder.infoView.setImageResource(R.drawable.image_icon);
			break;

		// Positions 19 and up change nothing, so a recycled row keeps its previous icon and badge
		// state.
		default:
			break;
		}
	}
}
