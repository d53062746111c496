/*
 * Binds a grid of dream cover images from a list of ImageDream, loading each URL built by URLUtils
 * with Glide, and every item opens the same dream list screen through Router whichever image was
 * tapped.
 */
package so.nian.views.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import so.nian.android.R;
import so.nian.model.ImageDream;
import so.nian.util.Router;
import so.nian.util.URLUtils;
import so.nian.views.viewholders.ImageDreamViewHolder;

public class LikeDreamsRVAdapter extends RecyclerView.Adapter<ImageDreamViewHolder>{
	private ArrayList<ImageDream> list;
	private Activity context;
	public ImageDream getValueAt(int position) {
        return list.get(position);    
    }
	
	public LikeDreamsRVAdapter(final Activity activity ,ArrayList<ImageDream> list) {
		this.context = activity;
		this.list = list;
		
	}
	
	@Override    
	public ImageDreamViewHolder onCreateViewHolder (ViewGroup parent , int viewType) {
	     return new ImageDreamViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_imagedream_item, parent ,false));
	}    
	
	@Override    
	public void onBindViewHolder(ImageDreamViewHolder holder , int position) {    
    	// Glide.with(Activity) ties the request to the activity's lifecycle; dontAnimate and
    	// dontTransform show the image without a fade and without transformations.
    	Glide.with(context)
    	.load(URLUtils.getDreamImage(getValueAt(position).image))
    	.dontAnimate()
    	.dontTransform()
    	.into(holder.imageDream);
		holder.mView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Router.toDreamListA(context, "2");
			}
		});
	}    

	@Override
	public int getItemCount() {    
	    // A null list counts as empty, so the adapter can be created before data arrives.
	    return list == null ? 0 :list.size();    
	}
	
}
