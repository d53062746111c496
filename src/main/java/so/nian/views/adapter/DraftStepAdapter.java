/*
 * Shows a list of draft steps in a RecyclerView, each row giving the dream title and a type label
 * from StepTypeHelper. Tapping a row opens that step through Router. A long press pops up a menu
 * anchored at the row's more view, and its delete item hands the row position to the
 * StepCardDeleteListener. The adapter never removes rows itself; it reads the list it was built
 * with directly, so the owner must change that list and notify the adapter.
 */
package so.nian.views.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import so.nian.android.R;
import so.nian.model.Step;
import so.nian.util.Router;
import so.nian.util.StepTypeHelper;
import so.nian.views.listeners.StepCardDeleteListener;

public class DraftStepAdapter extends RecyclerView.Adapter<DraftStepAdapter.ViewHolder>{
	/**
	 * Holds the same list object the caller passed in, so outside changes show up on the next
	 * bind; it must not be null because getItemCount calls size on it.
	 */
	private ArrayList<Step> list;
	private StepCardDeleteListener deleteListener;
	private Activity activity;
	public void setDeleteListener(StepCardDeleteListener deleteListener) {
		this.deleteListener = deleteListener;
	}
	public Step getValueAt(int position) {
        return list.get(position);    
    }
	
	public DraftStepAdapter(Fragment f,List<Step> result) {
		// The cast means the caller must pass an ArrayList; any other List type throws
		// ClassCastException here.
		list = (ArrayList<Step>) result;
		// Read once here, so the fragment must already be attached, since getActivity returns null
		// before that.
		activity = f.getActivity();
	}
	
	@Override    
	public ViewHolder onCreateViewHolder (ViewGroup parent , int viewType) {    
	     View view = LayoutInflater.from(parent.getContext ()).inflate(R.layout.list_item_draft_step, parent ,false);
	     return new ViewHolder(view);    
	}    
	
	@Override    
	public void onBindViewHolder(ViewHolder holder , int position) {    
    	Step item = getValueAt(position);
        
        holder.dreamTitle.setText(item.dreamtitle);
        holder.step.setText(getStep(item));
        
        // New listeners are made on every bind and capture this position, replacing those of the
        // row the recycled holder showed before.
        ItemClick click = new ItemClick(position);
        holder.mView.setOnClickListener(click);
        
        ItemLongClick longClick = new ItemLongClick(position);
        holder.mView.setOnLongClickListener(longClick);
        
	}    

	@Override    
	public int getItemCount() {    
	    return list.size();    
	}
	
	private String getStep(Step item) {
		return StepTypeHelper.getTypeShow(item);
	}
	
	public class ViewHolder extends RecyclerView.ViewHolder {
	    public final View mView;
	    public final TextView dreamTitle;
	    public final TextView step;
	    public final View more;
	    public ViewHolder(View view) {
	        super(view);
	        mView = view;
	        dreamTitle = (TextView) view.findViewById(R.id.dreamtitle);
	        step = (TextView) view.findViewById(R.id.step);
	        more = view.findViewById(R.id.more);
	    }
	    @Override
	    public String toString() {
	        return super.toString();
	    }
	}
	
	class ItemClick implements View.OnClickListener{
		private int position;
		public ItemClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The captured position may point past the end if the list shrank since binding, so
			// the size check skips the tap then.
			if(position < list.size()){
				Router.toNewStepA(activity, list.get(position),1);
			}
		}

	}
	
	class ItemLongClick implements View.OnLongClickListener{
		private int position;
		public ItemLongClick(int position) {
			this.position = position;
		}

		@Override
		public boolean onLongClick(View v) {
			if(position < list.size()){
				// 在更多按钮处弹出菜单
				PopupMenu popup = new PopupMenu(activity , v.findViewById(R.id.more));
				
				popup.getMenuInflater().inflate(R.menu.pop_draft_step,popup.getMenu());
				
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
							case R.id.menu_step_delete:
								if(deleteListener != null){
									// Only the position is passed on; removing the step from the
									// list and notifying the adapter is left to the listener.
									deleteListener.onStepDelete(position);
								}
								break;
							default:
								break;
						}
						// Returning true marks every menu item as handled, including ones that
						// fall to the default branch.
						return true;
					}
				});
				
				popup.show();
				return true;
			}
			
			// Returning false leaves the long press unconsumed, so the view may still run its
			// default long-click handling when no menu was shown.
			return false;
		}
	}

}
